package com.torbedor.ting.base.data;

/**
 * The entity of Example's sample table: fields tid and a to d, mapped by DataBaseSchema.
 */
public class SampleEntity extends ManagedData {
    private String tid;
    private String a;
    private String b;
    private int c;
    private long d;

    @Override
    public String getTid() {
        return tid;
    }

    @Override
    public void setTid(long id) {
        this.tid = String.valueOf(id);
    }

    public void setA(String a) {
        this.a = a;
    }

    public void setB(String b) {
        this.b = b;
    }

    public void setC(int c) {
        this.c = c;
    }

    public void setD(long d) {
        this.d = d;
    }
}
