/*
 * Logs in by first asking the installed client for an auth code and then logging in with it. If
 * there is no valid client, or if authorization fails, it opens the login screen instead. After a
 * successful login it runs the optional callback.
 */
package com.torbedor.componments.account;

import android.content.Intent;

import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.ting.base.AppModule;

/**
 * 用于登录
 */
public class TingLoginService extends AbsAccountService{

    private Runnable mLoginSucess;

    public void auth() {
        if (AccountHelper.hasValidClient(AppModule.getContext())) {
            // Starts with getAccountCode, so this class never fetches the user name, which is why
            // gerUserNameComplete is empty.
            getAccountCode();
        } else {
            Intent intent = new Intent(AppModule.getCurrentActivity(), LoginActivity.class);
            AppModule.navigateToActivity(intent);
        }
    }
    @Override
    protected void gerUserNameComplete(boolean success, String username) {
    }

    @Override
    protected void getAccountCodeComplete(boolean success, String authCode) {
        if (success) {
            login(authCode);
        } else {
            AppModule.showToast("授权失败");
            Intent intent = new Intent(AppModule.getCurrentActivity(), LoginActivity.class);
            AppModule.navigateToActivity(intent);
        }
    }

    @Override
    protected void loginComplete(boolean success, int error, boolean isMergeBookShelf) {
        // A failed login only shows a toast with the error code; unlike a failed authorization, it
        // does not open the login screen.
        if (!success) {
            AppModule.showToast("登录失败："+error);
        } else {
            if (mLoginSucess != null) {
                mLoginSucess.run();
            }
        }
    }


    /**
     * 登录成功回调接口
     */
    public void setOnLoginSucess(Runnable runnable) {
        this.mLoginSucess = runnable;
    }
}
