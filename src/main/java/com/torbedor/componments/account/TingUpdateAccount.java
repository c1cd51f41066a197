/*
 * Refreshes the local account from the installed client. If there is no valid client, it starts
 * the login screen and waits for a result under the user-login request code. Otherwise it compares
 * user names and re-authorizes and logs in only when they differ or the local account has no
 * token.
 */
package com.torbedor.componments.account;

import android.content.Intent;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.CONSTANTS;

/**
 * 用来刷新时候更新账号
 */
public class TingUpdateAccount extends AbsAccountService {
    public void update() {
        if (AccountHelper.hasValidClient(AppModule.getContext())) {
            getUserName();
        } else {
            Intent intent = new Intent(AppModule.getCurrentActivity(), LoginActivity.class);
            AppModule.startActivityForResult(intent, CONSTANTS.ActivityRequestCode.USER_LOGIN);
        }

    }

    @Override
    protected void gerUserNameComplete(boolean success, String username) {
        if (!success) {
            AppModule.showToast("获取i账号失败");
        } else {
            Account acc = Account.getInstance();
            String myusername = acc.getUserName();
            boolean token = acc.hasToken();
            // Both conditions are needed to stop here: with a token and a matching name, it shows
            // an "already synced" toast and returns. Any other case falls through to
            // getAccountCode.
            if (token) {
                if (myusername.equals(username)) {
                    AppModule.showToast("账号已经同步");
                    return;
                }
            }
            getAccountCode();
        }

    }

    @Override
    protected void getAccountCodeComplete(boolean success, String authCode) {
        if (success) {
            login(authCode);
        } else {
            AppModule.showToast("授权失败");
        }
    }

    @Override
    protected void loginComplete(boolean success, int error, boolean isMergeBookShelf) {
        // Only a failure gives feedback; a successful login ends silently here.
        if (!success) {
            AppModule.showToast("登录失败：" + error);
        }
    }


}
