package com.torbedor.iReader.account;

/**
 * Start and completion hooks for a password change.
 */
public interface IPassWordChangeCallback
{
    void onStart();

    void onComplete(boolean ret, int errno);
}
