package com.torbedor.iReader.account;

/**
 * Result of Account.loadAccount: whether both token and account were read, and whether the
 * account was.
 */
public interface IAccountLoadCallback
{
    void onAccountLoadResult(boolean hasTokenAndAccount, boolean hasAccount);
}
