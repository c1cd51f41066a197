/*
 * Callback taking any number of same-typed arguments through one varargs method.
 */
package com.torbedor.ting.base;

/**
 * Action模板
 */
public interface MutleArgsAction<T> {
    public void execute(T... t);
}
