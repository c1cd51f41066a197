/*
 * Checks whether the client's account matches the local one and, if not, authorizes and logs in
 * before finishing for a given book. Control runs from authorize through gerUserNameComplete to
 * either performComplete directly, or through getAccountCode, login and loginComplete to
 * performComplete. The field mIsSameAccount is set in the name step and read at the end to decide
 * whether to show the upgrade dialog.
 */
package com.torbedor.componments.account;

import com.torbedor.iReader.account.Account;
import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.controls.dialog.TingOneMessage;
import com.torbedor.ting.modules.BookDataService;
import com.torbedor.ting.modules.ThreadService;

/**
 * 用在需要合并帐号的地方
 */
public class TingMergeService extends AbsAccountService {
    /**
     * Set by authorize and used only in performComplete, so it must be set before the asynchronous
     * chain finishes.
     */
    private String mBookId;
    private boolean mIsSameAccount;

    public void authorize(String bookId) {
        mBookId = bookId;
        getUserName();
    }


    @Override
    protected void gerUserNameComplete(boolean success, String username) {
        if (!success) {
            AppModule.showToast("获取i账号失败");
        } else {
            Account acc = Account.getInstance();
            String userName = acc.getUserName();
            boolean token = acc.hasToken();

            // Must be assigned before performComplete runs on either path, because that method
            // reads it to choose whether to show the dialog.
            mIsSameAccount = userName.equals(username);

            // The login is skipped only when the local account has a token and the same name; a
            // matching name without a token still goes through authorization.
            if (token && mIsSameAccount) {
                performComplete(false);
            } else {
                getAccountCode();
            }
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
        if (!success) {
            AppModule.showToast("登录失败 ：" + error);
        } else {
            performComplete(isMergeBookShelf);
        }

    }

    private void performComplete(final boolean isMerge) {
        // The book is inserted on every successful completion, whether or not the accounts
        // matched.
        BookDataService.getInstance().insertAsync(mBookId, true);
        // No dialog is shown when the names matched; this also covers a login reached through the
        // missing-token path.
        if (!mIsSameAccount) {
            // The dialog is shown on the UI thread because this method can be reached from the
            // login library's callback.
            ThreadService.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String title = "恭喜你，完成账号升级";
                    String text;
                    if (isMerge) {
                        text = "读书和听书合为一个账号，读书和听书资产已合并到同一帐号里";
                    } else {
                        text = "现在掌阅iReader账号和掌阅听书账号通用了";
                    }

                    TingOneMessage msg = new TingOneMessage(AppModule.getCurrentActivity(), title,
                            text);
                    msg.show();
                }
            });
        }
    }
}
