/*
 * A process-wide singleton that, once per process, offers a night-time prompt to set a timed stop.
 * Each Ticked call refreshes the shared time and acts only between 22:00 and 05:59, when the
 * prompt has not been shown yet and the user has not opted out. If the app's process is in the
 * foreground it shows a dialog on the UI thread; otherwise it posts a notification that opens the
 * playlist screen. It then starts a watcher thread that polls every 30 seconds and, once the hour
 * reaches 6, closes both the dialog and the notification through cancel().
 */
package com.torbedor.ting.modules.scene;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.format.Time;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.modules.MediaService;
import com.torbedor.ting.modules.ThreadService;
import com.torbedor.ting.modules.notification.CustomNotification;
import com.torbedor.ting.modules.playlist.PlayListFrameActivity;
import com.torbedor.ting.modules.setting.PlayerBehavior;

import java.util.List;

/**
 * 定时场景
 * 
 * 此类为单例:夜间(22点至次日6点)首次触发时提示定时关闭,前台弹出对话框,后台发出通知;到了白天自动取消提示
 * 
 */

public class TimingScene {

    /**
     * Created lazily on the first tick, then reused by every later tick and by the watcher thread.
     */
    private Time time;
    /**
     * volatile, so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile TimingScene Instance = null;
    /**
     * Set on the first night tick and never cleared in this class, so the prompt is considered at
     * most once per process.
     */
    private boolean isShowed;
    /**
     * Kept so cancel() can close the dialog that show() created.
     */
    private TimingSceneDialog dialog;

    /**
     * The outer null check skips the lock once the instance exists. The inner check stops two
     * threads that both saw null from each creating one.
     */
    public static TimingScene getInstance() {
        if (Instance == null) {
            synchronized (TimingScene.class) {
                if (Instance == null) {
                    Instance = new TimingScene();
                }
            }
        }
        return Instance;
    }

    public void Ticked() {

        if (time == null) {
            time = new Time();

        }
        time.setToNow();
        // notShow() is false only at night, before any showing, and when the user has not opted
        // out.
        if (!notShow()) {
            // Set before the timed-stop check, so a night tick with a timed stop already enabled
            // still uses up the one prompt.
            isShowed = true;
            // 已经在播放定时停止
            if (PlayerBehavior.hasEnableTimedNumStop()
                || PlayerBehavior.hasEnableAutoStopChaptersNum()) {
                return;
            }
            // Example: a prompt at 23:10 sleeps in 30-second steps until the hour reads 6, around
            // 06:00, then cancels and exits.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    while (true) {
                        time.setToNow();
                        // 到了白天,取消提示
                        if (time.hour >= 6 && time.hour < 22) {
                            cancel();
                            break;
                        }
                        try {
                            Thread.sleep(30 * 1000);
                        } catch (InterruptedException e) {
                            // An interrupt is only logged and the loop keeps polling.
                            e.printStackTrace();
                        }
                    }

                }
            }, "TimingScene-thread").start();
            /**
             * 前台
             */
            ActivityManager activityManager = (ActivityManager) AppModule.getAppContext().getSystemService(
                    Context.ACTIVITY_SERVICE);
            // The app's main process is named after its package, so this finds this app's own
            // process.
            String packageName = AppModule.getAppContext().getPackageName();

            // getRunningAppProcesses may return null, and then the notification path is taken.
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

            if (appProcesses != null) {
                for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {

                    // The name of the process that this object is associated
                    // with.
                    if (appProcess.processName.equals(packageName)
                        && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        // The return skips the notification, so a foreground app gets only the
                        // dialog.
                        show();
                        return;
                    }
                }
            }

            // Reached when no entry shows this package in the foreground.
            showNotify();

        }
    }

    /**
     * Builds the dialog on the UI thread, because Ticked and the watcher run on other threads. It
     * attaches to whichever activity AppModule reports as current.
     */
    public void show() {
        ThreadService.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                dialog = new TimingSceneDialog(AppModule.getCurrentActivity());
                dialog.show();
            }
        });

    }

    /**
     * The intent carries the last played book's id and source plus is_show_time, and clears
     * activities above the playlist screen when it is opened.
     */
    private void showNotify() {
        // 跳转到PlayListFrameActivity
        Book book = MediaService.getInstance().getLastPlayBook();
        String bookId = book.getBookId();
        int from = book.getFrom();
        Intent intent = new Intent(AppModule.getContext(), PlayListFrameActivity.class);
        intent.putExtra("book_id", bookId);
        intent.putExtra("from", from);
        intent.putExtra("is_show_time", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        CustomNotification notification = new CustomNotification() {
        };
        // The notification id must match the one cancel() removes.
        notification.showNotification(111222333, "情景提示", "定时关闭，让美好不再悄然逝去", intent);
    }

    /**
     * Closes the dialog only if it is still showing, and removes the notification whether or not
     * it was posted.
     */
    public void cancel() {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
        NotificationManager mNotificationManager = (NotificationManager) AppModule.getAppContext().getSystemService(
                Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(111222333);

    }

    /**
     * Hours 6 to 21 count as day, as in the watcher thread that cancels the prompt. The prompt is
     * also suppressed after the first showing, or once the user has opted out.
     */
    private boolean notShow() {
        // && binds tighter than ||, so this reads (day) || isShowed || neverShow(). Example: at
        // 23:00, not yet shown and not opted out, it returns false and the prompt proceeds.
        return time.hour >= 6 && time.hour < 22 || isShowed || TimingSceneDialog.neverShow();
    }

}
