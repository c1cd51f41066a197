package com.torbedor.iReader.account;

/**
 * Start and completion hooks for a pcode request. interval is the wait in seconds before the next
 * request.
 */
public interface IPcodeGetCallback
{
    void onStart();

    void onComplete(boolean ret, int errno, int sendType, int interval);
}
