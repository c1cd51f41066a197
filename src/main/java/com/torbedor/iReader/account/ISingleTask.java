package com.torbedor.iReader.account;

/**
 * A task of which only the newest one started is valid.
 */
public interface ISingleTask
{
    void newTask();

    boolean isVaild();
}
