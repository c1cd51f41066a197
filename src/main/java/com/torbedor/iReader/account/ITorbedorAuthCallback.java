/*
 * Reports a start, then a result flag, an error number and a message.
 */
package com.torbedor.iReader.account;

/**
 * 授权回调.
 */
public interface ITorbedorAuthCallback
{

    void onStart();

    void onComplete(boolean ret, int errno, String msg);
}
