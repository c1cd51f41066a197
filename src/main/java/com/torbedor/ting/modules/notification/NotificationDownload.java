/*
 * One shared instance keeps a single download-status notice under id 1, so the start, progress and
 * finished states replace one another. Tapping any of them opens SplashActivity with usage
 * "download_mgr".
 */
package com.torbedor.ting.modules.notification;

import android.content.Intent;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.log.LogRoot;
import com.torbedor.ting.modules.activity.SplashActivity;
import com.torbedor.tingreader.R;

public class NotificationDownload extends CustomNotification {
    private static NotificationDownload mInstance = new NotificationDownload();

    private final int NOTIFY_ID = 1;
    private final int ICON_DOWNLOAD_COPLETED = R.drawable.ic_download_completed;
    private final int ICON_DOWNLOAD_PARTIAL = R.drawable.ic_download_error;
    private final int ICON_DOWNLOAD_START = R.drawable.ic_notify;

    private NotificationDownload() {
    }

    public static NotificationDownload getInstance() {
        return mInstance;
    }

    /**
     * Both finished notices replace the ongoing progress notice under id 1 with one that can be
     * dismissed, which ends the pinned state.
     */
    public void showAllDownloadedNotification() {
        showNotification(ICON_DOWNLOAD_COPLETED, "全部任务已下载完成", "点击进入下载管理", false, true);
    }

    public void showAllDownloadedNotification(int size) {
        showNotification(ICON_DOWNLOAD_PARTIAL, "全部任务已处理完成", size + "项下载失败，点击进入", false, true);
    }

    /**
     * The first post can be dismissed and sets the ticker. The second post replaces it at once
     * under the same id as an ongoing notice that stays after a tap.
     */
    public void showDownloadingNotification(int downloadingItemsNum, boolean sound) {
        String content = downloadingItemsNum + "项任务正在下载";
        String content2 = "点击进入下载管理";
        showNotification(ICON_DOWNLOAD_START, content, content2, false, true);
        updateDownloadNotification(downloadingItemsNum);
    }

    /**
     * Count updates pass isNew false, so no new ticker is set and the notice stays ongoing; for
     * example, 3 gives the title "3项任务正在下载".
     */
    public void updateDownloadNotification(int downloadingItemsNum) {
        String content = downloadingItemsNum + "项任务正在下载";
        String content2 = "点击进入下载管理";
        showNotification(ICON_DOWNLOAD_START, content, content2, true, false);
    }

    public void showNotification(int icon, String title, String content, boolean keep, boolean isNew) {
        Intent showIntent = null;
        try {
            showIntent = new Intent(AppModule.getContext(), SplashActivity.class);
            showIntent.putExtra(INTENT_USEAGE, "download_mgr");
        } catch (Exception ex) {
            LogRoot.error("tr", ex);
            return;
        }
        showNotification(NOTIFY_ID, icon, title, content, showIntent, keep, isNew);
    }

    public void cancelNotification() {
        cancelNotification(NOTIFY_ID);
    }

}
