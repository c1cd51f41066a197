/*
 * Holds the player's settings as static accessors, most of them backed by SPHelper keys with
 * defaults supplied on read. Most setters call notifyConfigurationChanged, which runs every
 * registered listener synchronously. The chapter-count and timed-stop values are written without
 * notifying. The two auto-stop switches live only in static fields, and some setters also tell the
 * media or notification singletons to act. The download folder getters can rewrite the stored
 * folder while reading it.
 */
package com.torbedor.ting.modules.setting;

import android.os.Build;
import android.text.TextUtils;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.SPHelper;
import com.torbedor.ting.base.TingFilesToolkit;
import com.torbedor.ting.base.data.model.Quality;
import com.torbedor.ting.base.io.FileUtils;
import com.torbedor.ting.modules.media.MediaBackgroundDirector;
import com.torbedor.ting.modules.notification.PlayerNotificationFacade;

import java.io.File;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 播放行为定制
 */
public class PlayerBehavior {
    /** 配置变化的观察者 */
    public static Set<OnConfigurationChangedListener> configurationObservers = new CopyOnWriteArraySet<OnConfigurationChangedListener>();

    /** 添加配置发送变化的监听器 */
    public static void addConfigurationChangedHandler(
            OnConfigurationChangedListener lis) {
        // The copy-on-write set ignores a listener added twice. It also lets a listener add or
        // remove listeners while notifyConfigurationChanged iterates, since iteration runs over a
        // snapshot.
        configurationObservers.add(lis);
    }

    /** 移除配置发送变化的监听器 */
    public static void removeConfigurationChangedHandler(
            OnConfigurationChangedListener lis) {
        configurationObservers.remove(lis);
    }

    /** 是否自动播放下一首 */
    public static boolean isAutoPlayNextChapter() {
        return SPHelper.getInstance().getBoolean(
                "is_auto_play_next_chapter", true);
    }

    /** 设置是否自动播放下一首 */
    public static void setIsAutoPlayNextChapter(boolean bVal) {
        SPHelper.getInstance().setBoolean(
                "is_auto_play_next_chapter", bVal);

        notifyConfigurationChanged();
    }

    /** 是否无图模式 */
    public static boolean isWebPageNoPic() {
        return SPHelper.getInstance().getBoolean(
                "is_web_page_nopic", false);
    }

    /** 设置是否无图模式 */
    public static void setIsWebPageNoPic(boolean bVal) {
        SPHelper.getInstance().setBoolean("is_web_page_nopic", bVal);

        notifyConfigurationChanged();

    }

    /** 是否夜间模式 */
    public static boolean isNightlyMode() {
        return SPHelper.getInstance().getBoolean(
                "is_nightly_mode", false);
    }

    /** 设置 是否夜间模式 */
    public static void setIsNightlyMode(boolean bVal) {

        SPHelper.getInstance().setBoolean("is_nightly_mode", bVal);

        notifyConfigurationChanged();
    }

    /** 是否流量保护 */
    public static boolean isTrafficProtectionEnable() {
        return SPHelper.getInstance().getBoolean(
                "is_traffic_protection_enable", true);
    }

    /** 设置是否流量保 */
    public static void setIsTrafficProtectionEnable(boolean bVal) {
        SPHelper.getInstance().setBoolean(
                "is_traffic_protection_enable", bVal);

        notifyConfigurationChanged();
    }

    /** 是否WIFI自动下载 */
    public static boolean isWifiAutoDownload() {
        return SPHelper.getInstance().getBoolean(
                "is_wifi_auto_download", false);
    }

    /** 设置是否WIFI自动下载 */
    public static void setIsWifiAutoDownload(boolean bVal) {
        SPHelper.getInstance().setBoolean("is_wifi_auto_download", bVal);

        notifyConfigurationChanged();
    }

    /**
     * 获取WIFI下的播放质量
     */
    public static int getWifiPlayQuality() {

        // The default is Quality.H on Wi-Fi, while the non-Wi-Fi getter below defaults to
        // Quality.S.
        return SPHelper.getInstance().getInt(
                "wifi_play_quality", Quality.H);
    }

    /**
     * 设置WIFI下的播放质量
     */
    public static void setWifiPlayQuality(int quality) {

        SPHelper.getInstance().setInt(
                "wifi_play_quality", quality);

        notifyConfigurationChanged();
    }

    public static int getUnWifiPlayQuality() {

        return SPHelper.getInstance().getInt(
                "un_wifi_play_quality", Quality.S);
    }

    public static void setUnWifiPlayQuality(int quality) {

        SPHelper.getInstance().setInt(
                "un_wifi_play_quality", quality);

        notifyConfigurationChanged();

    }

    /**
     * Kept only in memory, so it is false again whenever the process starts. The same holds for
     * hasEnableTimedStop.
     */
    private static boolean hasEnableChaptersNumStop;

    /** 是否开启按章节数自动停止 */
    public static boolean hasEnableAutoStopChaptersNum() {

        return hasEnableChaptersNumStop;
    }

    /**
     * 设置是否开启停止自动播放
     */
    public static void setEnableAutoStopChaptersNum(boolean bVal) {

        // Turning the chapter-count stop off asks the media director to reset its chapter counter
        // before the flag changes.
        if (!bVal) {
            MediaBackgroundDirector.getInstance()
                    .notifyResetAutoChaptersNum();
        }

        hasEnableChaptersNumStop = bVal;

        notifyConfigurationChanged();
    }

    private static boolean hasEnableTimedStop;

    /** 是否开启定时自动停止 */
    public static boolean hasEnableTimedNumStop() {

        return hasEnableTimedStop;
    }

    /**
     * 设置是否开启定时自动停止
     */
    public static void setEnableTimedNumStop(boolean bVal) {

        hasEnableTimedStop = bVal;
        // The director is told to begin the timed stop whether bVal is true or false.
        MediaBackgroundDirector director = MediaBackgroundDirector.getInstance();
        director.notifyBeginTimedNumStop();
        notifyConfigurationChanged();
    }

    /** 自动停止剩余章节数设置 */
    public static int getAutoStopChaptersNum() {

        int num = SPHelper.getInstance().getInt(
                "scheduledstop_chapters_num", 1);

        // Stored values below one are raised to one, so a stored 0 or -3 reads as 1. The default
        // is also 1.
        return num < 1 ? 1 : num;
    }

    /** 自动停止剩余章节数设置 */
    public static void setAutoStopChaptersNum(int num) {

        // Stores without notifying observers, like setTimedAutoStopTime.
        SPHelper.getInstance().setInt(
                "scheduledstop_chapters_num", num);
    }

    /**
     * 定时自动停止设置 从当前时刻算剩余的时间
     */
    public static long getTimedAutoStop() {

        int hour = getTimedAutoStopTimeHour();

        int minute = getTimedAutoStopTimeMinute();

        // Converts to milliseconds: the defaults of 0 h 10 min give 600,000, and 1 h 30 min gives
        // 3,600,000 + 1,800,000 = 5,400,000.
        return hour * 1000 * 60 * 60 + minute * 1000 * 60;
    }

    public static int getTimedAutoStopTimeHour() {

        return SPHelper.getInstance()
                .getInt("timed_auto_stop_time_hour", 0);
    }

    public static int getTimedAutoStopTimeMinute() {

        return SPHelper.getInstance()
                .getInt("timed_auto_stop_time_minute", 10);
    }

    public static void setTimedAutoStopTime(int hour, int minute) {

        SPHelper.getInstance().setInt(
                "timed_auto_stop_time_hour", hour);

        SPHelper.getInstance().setInt(
                "timed_auto_stop_time_minute", minute);
    }

    /** 强制自动返回 */
    public static boolean isAutoReturn() {

        return SPHelper.getInstance().getBoolean("is_auto_return", false);
    }

    /** 强制自动返回 */
    public static void setIsAutoReturn(boolean bVal) {

        SPHelper.getInstance().setBoolean("is_auto_return", bVal);

        notifyConfigurationChanged();
    }

    /** 通知配置数据已经发生了变化 */
    public static void notifyConfigurationChanged() {
        // Listeners run on the caller's thread, in insertion order, before this returns.
        for (OnConfigurationChangedListener l : configurationObservers)
            l.onConfigurationChanged();
    }

    public static void setDownloadDir(String dir) {
        File f = new File(dir);
        // The folder is saved and observers are told only if it already exists or could be
        // created. Otherwise the call does nothing.
        if (f.exists() || f.mkdirs()) {
            SPHelper.getInstance().setString("media_download_dir", dir);
            notifyConfigurationChanged();
        }
    }

    public static String getDownloadDir() {
        String dir = getDownloadDirWithoutAutoCreate();
        File file = new File(dir);
        // Creates the folder when missing. A failed mkdirs is ignored and the path is returned
        // anyway.
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
        return dir;
    }

    public static String getDownloadDirWithoutAutoCreate() {
        // The empty default means no folder was saved, and the next check then sends the result to
        // the default folder.
        final String sp_dir = SPHelper.getInstance().getString("media_download_dir", "");
        final String default_dir = TingFilesToolkit.getSdcardPath(AppModule.getContext()) + "/掌阅听书";
        String dir = default_dir;
        // When no usable folder is stored, the default under the SD card path is saved through
        // setDownloadDir, which also notifies observers. The default is returned even if saving it
        // failed.
        if (TextUtils.isEmpty(sp_dir) || !FileUtils.isDirectoryCanWrite(sp_dir)) {
            setDownloadDir(dir);
        } else {
            dir = sp_dir;
            // When isSysVerLower44 is false, a stored folder judged to be on the external card is
            // replaced by the app's own folder there, saved, and returned.
            if (!TingFilesToolkit.isSysVerLower44()) {
                String ext_sd_path = TingFilesToolkit.getExtCardPath(AppModule.getContext());
                if (ext_sd_path.isEmpty()) {
                    if (!FileUtils.isDirectoryCanWrite(sp_dir)) {
                        dir = default_dir;
                    }
                } else if (sp_dir.startsWith(ext_sd_path) ||
                        TingFilesToolkit.calcFreeCapacity(ext_sd_path) == TingFilesToolkit.calcFreeCapacity(sp_dir)) {
                    // The stored folder counts as on the external card when it starts with the
                    // card path, or when both paths report the same free capacity and are treated
                    // as one volume. Nothing changes if the folder already equals the app folder.
                    String ex_dir = getExtCardDownloadDir();
                    if (!sp_dir.equals(ex_dir)) {
                        setDownloadDir(ex_dir);
                        dir = ex_dir;
                    }
                }
            }
        }
        return dir;
    }

    /** The download folder inside the app's own folder on the external card. */
    static String getExtCardDownloadDir() {
        // 让系统创建应用在外置卡上的私有目录
        AppModule.getContext().getExternalFilesDir(null);
        // For card path /mnt/ext and package a.b, the result is /mnt/ext/Android/data/a.b/files/
        // followed by the fixed folder name.
        return String.format("%s/Android/data/%s/files/掌阅听书",
                TingFilesToolkit.getExtCardPath(AppModule.getContext()), AppModule.getPackageName());
    }

    public static boolean isShowInNotification() {
        return SPHelper.getInstance().getBoolean("is_show_in_notification", true);
    }

    public static void setIsShowInNotificatoin(boolean value) {
        boolean oldOption = isShowInNotification();
        // The player notification is stopped whenever the old value was on, whichever new value is
        // passed.
        if (oldOption) {
            PlayerNotificationFacade.getInstance().stopPlayerNotification();
        }
        SPHelper.getInstance().setBoolean("is_show_in_notification", value);
        notifyConfigurationChanged();
    }

    public static boolean isGpuAcceleterEnable() {
        // True from API level 11 (Honeycomb) upward, with no stored setting involved.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
