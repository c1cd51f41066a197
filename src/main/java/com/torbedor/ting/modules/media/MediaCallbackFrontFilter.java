/*
 * Keeps playback bookkeeping as a play-state listener. It stamps preparation and stop times on the
 * PlayTask, copies the duration and positions into the chapter, and saves state and position
 * through MediaService. It requests audio focus and wire control while playback is preparing or
 * playing, and reports errors as toasts or dialogs. On each heartbeat a watchdog replays playback
 * that looks stuck and gives up after three replays. Its weight of 0 sorts it ahead of heavier
 * listeners under CallbackWeightsComparator, and the reason passed to setNetErrReason chooses the
 * network dialog.
 */
package com.torbedor.ting.modules.media;

import android.os.SystemClock;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.InternetStateMgr;
import com.torbedor.ting.base.TingUrlUtils;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.log.LogRoot;
import com.torbedor.ting.modules.MediaService;
import com.torbedor.ting.modules.media.extra.ExtraController;
import com.torbedor.ting.modules.media.extra.PhoneStateHandler;
import com.torbedor.ting.modules.notification.AuthorizedTips;

public class MediaCallbackFrontFilter implements ITingPlayStateCallback {

	public static final int NET_ERR = 1;
	public static final int NET_BLOCK = 2;

	private static volatile MediaCallbackFrontFilter instance;
	private String lastMediaUri;
	/**
	 * Watchdog replays for the current media; cleared when a different URI starts preparing or
	 * when the watchdog gives up.
	 */
	private int guardRetryTimes;
	private PlayTask lastCheckedPlayBag;
	private int lastCheckedPlayerState;
	private int lastCheckedPosition;
	private long lastCheckedTimePoint;

	/**
	 * Only NET_ERR or NET_BLOCK produce a dialog; any other value, including the initial 0, shows
	 * nothing.
	 */
	private int merrCode;

	public static MediaCallbackFrontFilter getInstance() {
		if (instance == null) {
			synchronized (MediaCallbackFrontFilter.class) {
				if (instance == null)
					instance = new MediaCallbackFrontFilter();
			}
		}

		return instance;
	}

	public MediaCallbackFrontFilter() {
		AppModule.getPlayController().registerPlayStateObserver(this);
	}

	@Override
	public void onMediaPreparing(TingPlayerController player, PlayTask playBag) {
		String currMediaUri = player.getCurrentMediaUri();
		// The count is reset only for a different URI, so preparing the same media again keeps its
		// retries.
		if (!currMediaUri.equals(lastMediaUri)) {
			guardRetryTimes = 0;
			lastMediaUri = currMediaUri;
		}

		playBag.setPreparingTime(System.currentTimeMillis());
		LogRoot.debug("tr", "onMediaPreparing raised");
	}

	@Override
	public void onMediaPrepared(TingPlayerController player, PlayTask playBag, long duration) {
		playBag.setPreparedTime(System.currentTimeMillis());
		// The chapter's saved position at prepare time is recorded as the session's starting point
		// before the chapter's duration is overwritten with the player's value, truncated to int.
		playBag.setBeginPlayPosition(playBag.getChapter().getCurrentDuration());
		playBag.getChapter().setDuration((int) duration);
	}

	@Override
	public void onMediaError(TingPlayerController player, PlayTask playBag, int what, int extra) {
		LogRoot.debug("tr", "smc:media error..." + what + "," + extra);
		// For remote playback of a non-local book, only network errors are reported: an mp3 URL
		// gets a toast, and other formats get the dialog chosen by merrCode. Otherwise, one
		// specific extra code shows the file-missing toast, and other media errors show the
		// corrupt-file toast.
		if (playBag.getBook().getFrom() != Book.BookFrom.LOCATION && player.isPlayingRemoteMedia()) {
			boolean netErr = EnumPlayerError.isNetworkError(extra);
			if (netErr) {
				String suffix = TingUrlUtils.parserUrl(playBag.getChapter().getUrl()).toLowerCase();
				if (suffix.endsWith("mp3")) {
					AppModule.showToast("网络不给力");
					return;
				}
				switch (merrCode) {
				case NET_ERR:
					AuthorizedTips.showMsg("错误", "请检查网络连接！");
					break;
				case NET_BLOCK:
					AuthorizedTips.showMsg("错误", "网络不给力");
					break;

				default:
					break;
				}
			}
		} else {
			if (extra == -2147483601) {
				AppModule.showToast("该文件不存在或已被删除");
			} else {
				if (EnumPlayerError.isMediaError(extra)) {
					AppModule.showToast("音频文件有错误");
				}
			}
		}
	}

	@Override
	public void onBufferingProgressChanged(TingPlayerController player, PlayTask playBag, int percent) {
	}

	@Override
	public void onBeginSeek(TingPlayerController player, PlayTask playBag, int seekPosition) {

		// The seek target is written to the chapter when the seek begins, before completion is
		// reported.
		playBag.getChapter().setCurrentDuration(seekPosition);
	}

	@Override
	public void onSeekCompleted(TingPlayerController player, PlayTask playBag) {
	}

	@Override
	public void onMediaEnd(TingPlayerController player, PlayTask playBag) {
	}

	@Override
	public void onPlayerStateChanged(TingPlayerController player, PlayTask playBag, int newState) {
		if (playBag != null) {
			// A null task skips saving and stamping; saving happens before the stop time is set.
			MediaService.getInstance().saveState(player, playBag);
			if (EnumPlayerState.isPreparingOrPlayingState(newState)) {
				PhoneStateHandler.requestAudioFocus();
				ExtraController.enableWireControl();
			}
			playBag.setStopPlayTime(System.currentTimeMillis());
		}
	}

	@Override
	public void onPlayBagEnd(TingPlayerController player, PlayTask playBag) {
	}

	@Override
	public void onPlayPositionChanged(TingPlayerController player, PlayTask playBag, float percent, long position) {
		if (playBag != null) {
			// Keeps the chapter's in-memory position current and then persists it, together with
			// the percent, through MediaService.
			playBag.getChapter().setCurrentDuration((int) position);
			MediaService.getInstance().saveChapterPosition(player, playBag, percent, position);
		}
	}

	@Override
	public void onHeartTicked(TingPlayerController player) {
		onGuardPlayToFallover(player);
	}

	@Override
	public int getWeight() {
		// Fixed at 0; setWeight ignores its argument.
		return 0;
	}

	@Override
	public void setWeight(int weight) {

	}

	@Override
	public void onSeekPrepared(TingPlayerController tingPlayerController, PlayTask playTask) {

	}

	public void setNetErrReason(int errCode) {
		this.merrCode = errCode;
	}

	private void onGuardPlayToFallover(TingPlayerController player) {
		int status = player.getPlayerStatus();
		// Only states 3, 7 and 8 are watched; state 3 is checked every 3 s and the others every 10
		// s.
		if (status == 3 || status == 7 || status == 8) {
			// 状态3每3秒检查一次，其余状态每10秒检查一次
			long intervalTimes = 0;
			if (status == 3) {
				intervalTimes = 3000;
			} else {
				intervalTimes = 10000;
			}
			long timePointNow = SystemClock.elapsedRealtime();
			// The time point only moves when something has changed, so once the interval has
			// passed, a stuck player is re-checked on every heartbeat until it moves.
			if (timePointNow - lastCheckedTimePoint >= intervalTimes) {
				// Stuck means the same status, the same PlayTask object and the same played
				// position as the last snapshot.
				if (lastCheckedPlayerState == player.getPlayerStatus() && lastCheckedPlayBag == player.getPlayTask() && lastCheckedPosition == player.getPlayedPosition()) {
					// Remote media with no internet is stopped at once, without using retries.
					if (player.isPlayingRemoteMedia() && !InternetStateMgr.getInstance().hasInternet()) {
						player.stop();
						AppModule.showToast("网络不给力");
						return;
					}
					guardRetryTimes++;
					// The counter goes 1, 2, 3 with a replay each time; on the fourth stuck check
					// the player is stopped, the merrCode dialog is shown and the counter is
					// cleared.
					if (guardRetryTimes > 3) {
						player.stop();
						switch (merrCode) {
						case NET_ERR:
							AuthorizedTips.showMsg("错误", "请检查网络连接！");
							break;
						case NET_BLOCK:
							AuthorizedTips.showMsg("错误", "网络不给力");
							break;

						default:
							break;
						}
						guardRetryTimes = 0;
						return;
					}
					player.play(player.getPlayTask());
				} else {
					// Progress was seen, so a new snapshot is taken and the interval starts again.
					lastCheckedPlayerState = player.getPlayerStatus();
					lastCheckedPlayBag = player.getPlayTask();
					lastCheckedPosition = player.getPlayedPosition();
					lastCheckedTimePoint = SystemClock.elapsedRealtime();
				}
			}
		}
	}

}
