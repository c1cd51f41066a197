/*
 * Posts the book-update notice under the fixed id 2, so each update replaces the one before.
 * Tapping it opens the activity named by CLASS_NAME with usage "booksupdate"; if that class lookup
 * fails, the error is logged and nothing is shown.
 */
package com.torbedor.ting.modules.notification;

import android.content.Intent;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.log.LogRoot;

public class NotificationBookUpdate extends CustomNotification {

    public void show(String title, String content) {
        Intent showIntent = null;
        try {
            Class<?> clazz = Class.forName(CLASS_NAME);
            showIntent = new Intent(AppModule.getContext(), clazz);
            showIntent.putExtra(INTENT_USEAGE, "booksupdate");
        } catch (ClassNotFoundException ex) {
            LogRoot.error("tr", ex);
            return;
        }
        showNotification(2, title, content, showIntent);
    }

}
