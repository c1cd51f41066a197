/*
 * Wraps the iReader account library into three asynchronous steps that subclasses chain together:
 * fetching the client's user name, fetching an auth code, and logging in with that code. Each step
 * builds a fresh helper or loginer. The library's answer arrives through one of the listener
 * fields, which logs it and forwards it to the matching abstract hook. A subclass usually starts
 * with getUserName or getAccountCode and calls login from its auth-code hook.
 */
package com.torbedor.componments.account;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.account.AccountLoginer;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.account.IAccountProviderListener;
import com.torbedor.iReader.account.ILoginAccountCallback;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.log.LogRoot;

public abstract class AbsAccountService {
    private final String APP_ID = "YOUR_APP_ID";
    /**
     * Receives the result of getUserName; onError only logs, so a subclass hears nothing from
     * gerUserNameComplete when the library reports an error.
     */
    private IAccountProviderListener mUserNameCallback = new IAccountProviderListener() {
        @Override
        public void onError(int error) {
            LogRoot.debug("tr", "TingAccountService getUserName error:" + error);
        }

        @Override
        public void onResult(boolean success, String username, String authCode) {
            LogRoot.debug("tr", "TingAccountService getUserName boolean:" + success + "  username:" + username + "    authCode:" + authCode);
            gerUserNameComplete(success, username);
        }
    };
    /**
     * Receives the result of getAccountCode; the username argument is ignored here and only the
     * auth code is forwarded. Errors are logged and not forwarded.
     */
    private IAccountProviderListener mAuthCodeCallback = new IAccountProviderListener() {
        @Override
        public void onError(int error) {
            LogRoot.debug("tr", "TingAccountService getAuthCode error:" + error);
        }

        @Override
        public void onResult(boolean success, String username, String authCode) {
            LogRoot.debug("tr", "TingAccountService getAuthCode boolean:" + success + "  authCode:" + authCode);
            getAccountCodeComplete(success, authCode);
        }
    };
    /**
     * Answers true to both the before-change and after-change checks, whatever the previous and
     * current user names are.
     */
    private IAccountChangeCallback mAccountChangeCallback = new IAccountChangeCallback() {
        @Override
        public boolean onBeforeAccountChange(String preUserName, String curUserName) {
            return true;
        }

        @Override
        public boolean onAfterAccountChange(String preUserName, String curUserName) {
            return true;
        }
    };

    /**
     * Passes only success, error code and the bookshelf-merge flag to loginComplete; pcodeSid and
     * the phone-number flag are only logged.
     */
    private ILoginAccountCallback mLoginAccountCallback = new ILoginAccountCallback() {
        @Override
        public void onLoginComplete(boolean success, int error, String pcodeSid, boolean loginInNetPhoneNum, boolean isMergeBookShelf) {
            LogRoot.debug("tr", "TingAccountService   success:" + success + "   error:" + error + "      pcodeSid:" + pcodeSid + "     newPhoneNum:" + loginInNetPhoneNum);
            loginComplete(success, error, isMergeBookShelf);
        }

        @Override
        public void onLoginStart() {

        }
    };

    protected void getUserName() {
        // The true flag and mUserNameCallback distinguish this request from getAccountCode, which
        // uses the same helper class with false and a different listener.
        AccountHelper helper = new AccountHelper(APP_ID, mUserNameCallback);
        helper.getAccount(AppModule.getContext(), true);
    }


    protected void getAccountCode() {
        AccountHelper helper = new AccountHelper(APP_ID, mAuthCodeCallback);
        helper.getAccount(AppModule.getContext(), false);
    }

    protected void login(String authCode) {
        AccountLoginer loginer = new AccountLoginer();
        loginer.setAccountChangeCallback(mAccountChangeCallback);
        loginer.setAccountLoginCallback(mLoginAccountCallback);
        // The user name comes from the shared Account singleton at call time, not from the name
        // returned by getUserName.
        loginer.login(LoginType.AuthCode, Account.getInstance().getUserName(), authCode);
    }

    protected abstract void gerUserNameComplete(boolean success, String username);

    protected abstract void getAccountCodeComplete(boolean success, String authCode);

    protected abstract void loginComplete(boolean success, int error, boolean isMergeBookShelf);


}
