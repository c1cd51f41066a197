/*
 * Bridge object exposed to page scripts through @JavascriptInterface methods, turning script calls
 * into app navigation, toasts, login and page refreshes. JSON commands given to doCommand go to a
 * JavaScriptCommand instance, and the other methods call AppModule or service singletons directly.
 * Work that touches activities or UI services is posted through ThreadService.runOnUiThread, since
 * WebView bridge calls arrive on a background thread.
 */
package com.torbedor.ting.base.webview;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.torbedor.componments.account.TingLoginService;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.activity.TingActivityBase;
import com.torbedor.ting.modules.ThreadService;
import com.torbedor.ting.modules.activity.MainFaceActivity;
import com.torbedor.ting.modules.online.OnlinePageService;

public class JavaScript extends JavaScriptInterface {
    public TingWebView mTingWebView;
    public JavaScriptCommand mCommandParse;

    public JavaScript(TingWebView webview) {
        mTingWebView = webview;
        mCommandParse = new JavaScriptCommand();
    }

    @JavascriptInterface
    public void doCommand(String json) {
        // Parsing and dispatch run on the calling bridge thread, and parse catches its own errors.
        mCommandParse.parse(json);
    }

    @JavascriptInterface
    public void open(String url) {
        // Passes "1", so the one-argument form always requests a refresh.
        open(url, "1");
    }

    @JavascriptInterface
    public void open(String url, String refresh) {
        // Only the exact string "1" enables refresh; any other value, including null, means false.
        AppModule.navigateToActivity(url, "1".equals(refresh));
    }

    @JavascriptInterface
    public void showToast(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            AppModule.showToast(msg);
        }
    }

    @JavascriptInterface
    public void finish() {
        // Passes "0", so no RESULT_OK is set.
        finish("0");
    }

    @JavascriptInterface
    public void finish(final String refresh) {
        ThreadService.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Looked up when the runnable executes on the UI thread, so it targets whichever
                // activity is current then, not when the script made the call.
                TingActivityBase activity = (TingActivityBase) AppModule.getCurrentActivity();
                // The main activity is never closed from script.
                if (!(activity instanceof MainFaceActivity)){
                    if ("1".equals(refresh)) {
                        activity.setResult(Activity.RESULT_OK);
                    }
                    activity.finish();
                }
            }
        });

    }

    @JavascriptInterface
    public void goback() {
        // When goBack reports false, the current activity is closed without setting a result.
        if (!mTingWebView.goBack()) {
            finish();
        }
    }

    @JavascriptInterface
    public void userLogin() {
        ThreadService.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TingLoginService login = new TingLoginService();
                login.auth();
            }
        });

    }

    @JavascriptInterface
    public void switchUser() {
        ThreadService.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(AppModule.getCurrentActivity(), LoginActivity.class);
                AppModule.navigateToActivity(intent);
            }
        });
    }

    @JavascriptInterface
    public void refreshAllPages() {
        ThreadService.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OnlinePageService.getInstance().notifyRefresh();
            }
        });
    }

    @JavascriptInterface
    public void updateToken(String params) {
        Account.getInstance().updatePassword(params);
    }
}
