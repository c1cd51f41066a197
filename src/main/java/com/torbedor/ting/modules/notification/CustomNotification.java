/*
 * Base class for the app's status-bar notices. Callers pass an id, text and launch intent, and
 * showNotification fills this instance's single builder, wraps the intent in a pending activity
 * intent and posts it under that id. A later post with the same id replaces the notice, and
 * cancelNotification removes it. Each method catches its own exceptions and only prints them, so
 * callers never see a failure.
 */
package com.torbedor.ting.modules.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.log.LogRoot;
import com.torbedor.ting.modules.activity.SplashActivity;
import com.torbedor.tingreader.R;

public class CustomNotification {

    public static final String CLASS_NAME = "com.torbedor.ting.modules.activity.SplashActivity";
    public static final Class<?> CLASS = SplashActivity.class;

    public static final String INTENT_USEAGE = "intent_useage";
    public static final String INTENT_TITLE = "notice_title";
    public static final String INTENT_CONTENT = "notice_content";

    private NotificationCompat.Builder mBuilder;

    /**
     * Short form that uses the default icon, makes a notice that can be dismissed (keep false) and
     * sets the ticker (isNew true).
     */
    public void showNotification(int id, String title, String content, Intent showIntent, int... values) {
        showNotification(id, R.drawable.ic_notify, title, content, showIntent, false, true, values);
    }

    /**
     * Synchronized because every call on an instance writes into the same builder, and two threads
     * interleaving would mix their fields into one notice.
     */
    public synchronized void showNotification(int id, int icon, String title, String content, Intent showIntent,
                                              boolean keep, boolean isNew, int... values) {
        try {
            if (null == mBuilder) {
                mBuilder = new NotificationCompat.Builder(AppModule.getAppContext());
            }
            // flag collects the sound, vibration and light options from values with OR; with no
            // values it stays 0, so setDefaults asks for none of them.
            int flag = 0;
            // The ticker is set only for a new notice, and the builder is reused, so an update
            // with isNew false still carries the ticker from an earlier call.
            if (isNew) {
                mBuilder.setTicker(title);
                LogRoot.debug("tr", "NotificationFactory setTicker title:" + title);
            }
            mBuilder.setContentTitle(title);
            mBuilder.setSmallIcon(icon);
            mBuilder.setContentText(content);
            // 响、震动、光效选项.
            for (int f : values) {
                flag |= f;
            }

            mBuilder.setDefaults(flag);
            // 意图
            showIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The notice id is the request code, so each notice keeps its own extras; a later call
            // with the same id replaces that notice's extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(AppModule.getAppContext(), id, showIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(pendingIntent);

            // With keep, the notice is ongoing, survives a tap and alerts on every update; without
            // it, the notice clears on tap and alerts only the first time under its id.
            if (keep) {
                mBuilder.setAutoCancel(false);// 点击自动清除
                mBuilder.setOnlyAlertOnce(false);
                mBuilder.setOngoing(true);
            } else {
                mBuilder.setAutoCancel(true);
                mBuilder.setOnlyAlertOnce(true);
                mBuilder.setOngoing(false);
            }

            NotificationManager mNotificationManager = (NotificationManager) AppModule.getAppContext().getSystemService(
                    Context.NOTIFICATION_SERVICE);
            // 用mNotificationManager的notify方法通知用户生成标题栏消息通知
            mNotificationManager.notify(id, mBuilder.getNotification());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void cancelNotification(int notifyID) {
        try {
            NotificationManager mNotificationManager = (NotificationManager) AppModule.getContext().getSystemService(
                    Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(notifyID);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Removes every notice this app has posted, not only the ones made by this instance or
     * subclass.
     */
    public void cancelAll() {
        try {
            NotificationManager mNotificationManager = (NotificationManager) AppModule.getContext().getSystemService(
                    Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancelAll();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
