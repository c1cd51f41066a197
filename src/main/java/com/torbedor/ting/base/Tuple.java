/*
 * Both values are fixed by the constructor and can only be read back through the getters.
 */
package com.torbedor.ting.base;

/**
 * Two values handed back together.
 */
public class Tuple<A, B> {
    private A arg1;
    private B arg2;

    public Tuple(A arg1, B arg2) {
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    public A getArg1() {
        return arg1;
    }

    public B getArg2() {
        return arg2;
    }
}
