/*
 * Posts broadcast notices with the default options, under an id and launch intent chosen by the
 * caller.
 */
package com.torbedor.ting.modules.notification;

import android.content.Intent;

/**
 * 听书小广告播类.
 */
public class NotificationBroadcast extends CustomNotification {

    public void show(int id, String title, String content, Intent showIntent) {
        showNotification(id, title, content, showIntent);
    }
}
