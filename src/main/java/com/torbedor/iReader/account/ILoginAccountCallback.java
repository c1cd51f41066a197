package com.torbedor.iReader.account;

/**
 * Start and completion hooks for a login. pcodeSid, newPhone and merged come from the reply body.
 */
public interface ILoginAccountCallback
{
    void onLoginStart();

    void onLoginComplete(boolean ret, int errno, String pcodeSid, boolean newPhone, boolean merged);
}
