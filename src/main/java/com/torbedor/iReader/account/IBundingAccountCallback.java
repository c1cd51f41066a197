/*
 * Signals a start, then completion with a success flag and an error number.
 */
package com.torbedor.iReader.account;

public interface IBundingAccountCallback
{
    void onBundStart();

    void onBundComplete(boolean ret, int errno);
}
