package com.torbedor.iReader.account;

/**
 * Start and completion hooks for filling in a missing zyeid.
 */
public interface IAccountFixCallback
{
    void onFixStart();

    void onFixComplete(boolean ret, int errno);
}
