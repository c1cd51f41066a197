/*
 * Turns media button presses into player commands, with a double press on a play-control key
 * skipping to the next item. A first key-down of a play-control key opens an 800 ms window held in
 * static fields. When the window closes, a background thread performs the single-press action
 * unless a second press inside the window has already called playNext. Other keys act at once, and
 * when nothing is queued, pause or play keys resume or play the last item.
 */
package com.torbedor.ting.modules.media.extra;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.view.KeyEvent;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.log.LogRoot;
import com.torbedor.ting.modules.MediaService;
import com.torbedor.ting.modules.media.MediaBackgroundDirector;
import com.torbedor.ting.modules.media.TingPlayerController;

public class MediaButtonsReceiver extends BroadcastReceiver {
	/**
	 * Static and volatile because successive receiver instances and the timer thread all read and
	 * write them.
	 */
	private static volatile boolean isWaitingForSecondKey;
	private static volatile long lastDownKeyTime;

	private static final long SecondKeyInterval = 800;
	private static volatile boolean hasSecondConsumed;

	/**
	 * True only inside the window: a press at t=0 and another at t=500 gives 500 < 800, so the
	 * second counts as a double press; at t=900 the window has lapsed and that press opens a new
	 * one.
	 */
	private static boolean isWaitingForSecondKey() {
		return isWaitingForSecondKey
				&& System.currentTimeMillis() - lastDownKeyTime < SecondKeyInterval;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		MediaBackgroundDirector director = MediaBackgroundDirector.getInstance();
		// Returning before the try block skips abortBroadcast, so during a call the key event
		// still reaches other receivers.
		if (director.isTelephonyUsing()) {
			LogRoot.debug("tr", "telephony is using, don't intercept media buttons");
			return;
		}

		try {
			internalOnReceive(context, intent);
		} catch (Exception e) {
			LogRoot.error("tr", e);
		} finally {
			try {
				// Stops the ordered broadcast from reaching lower-priority receivers once this app
				// has handled it.
				abortBroadcast();
			} catch (Exception e) {
				LogRoot.error("tr", e);
			}
		}
	}

	public void internalOnReceive(final Context context, Intent intent) {
		LogRoot.debug("tr", "MediaButtonsReceiver..." + intent.getAction());
		if (AppModule.hasApplicationInitialized()) {
			String intentAction = intent.getAction();
			if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intentAction)) {
				// 耳机拔出，此处不处理
			} else if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
				KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
				if (event != null) {
					// Only key-down events drive commands; the matching key-up is swallowed here.
					if (event.getAction() != KeyEvent.ACTION_DOWN) {
						abortBroadcast();
					} else {
						final int keycode = event.getKeyCode();
						LogRoot.debug("tr", "MediaButtonsReceiver..." + keycode);
						TingPlayerController mediaCtl = AppModule.getPlayController();
						if (!mediaCtl.hasPlayTask()) {
							// daemon:恢复播放
							if (keycode == KeyEvent.KEYCODE_HEADSETHOOK
									|| keycode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
									|| keycode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
								MediaBackgroundDirector.getInstance().resumeOrPlayLast();
							}
						} else {
							if (isPlayControlKey(keycode) && !isWaitingForSecondKey()) {
								hasSecondConsumed = false;

								lastDownKeyTime = System.currentTimeMillis();
								final long downTime = lastDownKeyTime;
								isWaitingForSecondKey = true;
								new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											Thread.sleep(SecondKeyInterval);
											// Clears the flag only if no newer first press has
											// replaced this press's start time.
											if (lastDownKeyTime == downTime) {
												isWaitingForSecondKey = false;
											}

											if (!hasSecondConsumed) {
												handleKeyDown(context, keycode);
											}
										} catch (InterruptedException e) {
										}
									}
								}).start();

							} else if (isWaitingForSecondKey() && isPlayControlKey(keycode)) {
								// Tells the sleeping thread to skip the single-press action,
								// because this press turned the pair into a skip to the next item.
								hasSecondConsumed = true;

								MediaService.getInstance().playNext();
							} else {
								isWaitingForSecondKey = false;
								handleKeyDown(context, keycode);
							}
						}
					}
				}
			}
		}
	}

	private void handleKeyDown(Context context, int keycode) {
		TingPlayerController mediaCtl = AppModule.getPlayController();
		switch (keycode) {
		case KeyEvent.KEYCODE_MEDIA_STOP:
			mediaCtl.stop();
			break;
		case KeyEvent.KEYCODE_HEADSETHOOK:
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			if (mediaCtl.isPlaying()) {
				mediaCtl.pause();// 耳机暂停
			} else if (mediaCtl.isPrepareBeforePlaying()) {
				mediaCtl.stop();
			} else {
				MediaBackgroundDirector.getInstance().resumeOrPlayLast();// 耳机播放
			}
			break;
		case KeyEvent.KEYCODE_MEDIA_PAUSE:
			mediaCtl.pause();
			break;
			
		case KeyEvent.KEYCODE_MEDIA_PLAY:
			MediaBackgroundDirector.getInstance().resumeOrPlayLast();
			break;
		case KeyEvent.KEYCODE_MEDIA_NEXT:
			MediaService.getInstance().playNext();
			break;
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			MediaService.getInstance().playPrevious();
			break;
		}
	}

	/**
	 * 判断是否是播放控制key事件
	 */
	@SuppressLint("InlinedApi")
	private boolean isPlayControlKey(int keycode) {
		boolean flag = false;
		// Below API 11 only the stop, play/pause and hook keys count, so plain play and pause keys
		// act at once instead of waiting for a second press.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (keycode == KeyEvent.KEYCODE_MEDIA_STOP
					|| keycode == KeyEvent.KEYCODE_MEDIA_PLAY
					|| keycode == KeyEvent.KEYCODE_MEDIA_PAUSE
					|| keycode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
					|| keycode == KeyEvent.KEYCODE_HEADSETHOOK) {
				flag = true;
			}
		} else {
			flag = keycode == KeyEvent.KEYCODE_MEDIA_STOP
					|| keycode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
					|| keycode == KeyEvent.KEYCODE_HEADSETHOOK;
		}
		return flag;
	}
}
