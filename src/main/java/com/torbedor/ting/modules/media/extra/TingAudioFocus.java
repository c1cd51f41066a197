/*
 * Requests music-stream audio focus and reacts to focus changes caused by other apps. Any loss,
 * including transient and duckable ones, pauses a preparing or playing player. It records the
 * interruption in the director flag that TeleListener also uses. Regaining focus resumes only when
 * that flag is set, so a pause that did not set the flag is not undone.
 */
package com.torbedor.ting.modules.media.extra;

import android.content.Context;
import android.media.AudioManager;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.log.LogRoot;
import com.torbedor.ting.modules.media.MediaBackgroundDirector;
import com.torbedor.ting.modules.media.TingPlayerController;

/**
 * 监听AudioFocus使用并进行相应处理
 */
public class TingAudioFocus {

	private AudioManager mAudioManager;
	private AudioManager.OnAudioFocusChangeListener mAudioFocusListener;

	private Context ctx;

	public TingAudioFocus(Context ctx) {
		this.ctx = ctx;

		mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

			@Override
			public void onAudioFocusChange(int focusChange) {
				LogRoot.debug("tr", "af status..." + focusChange);

				TingPlayerController mediaCtl = AppModule.getPlayController();
				MediaBackgroundDirector mediaDirector = MediaBackgroundDirector
						.getInstance();
				switch (focusChange) {
				case AudioManager.AUDIOFOCUS_LOSS:
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {
					if (mediaCtl.isPreparingOrPlaying()) {
						mediaDirector.setHasInterruptedByOtherApps(true);
						mediaCtl.pause();
					}
					break;
				}
				case AudioManager.AUDIOFOCUS_GAIN: {
					if (mediaDirector.isHasInterruptedByOtherApps()) {
						mediaDirector.setHasInterruptedByOtherApps(false);
						// Resumes only when the controller reports a resumable state; the flag has
						// already been cleared either way.
						if (mediaCtl.isPaused() || mediaCtl.canResume()) {
							mediaCtl.resume();// 如果是被其它程序打断，而不是用户暂停，恢复播放
						}
					}
					break;
				}
				}
			}
		};
	}

	public void requestAudioFocus() {
		// The AudioManager is fetched on the first request, so abandonAudioFocus does nothing if
		// focus was never requested.
		if (mAudioManager == null)
			mAudioManager = (AudioManager) ctx
					.getSystemService(Context.AUDIO_SERVICE);
		mAudioManager.requestAudioFocus(mAudioFocusListener,
				AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	}

	public void abandonAudioFocus() {
		if (mAudioManager != null) {
			mAudioManager.abandonAudioFocus(mAudioFocusListener);
		}
	}
}
