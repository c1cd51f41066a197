/*
 * Shows a message as an in-app message box when a current activity exists, and otherwise as a
 * play-error status-bar notice.
 */
package com.torbedor.ting.modules.notification;

import com.torbedor.ting.base.AppModule;

public class AuthorizedTips {

    public static void showMsg(String content, String message) {

        if (AppModule.getCurrentActivity() == null) {
            NotificationService.showPlayError(content, message);
        } else {
            AppModule.showMessageBox(content, message);
        }
    }
}
