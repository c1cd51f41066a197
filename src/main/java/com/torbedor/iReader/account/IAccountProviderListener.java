/*
 * Receives either a success flag with a uid and token, or an error number.
 */
package com.torbedor.iReader.account;

public interface IAccountProviderListener
{
    void onResult(boolean result, String uid, String token);

    void onError(int errorno);
}
