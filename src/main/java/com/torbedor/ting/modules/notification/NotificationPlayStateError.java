/*
 * Posts a play-error notice whose intent also carries the title and text as extras, so the
 * activity it opens can show them again.
 */
package com.torbedor.ting.modules.notification;

import android.content.Intent;

import com.torbedor.ting.base.AppModule;

public class NotificationPlayStateError extends CustomNotification {

    public void show(String content, String message) {
        try {
            Intent showIntent = new Intent(AppModule.getContext(), CLASS);
            showIntent.putExtra(INTENT_USEAGE, "play_error");
            showIntent.putExtra(INTENT_TITLE, content);
            showIntent.putExtra(INTENT_CONTENT, message);

            // The id is the low 32 bits of the current time, so errors raised at different moments
            // normally get different ids and show as separate notices.
            int key = (int) System.currentTimeMillis();
            showNotification(key, content, message, showIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
