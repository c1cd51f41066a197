package com.torbedor.iReader.account;

/**
 * Start and completion hooks for the automatic registration.
 */
public interface IRegisterAccountCallback
{
    void onRegisterStart();

    void onRegisterComplete(boolean ret, int errno);
}
