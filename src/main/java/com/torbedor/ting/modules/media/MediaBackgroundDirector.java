/*
 * Applies background playback policy as a play-state listener. It caches the last buffering
 * percentage, prefetches the next chapter once buffering reaches 100, counts finished chapters
 * against the chapter-count stop, and then either advances to the next chapter or handles the end
 * of the bag. On heartbeat ticks it enforces the timed stop against a deadline that
 * notifyBeginTimedNumStop sets. getInstance lazily creates one shared instance, which registers
 * itself with the play controller in its constructor. State and position changes push updates to
 * the widgets and the notification.
 */
package com.torbedor.ting.modules.media;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.Chapter;
import com.torbedor.ting.modules.ChapterDataService;
import com.torbedor.ting.modules.MediaService;
import com.torbedor.ting.modules.media.proxy.ProxyCache;
import com.torbedor.ting.modules.notification.PlayerNotificationFacade;
import com.torbedor.ting.modules.scene.TimingScene;
import com.torbedor.ting.modules.setting.PlayerBehavior;
import com.torbedor.ting.modules.widget.DesktopWidget;
import com.torbedor.tingreader.R;

public class MediaBackgroundDirector extends TingPlayStateCallbackAdapter {
    /**
     * volatile so that double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile MediaBackgroundDirector instance;
    private boolean hasInterruptedByOtherApps;
    private boolean isTelephonyUsing;
    /**
     * Optional hook that runs only when the chapter-count stop fires; a null value is tolerated.
     */
    private Runnable onAutoChaptersScheduleEnd;
    /**
     * Epoch-millisecond deadline set by notifyBeginTimedNumStop and compared on every heartbeat
     * while the timed stop is enabled; it starts at 0.
     */
    private long scheduledStopTimePoint;
    /**
     * Chapters finished since counting started; onMediaEnd compares it with
     * PlayerBehavior.getAutoStopChaptersNum.
     */
    private int playedChaptersSinceSetAutoChaptersStop;
    private int lastBufferingProgress;

    public static MediaBackgroundDirector getInstance() {
        if (instance == null) {
            synchronized (MediaBackgroundDirector.class) {
                if (instance == null) {
                    instance = new MediaBackgroundDirector();
                }
            }
        }

        return instance;
    }

    private MediaBackgroundDirector() {
        // The maximum weight sorts this listener after all others under CallbackWeightsComparator.
        setWeight(Integer.MAX_VALUE);
        // Subscribing happens on the first getInstance call, so the play controller must already
        // be available at that point.
        AppModule.getPlayController().registerPlayStateObserver(this);
    }

    @Override
    public void onMediaPreparing(TingPlayerController player, PlayTask playBag) {
    }

    @Override
    public void onMediaPrepared(TingPlayerController player, PlayTask playBag, long duration) {
    }

    @Override
    public void onMediaError(TingPlayerController player, PlayTask playBag, int what,
            int extra) {

    }

    @Override
    public void onBufferingProgressChanged(TingPlayerController player, PlayTask playTask, int percent) {
        lastBufferingProgress = percent;

        MediaControlReceiver.notifyWidgetBufferingProgressChanged(AppModule.getContext());

        // Only a fully buffered chapter starts the prefetch; if no next chapter is in the
        // database, nothing is downloaded.
        if (percent == 100) {
            PlayTask nextPlayTask = tryUseNextChapter(playTask);
            if (nextPlayTask != null) {
                ProxyCache.downloadNextChapter(nextPlayTask);
            }
        }
    }

    @Override
    public void onSeekCompleted(TingPlayerController player, PlayTask playTask) {
    }

    @Override
    public void onMediaEnd(TingPlayerController player, PlayTask playTask) {
        // The chapter-count stop is checked before auto-advance, so reaching the limit ends
        // playback rather than starting the next chapter. With a limit of 2, the first end makes
        // the count 1 and playback continues; the second makes it 2 and the schedule ends.
        if (PlayerBehavior.hasEnableAutoStopChaptersNum()) {
            playedChaptersSinceSetAutoChaptersStop++;
            if (playedChaptersSinceSetAutoChaptersStop >= PlayerBehavior.getAutoStopChaptersNum()) {
                onAutoChaptersScheduleEnd(true);
                return;
            }
        }
        // With auto-advance off, a finished chapter leads to no further action here.
        if (PlayerBehavior.isAutoPlayNextChapter()) {
            PlayTask nextPlayTask = tryUseNextChapter(playTask);
            if (nextPlayTask == null) {// 听包中无下一曲可播放
                this.onPlayBagEnd(player, playTask);
            } else {
                MediaService.getInstance().playNext();
            }
        }
    }

    /**
     * 下一章的播放任务，无下一章时返回null
     */
	private PlayTask tryUseNextChapter(PlayTask playTaskOld) {
		PlayTask playTaskNew;
		Book book = playTaskOld.getBook();
		Chapter chapterOld = playTaskOld.getChapter();
        // Looks up index + 1 at the old chapter's quality; a null result means there is no next
        // chapter, and the caller receives null.
        Chapter chapterForNextChapterIndex = ChapterDataService.getInstance().queryFromDatabase(book, chapterOld.getChapterIndex() + 1, chapterOld.getQuality());
        if (chapterForNextChapterIndex == null) {
            playTaskNew = null;
        } else {
            // The database row is resolved through MediaService.getTheChapter, and the result is
            // wrapped with the same book in a new PlayTask.
            Chapter nextChapter = MediaService.getInstance().getTheChapter(book, chapterForNextChapterIndex);
            playTaskNew = new PlayTask(book, nextChapter);
        }
		return playTaskNew;
	}

    private void showPlayToEndMessage() {
        AppModule.showToast(R.string.tip_media_already_last);
    }


    @Override
    public void onPlayerStateChanged(TingPlayerController player, PlayTask playBag, int newState) {
        // Only these six state codes refresh the widgets and the notification; any other code is
        // ignored.
        if (newState == 0
                || newState == 1
                || newState == 2
                || newState == 4
                || newState == 3
                || newState == 5) {
            MediaControlReceiver.notifyWidgetAllViewData(AppModule.getContext());
            MediaControlReceiver.notifyWidgetPlayStateChanged(AppModule.getAppContext(), newState);
            PlayerNotificationFacade.getInstance().notifyPlayStateChanged(newState);
        }
    }

    @Override
    public void onPlayBagEnd(TingPlayerController player, PlayTask playBag) {
        showPlayToEndMessage();

        // Besides the toast, reaching the end cancels the timing scene and disables both the
        // chapter-count stop and the timed stop, so neither fires during later playback.
        TimingScene.getInstance().cancel();

        if (PlayerBehavior.hasEnableAutoStopChaptersNum()) {
            PlayerBehavior.setEnableAutoStopChaptersNum(false);
        }
        if (PlayerBehavior.hasEnableTimedNumStop()) {
            PlayerBehavior.setEnableTimedNumStop(false);
        }
    }

    @Override
    public void onPlayPositionChanged(TingPlayerController player, PlayTask playBag, float percent,
            long position) {
        // Widget updates are skipped when no widget is placed; the float percent is truncated, so
        // 42.9 becomes 42.
        if (DesktopWidget.getWidgetCount(AppModule.getContext()) > 0) {
            MediaControlReceiver.notifyWidgetPlayPercentChanged(
                    AppModule.getContext(),
                    (int) percent);
        }
        PlayerNotificationFacade.getInstance().notifyPlayStateChanged(
                player.getPlayerStatus());

        TimingScene.getInstance().Ticked();
    }

    @Override
    public void onHeartTicked(TingPlayerController player) {
        // Playback is paused at once; the stop itself and the end-of-schedule handling then run on
        // the dispatcher through onAutoTimedScheduleEnd.
        if (PlayerBehavior.hasEnableTimedNumStop()
                && System.currentTimeMillis() >= scheduledStopTimePoint) {
            TingPlayerController mediaCtl = AppModule.getPlayController();
            mediaCtl.pause();
            onAutoTimedScheduleEnd(true);
        }
    }

    @Override
    public void onBeginSeek(TingPlayerController tingPlayerController, PlayTask playBag,
            int seekPosition) {
    }

    @Override
    public void onSeekPrepared(TingPlayerController tingPlayerController, PlayTask playBag) {
    }

    public void setHasInterruptedByOtherApps(boolean hasInterruptedByOtherApps) {
        this.hasInterruptedByOtherApps = hasInterruptedByOtherApps;
    }

    public boolean isHasInterruptedByOtherApps() {
        return hasInterruptedByOtherApps;
    }

    /**
     * Returns the value that was just stored.
     */
    public boolean setIsTelephonyUsing(boolean isTelephonyUsing) {
        this.isTelephonyUsing = isTelephonyUsing;
        return this.isTelephonyUsing;
    }

    public boolean isTelephonyUsing() {
        return this.isTelephonyUsing;
    }

    public void notifyBeginTimedNumStop() {
        // The deadline is the current time plus the configured duration; a value of 1800000 gives
        // a stop 30 minutes after this call.
        scheduledStopTimePoint = System.currentTimeMillis() + PlayerBehavior.getTimedAutoStop();
    }

    /**
	 * 上次暂停的或者播放的下一曲
	 */
    public boolean resumeOrPlayLast() {
        // Returns false only when no last book or chapter exists; otherwise playback is started
        // one way or the other.
        boolean reuslt = true;
    	Book book = MediaService.getInstance().getLastPlayBook();
        Chapter chapter = MediaService.getInstance().getLastPlayChapter();
        if(book!=null && chapter!=null){		        	
			//1.判断是否有上次播放,无则不处理
			//2.有.判断上次播放的章节是否已播放完,并设置了自动播放下一章，则直接播下节，否则续播
			int errorOfMillisInteger = 900;
			// The chapter counts as finished when its saved position lies within 900 of its
			// duration; for example, 59500 against 60000 differs by 500, which counts as ended.
			boolean isPlayEnd=Math.abs(chapter.getCurrentDuration() - chapter.getDuration())<errorOfMillisInteger;
        	// A finished chapter moves on only when auto-advance is on; otherwise play is called
        	// on the same book and chapter.
        	boolean isChapterPlayedEndAndRestoreToNext = isPlayEnd&&PlayerBehavior.isAutoPlayNextChapter();
			if (isChapterPlayedEndAndRestoreToNext)
				MediaService.getInstance().playNext();
			else
				MediaService.getInstance().play(book, chapter, true);
        }else reuslt = false;
        return reuslt;
    }

    public int getBufferedProgress() {
        return lastBufferingProgress;
    }

    private void onAutoChaptersScheduleEnd(boolean scheduledStop) {
        // The counter reset and the disabling happen even when scheduledStop is false; only a
        // scheduled stop runs the hook and onScheduleEnd.
        playedChaptersSinceSetAutoChaptersStop = 0;
        PlayerBehavior.setEnableAutoStopChaptersNum(false);
        if (scheduledStop) {
            if (onAutoChaptersScheduleEnd != null) {
                onAutoChaptersScheduleEnd.run();
            }
            onScheduleEnd();
        }
    }

    private void onAutoTimedScheduleEnd(boolean raisedFromScheduledTimedStop) {
        PlayerBehavior.setEnableTimedNumStop(false);
        if (raisedFromScheduledTimedStop) {
            // Stopping and onScheduleEnd are posted through AppModule.runOnDispatcher instead of
            // running inside the heartbeat callback.
            AppModule.runOnDispatcher(new Runnable() {
                @Override
                public void run() {
                    TingPlayerController mediaCtl = AppModule.getPlayController();
                    mediaCtl.stop();
                    onScheduleEnd();
                }
            });

        }
    }

    private void onScheduleEnd() {
        // Configuration listeners are notified first; the app then exits only if auto-return is
        // enabled.
        PlayerBehavior.notifyConfigurationChanged();
        if (PlayerBehavior.isAutoReturn()) {
            AppModule.exitApp();
        }
    }

    public void notifyResetAutoChaptersNum() {
        // Restarts chapter counting from zero without changing whether the chapter-count stop is
        // enabled.
        playedChaptersSinceSetAutoChaptersStop = 0;
    }

}
