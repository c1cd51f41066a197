/*
 * Shows the audio player in the status bar as the service host's foreground notice.
 * notifyPlayStateChanged reads the current book, chapter and player state and builds the title,
 * time text and cover. It passes these to showNotification, which rebuilds the remote views on
 * every call, sets them on one reused Notification and hands it to the service host with id 999.
 * The buttons send broadcast actions instead of calling the player directly.
 */
package com.torbedor.ting.modules.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.RemoteViews;

import com.seldato.util.ImageLoader;
import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.CONSTANTS;
import com.torbedor.ting.base.TimeToolkit;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.Chapter;
import com.torbedor.ting.base.log.LogRoot;
import com.torbedor.ting.modules.MediaService;
import com.torbedor.ting.modules.TingServiceHost;
import com.torbedor.ting.modules.config.PATH;
import com.torbedor.ting.modules.media.EnumPlayerState;
import com.torbedor.ting.modules.media.PlayTask;
import com.torbedor.ting.modules.media.TingPlayerController;
import com.torbedor.ting.modules.setting.PlayerBehavior;
import com.torbedor.tingreader.R;

import java.util.ArrayList;

/**
 * 系统通知栏播放器，<br>
 * 根据播放器状态，智能显示隐藏，与播放器关联<br>
 */

public class PlayerNotificationFacade {

    private volatile static PlayerNotificationFacade mInstance = new PlayerNotificationFacade();

    /**
     * Created on the first show and reused after that; later calls replace only its views and
     * click intent, so the icon, ticker text and timestamp from the first call stay.
     */
    private Notification mNotification;

    private PlayerNotificationFacade() {
    }

    public static PlayerNotificationFacade getInstance() {

        return mInstance;
    }

    public void showNotification(String title, String txt, Bitmap bitmap, boolean isPlaying, boolean isFromLocal) {
        Context context = AppModule.getAppContext();
        String pkgName = context.getPackageName();
        // When the user setting turns the player notice off, the method returns before anything is
        // built, so a notice that is already shown is left unchanged.
        if (!PlayerBehavior.isShowInNotification()) {
            return;
        }

        if (mNotification == null) {
            String appName = AppModule.getString(R.string.app_name);
            long when = System.currentTimeMillis();
            mNotification = new Notification(R.drawable.ic_notify, appName, when);
        }

        // 设置通知栏播放器样式
        RemoteViews normalView, advancedView;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            normalView = new RemoteViews(pkgName, R.layout.notify_playbar);
        } else {
            normalView = new RemoteViews(pkgName, R.layout.notify_staybar);
        }
        mNotification.contentView = normalView;

        // 添加操作事件，所有的操作都与广播绑定
        ArrayList<RemoteViews> remoteList = new ArrayList<RemoteViews>();
        remoteList.add(normalView);

        // From Jelly Bean on, an expanded layout is also set as bigContentView, and the loop below
        // wires both views the same way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            advancedView = new RemoteViews(pkgName, R.layout.notify_advanced_playbar);
            mNotification.bigContentView = advancedView;
            remoteList.add(advancedView);
        }

        // When paused, the play button shows the play icon and sends the play action; while
        // playing, it shows the pause icon and sends the pause action, so each tap toggles the
        // state.
        for (RemoteViews mRemoteViews : remoteList) {

            if (!isPlaying) {
                mRemoteViews.setOnClickPendingIntent(R.id.ivPlay,
                        PendingIntent.getBroadcast(context, 0, new Intent(CONSTANTS.Notification_Play_Action), 0));
                mRemoteViews.setImageViewResource(R.id.ivPlay, R.drawable.drawable_notify_play);

            } else {
                mRemoteViews.setOnClickPendingIntent(R.id.ivPlay,
                        PendingIntent.getBroadcast(context, 0, new Intent(CONSTANTS.Notification_Pause_Action), 0));
                mRemoteViews.setImageViewResource(R.id.ivPlay, R.drawable.drawable_notify_pause);
            }

            // 对其他事件添加响应

            // 下一首
            mRemoteViews.setOnClickPendingIntent(R.id.ivNext,
                    PendingIntent.getBroadcast(context, 0, new Intent(CONSTANTS.Notification_Next_Action), 0));
            // 上一首
            mRemoteViews.setOnClickPendingIntent(R.id.ivPrevious,
                    PendingIntent.getBroadcast(context, 0, new Intent(CONSTANTS.Notification_Backward_Action), 0));
            // 关闭
            mRemoteViews.setOnClickPendingIntent(R.id.ivClose,
                    PendingIntent.getBroadcast(context, 0, new Intent(CONSTANTS.Notification_StopAndDismiss), 0));

            // 显示标题等信息
            mRemoteViews.setTextViewText(R.id.tvTitle, title);// 标题
            mRemoteViews.setTextViewText(R.id.tvTime, txt);// 时间
            // 显示专辑封面
            if (bitmap != null) {
                mRemoteViews.setImageViewBitmap(R.id.ivCover, bitmap);
            } else {
                mRemoteViews.setImageViewResource(R.id.ivCover, R.drawable.notify_defualt_cover);
            }
        }

        // 设置通知栏点击后的操作
        PendingIntent contentIntent = PendingIntent.getActivity(context, -1, new Intent(),
                PendingIntent.FLAG_UPDATE_CURRENT);
        mNotification.contentIntent = contentIntent;

        TingServiceHost srvHost = AppModule.getServiceHost();
        // Every call passes the same id, 999, and the same Notification object, so each state
        // change updates one player notice.
        srvHost.makeForeground(999, mNotification);
    }

    /**
     * mNotification is kept here, so the next show reuses it.
     */
    public void stopPlayerNotification() {
        AppModule.getServiceHost().stopForeground(true);
    }

    public void notifyPlayStateChanged(int status) {
        try {
            boolean isPlaying = false;
            // Status 0, 4 and 5 count as not playing, and every other value counts as playing; for
            // example, status 2 shows the pause button and status 4 the play button.
            if (status != 0 && status != 4 && status != 5)
                isPlaying = true;
            else
                isPlaying = false;

            TingPlayerController ctl = AppModule.getPlayController();
            PlayTask task = ctl.getPlayTask();
            // With no play task, the foreground is turned off through the service host and no
            // notice is built.
            if (task == null) {
                AppModule.getServiceHost().disableForeground(true);
                return;
            }

            Book currBook = MediaService.getInstance().getLastPlayBook();
            // Book and chapter come from MediaService's last played item, not from the task; if
            // either one is null, the exception is caught and logged and the notice is not
            // updated.
            Chapter currChapter = MediaService.getInstance().getLastPlayChapter();
            String title = currChapter.getChapterTitle();
            String cover = PATH.getCoverPath(currBook.getCoverUrl());
            Bitmap bitmap = ImageLoader.getInstance().getFileImageOrCache(cover);

            String sNotifyText = "";

            // While the player is loading, the text reads "缓冲中"; otherwise it shows the current
            // position over the total duration, each formatted by TimeToolkit.
            if (EnumPlayerState.isLoadingState(MediaService.getInstance().getPlayerStatus()))
                sNotifyText = "缓冲中";
            else
                sNotifyText = TimeToolkit.timeToMediaString(currChapter.getCurrentDuration()) + "/"
                        + TimeToolkit.timeToMediaString(currChapter.getDuration());

            showNotification(title, sNotifyText, bitmap, isPlaying, (currBook.getFrom() == Book.BookFrom.LOCATION));
        } catch (Exception e) {
            LogRoot.error("tr", e);
        }
    }
}
