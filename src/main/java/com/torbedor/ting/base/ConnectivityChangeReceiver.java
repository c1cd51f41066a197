/*
 * Reacts to connectivity broadcasts. Until the app environment is ready, it only starts polling on
 * Wi-Fi or schedules a poll notification otherwise. Once ready, it refreshes the environment and
 * aborts all automatic caching on network type 2. It then applies traffic protection, queues
 * auto-cache work on type 1, and finally resumes polling and fetching on Wi-Fi. The static
 * pausedByMobileData flag links the pause done when switching to type 2 with the resume done when
 * type 1 returns.
 */
package com.torbedor.ting.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torbedor.ting.base.log.Logger;
import com.torbedor.ting.base.polling.PollingCommandReceiver;
import com.torbedor.ting.controls.dialog.DialogHelper;
import com.torbedor.ting.modules.TaskRunner;
import com.torbedor.ting.modules.config.AppConfig;
import com.torbedor.ting.modules.fetchers.FetchManager;
import com.torbedor.ting.modules.media.PlayerController;
import com.torbedor.ting.modules.media.streamingproxy.cache.AutomaticCacheInvoker;
import com.torbedor.ting.modules.notification.NotificationScheduler;

public class ConnectivityChangeReceiver extends BroadcastReceiver {
    /**
     * Set only when handleMobileNetwork pauses a streaming player on type 2, and cleared when it
     * resumes that player on type 1; being static, it outlives each receiver instance.
     */
    protected static boolean pausedByMobileData = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception from the handling is logged and swallowed, so a failure never escapes
        // onReceive.
        try {
            Logger.info("tr", "ccr raised");
            onConnectivityChanged(context, intent);
        } catch (Exception e) {
            Logger.error("tr", e);
        }
    }

    public void onConnectivityChanged(Context context, Intent intent) {

        boolean wifiConnected = NetworkMonitor.get(context).isWifiConnected();
        // Before the environment is ready, only the polling decision is made; the cache, player
        // and fetch steps below are skipped.
        if (!AppEnv.isReady()) {
            if (wifiConnected) {
                PollingManager.start(context);
            } else {
                NotificationScheduler.getInstance().schedule(context,
                        PollingCommandReceiver.Command.POLL);
            }
            return;
        }

        AppEnv.refresh(context);

        // The type is read again from a new monitor rather than derived from wifiConnected, and
        // each helper below reads it once more itself.
        int transferType = new NetworkMonitor(context).getNetworkType();

        // 2 is the non-WIFI network type
        if (transferType == 2) {
            AutomaticCacheInvoker.getInstance().abortCachingAll();
        }

        // Both helpers do nothing unless their setting is enabled, so the order only matters when
        // both traffic protection and auto-cache are on.
        handleMobileNetwork(context);

        onWifiConnected(context);

        if (wifiConnected) {
            PollingManager.start(context);
            FetchManager.getInstance().resume();
        } else {
            NotificationScheduler.getInstance().schedule(context,
                    PollingCommandReceiver.Command.POLL);
        }
    }

    public static void onWifiConnected(Context context) {
        if (AppConfig.isAutoCacheEnabled()) {
            NetworkMonitor transferChecker = new NetworkMonitor(context);
            int type = transferChecker.getNetworkType();
            // 1 is the WIFI network type
            if (type == 1) {
                TaskRunner.post(new WifiConnectedTask());
            }
        }
    }

    public static void handleMobileNetwork(Context context) {
        // With traffic protection off nothing happens here, not even a resume when
        // pausedByMobileData is still set.
        if (AppConfig.isTrafficProtectionEnabled()) {
            PlayerController player = AppEnv.getPlayer();
            int type = new NetworkMonitor(context).getNetworkType();
            if (type == 1) {
                DialogHelper.dismiss();
                // Resumes only a player this method paused itself, so a pause the user chose is
                // not undone by a return to Wi-Fi.
                if (pausedByMobileData) {
                    pausedByMobileData = false;
                    player.resume();
                }
                return;
            } else if (type == 2) {
                // Only an active player that is playing a stream is paused; other playback keeps
                // running on type 2.
                if (player.isActive() && player.isPlaying() && player.isStreaming()) {
                    TaskRunner.post(new MobileDataPauseTask());
                    player.pause();
                    pausedByMobileData = true;
                    // The dialog's two listeners receive the player so the user can continue or
                    // stop playback.
                    DialogHelper.showConfirm(AppEnv.getTopActivity(), "流量保护", "已切换到非WIFI网络，是否要继续播放",
                            new ContinuePlayListener(player), new StopPlayListener(player));
                }
            }
        }
    }

}
