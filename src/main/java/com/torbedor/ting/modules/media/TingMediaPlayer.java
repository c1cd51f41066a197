/*
 * Wraps an Android MediaPlayer that plays a local file or a remote URI through an async prepare,
 * and reports events to a single IPlayStateCallback observer. Every state change goes through
 * notifyPlayerStateChanged, which stores an integer in mPlayerState before forwarding it.
 * getCurrentPosition, getDuration and the timer read that integer to decide whether the native
 * player may be queried. A TaskTimer started in the constructor drives tryReportPlayPosition,
 * which sends heartbeats, confirms seeks once the position has moved, and reports position
 * percentages. dispose must be the last call, since it releases the native player.
 */
package com.torbedor.ting.modules.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.TingUrlUtils;
import com.torbedor.ting.base.log.LogRoot;
import com.torbedor.ting.base.parallel.TaskTimer;

import java.io.File;

/**
 * a simple mediaplayer wrapper for android platform
 */
public class TingMediaPlayer implements IPlayer {

	/**
	 * Held by pause, stop, seek completion, completion and the timer tick; other state changes,
	 * such as those in the play methods and seekTo, do not take it.
	 */
	private final Object stateLocker = new Object();
	private MediaPlayer mMediaPlayer;
	protected boolean mIsRemoteMedia;
	private IPlayStateCallback mIPlayStateCallback;
	private int mPlayerState;

	/**
	 * Last seek target, or the initial position at play time; hasPlayedToEnd uses it to accept an
	 * early completion after a seek near the end.
	 */
	private long lastSeekedPosition;
	/**
	 * Pending position that onPrepared seeks to, clamped to the duration there.
	 */
	private int initPlayedPosition;

	private String lastPlayingLocalMedia;
	private String lastPlayingMediaUri;

	/**
	 * Set by onMediaError and cleared by each play call; completion also clears it, so the
	 * completion after a reported error skips onMediaEnd once.
	 */
	private boolean hasLastError;
	/**
	 * Baseline position the timer compares against to decide when a seek has really moved
	 * playback.
	 */
	private int lastPositionBeforeSeek;
	/**
	 * Static, so one Wi-Fi lock is shared by every instance in the process.
	 */
	private static WifiManager.WifiLock mWifiLock;
	/**
	 * Checked in onPrepared so that a prepare which finishes after dispose only stops the player.
	 */
	private boolean hasDisposed;
	private TaskTimer mTaskTimer;

	public TingMediaPlayer(IPlayStateCallback eventsObserver) {
		mMediaPlayer = new MediaPlayer();
		// Listeners are registered on the fresh MediaPlayer before the observer is stored, and the
		// timer starts ticking at once, before any media is set.
		initListeners();
		mIPlayStateCallback = eventsObserver;
		mTaskTimer = new TaskTimer();
		mTaskTimer.setInterval(1000);
		mTaskTimer.setOnTickedHandler(new Runnable() {			
			@Override
			public void run() {
				tryReportPlayPosition();
			}
		});
		mTaskTimer.start();
	}

	public String getLastPlayingLocalMedia() {
		return lastPlayingLocalMedia;
	}

	/**
	 * Truncated to int. playLocalMedia and playRemoteMedia overwrite this value, so it must be
	 * called after them and before preparation ends to take effect.
	 */
	public void alterInitPlayPosition(long pos) {
		initPlayedPosition = (int)pos;
	}	
	
	public int getInitPlayPosition() {
		return initPlayedPosition;
	}
	
	public void playRemoteMedia(String uri) {
		playRemoteMedia(uri, 0);
	}

	/**
	 * Calls start() with no state check and sets state 3 without taking stateLocker.
	 */
	public void resume() {
		mMediaPlayer.start();
		notifyPlayerStateChanged(3);
	}

	private void notifyMediaPreparing() {
		if (mIPlayStateCallback != null) {
			mIPlayStateCallback.onMediaPreparing();
		}
	}

	private void notifyPlayerStateChanged(int newState) {
		mPlayerState = newState;
		if (mIPlayStateCallback != null) {
			mIPlayStateCallback.onPlayerStateChanged(newState);
		}
	}

	@Override
	public void pause() {
		mMediaPlayer.pause();
		synchronized (stateLocker) 
		{
			notifyPlayerStateChanged(4);
		}
	}

	@Override
	public void stop() {
		mMediaPlayer.stop();
		synchronized (stateLocker) 
		{
			notifyPlayerStateChanged(0);
		}
	}

	/**
	 * Marks hasLastError first, so the completion callback that may follow reports no end, then
	 * forwards the error and sets state 5.
	 */
	private void onMediaError(MediaPlayer mp, int what, int extra) {
		hasLastError = true;
		// FIRST: check the what...
		switch (what) {
		case -38:
			LogRoot.error("tr", "media not prepared but somting like getDuration invoked...");
			break;
		case android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN:
			onUnknownMediaError(extra);
			break;
		default:
			break;
		}
		
		if (mIPlayStateCallback != null) {
			mIPlayStateCallback.onMediaError(what, extra);
		}
		notifyPlayerStateChanged(5);
	}

	private void onUnknownMediaError(int extra) {
		switch (extra) {
		default:
			break;
		}
	}

	private void initListeners() {
		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				TingMediaPlayer.this.onMediaError(mp, what, extra);
				// Returning true tells MediaPlayer the error was handled, so the framework does
				// not call OnCompletionListener for it.
				return true;
			}
		});

		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				if (hasDisposed) {
					mp.stop();
					return;
				}
				// Order: state 2 and onMediaPrepared with the duration, then start, then state 3,
				// then the pending seek. If start throws, the error path runs and no seek happens.
				notifyPlayerStateChanged(2);
				if (mIPlayStateCallback != null) 
				{
					mIPlayStateCallback.onMediaPrepared(mp.getDuration());					
				}

				try {
					mp.start();
				} catch (Exception e) {
					e.printStackTrace();
					onMediaError(mp, 0, 0);
					return;
				}

				notifyPlayerStateChanged(3);
				if (  initPlayedPosition > 0 ) 
				{
					// Example: an initial position of 120000 with a duration of 90000 is clamped,
					// so seekTo(90000) runs.
					if (initPlayedPosition > mp.getDuration()) {
						initPlayedPosition = mp.getDuration();
					}
					seekTo(initPlayedPosition);
				}
				
				if (!mIsRemoteMedia && mIPlayStateCallback != null) {
					mIPlayStateCallback.onBufferingProgressChanged(100);
				}
			}
		});

		mMediaPlayer
				.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
					// Kept per listener, which is created once, so it carries over between media;
					// starting at -1 lets the first update through, even 0.
					int lastBufferingPercent = -1;

					@Override
					public void onBufferingUpdate(MediaPlayer mp, int percent) {
						if (percent != lastBufferingPercent) {
							lastBufferingPercent = percent;
							// Local copy so that dispose nulling the observer between the check
							// and the call cannot cause a null dereference.
							IPlayStateCallback eventsObserverTmp = mIPlayStateCallback;
							if (eventsObserverTmp != null) {
								eventsObserverTmp.onBufferingProgressChanged(percent);
							}
						}
					}
				});

		mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

			@Override
			public void onSeekComplete(MediaPlayer mp) {
				synchronized (stateLocker) {
					// State 8 only means the native seek returned; tryReportPlayPosition later
					// confirms the move and moves on to 9 and then 3.
					notifyPlayerStateChanged(8);
					if (mIPlayStateCallback != null) {
						mIPlayStateCallback.onSeekPrepared();
					}
				}
			}
		});

		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				synchronized (stateLocker) {
					try {
						// A completion that hasPlayedToEnd rejects is reported as an error with
						// extra -1098 and returns; if the check throws, it is logged and the
						// completion is handled as a normal end.
						if (!hasPlayedToEnd()) {
							TingMediaPlayer.this.onMediaError(mp,
									android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, -1098);
							return;
						}
					} catch (Exception ex) {
						LogRoot.error("tr", ex);
					}

					if (hasLastError) {
						hasLastError = false; // error already reported, skip the end callback
					} else {
						// onMediaEnd and the switch to state 0 happen only while an observer is
						// set.
						if (mIPlayStateCallback != null) {
							mIPlayStateCallback.onMediaEnd();
							notifyPlayerStateChanged(0);
						}
					}
				}
			}
		});

	}

	/**
	 * detect has play to end ...
	 */
	protected boolean hasPlayedToEnd() {
		// Example: duration 600000 and position 100000, below 570000, gives true only if
		// lastSeekedPosition is above 570000. A duration of 0, which getDuration returns in states
		// 0, 1, 2 and 6, always gives false.
		boolean playedToEnd = false;
		long theDuration = getDuration();
		if (theDuration != 0) {
			long currentPos = getCurrentPosition();
			// a zero position or one within the last 30s counts as ended
			if (currentPos == 0) {
				playedToEnd = true;
			} else if (currentPos < theDuration - 30000) {
				if (lastSeekedPosition > theDuration - 30000) {
					playedToEnd = true;
				}
			} else {
				playedToEnd = true;
			}
		}
		return playedToEnd;
	}

	@Override
	public int getCurrentPosition() {
		int positon = 0;
		// the native position is only read outside of the preparing states
		if (mPlayerState != 0
				&& mPlayerState != 1 && mPlayerState != 2
				&& mPlayerState != 6) {
			if (mMediaPlayer != null) {
				positon = getCurrentPositionFromNative();
			}
		}
		return positon;
	}

	private int getCurrentPositionFromNative() {
		return mMediaPlayer.getCurrentPosition();
	}

	@Override
	public long getDuration() {
		long duration = 0;
		if (mPlayerState != 0 && mPlayerState != 1
				&& mPlayerState != 2 && mPlayerState != 6) {
			// Outside states 0, 1, 2 and 6 the native duration is returned; in those states the
			// result is 0.
			duration = mMediaPlayer.getDuration();
		}
		return duration;
	}

	@Override
	public void playLocalMedia(String localMedia, int initialPosition) {
		try {
			// The initial position is both the pending seek target and the lastSeekedPosition that
			// end detection compares against.
			lastSeekedPosition = initPlayedPosition = initialPosition;
			lastPlayingMediaUri = lastPlayingLocalMedia = localMedia;
			hasLastError = false;
			LogRoot.debug("tr", "playing local media..." + localMedia);
			
			// State 1 and the preparing callback fire before the reset, so observers see preparing
			// even when the file then turns out to be missing.
			notifyPlayerStateChanged(1);
			notifyMediaPreparing();
			
			mMediaPlayer.reset();
			String parsedUri = TingUrlUtils.parserUrl(localMedia);
			File mediaFile = new File(parsedUri);
			// Existence is checked on the parsed path; a missing file reports an error and state 5
			// without preparing.
			if (!mediaFile.exists()) {
				if (mIPlayStateCallback != null) {
					mIPlayStateCallback.onMediaError(
							android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN,
							-2147483601);
				}
				notifyPlayerStateChanged(5);
				return;
			}
			mMediaPlayer.setDataSource(parsedUri);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// prepareAsync returns at once; the result arrives later through onPrepared or
			// onError.
			mMediaPlayer.prepareAsync();
		} catch (Exception ex) {
			LogRoot.error("tr", ex);
			if (mIPlayStateCallback != null) {
				mIPlayStateCallback.onMediaError(
						android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN,
						-2147483600);
			}
			notifyPlayerStateChanged(5);
		}
	}

	@Override
	public void playRemoteMedia(String uri, int initialPosition) {
		try {
			// The Wi-Fi lock is taken before preparing. An exception here fails at once with state 5,
			// as for a local file.
			aquirePlayerWifiLocker();
			lastSeekedPosition = initPlayedPosition = initialPosition;
			// lastPlayingLocalMedia is left unchanged here and still holds the last local file.
			lastPlayingMediaUri = uri;
			hasLastError = false;
			LogRoot.debug("tr", "playing remote media..." + uri);
			
			notifyPlayerStateChanged(1);
			notifyMediaPreparing();
			
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(uri);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.prepareAsync();
		} catch (Exception ex) {
			LogRoot.error("tr", ex);
			if (mIPlayStateCallback != null) {
				mIPlayStateCallback.onMediaError(
						android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN,
						-2147483600);
			}
			notifyPlayerStateChanged(5);
		}
	}

	@Override
	public void seekTo(long position) {
		lastSeekedPosition = position;
		// The seek baseline is the native position unless the state is already a seeking one; in
		// state 1 it is the initial position instead.
		if (!EnumPlayerState.isDurstionSeeking(mPlayerState)) {
			lastPositionBeforeSeek = getCurrentPositionFromNative();
		}
		if (mPlayerState == 1) {
			lastPositionBeforeSeek = initPlayedPosition;
		}
		// State 7 is set before the native seek, and any exception from the seek goes through the
		// error path.
		notifyPlayerStateChanged(7);
		try {
			mMediaPlayer.seekTo((int) position);
		} catch (Exception e) {
			e.printStackTrace();
			onMediaError(mMediaPlayer, 0, 0);
		}
	}

	@Override
	public boolean isPlayingRemoteMedia() {
		return mIsRemoteMedia;
	}

	/**
	 * Runs on every timer tick. The heartbeat is always sent while an observer is set; everything
	 * else is skipped in state 1.
	 */
	private void tryReportPlayPosition() {
		if (mIPlayStateCallback != null) {
			mIPlayStateCallback.onHeartTicked();
			if (mPlayerState != 1) 
			{
				synchronized (stateLocker) 
				{
					if (mPlayerState == 8) 
					{
						// Example: baseline 5000 and now 5400 returns early with no percent
						// report; at 62000 the state goes to 9, then onSeekCompleted, then 3.
						int positionDecrease = getCurrentPositionFromNative() - lastPositionBeforeSeek;
						if(Math.abs(positionDecrease) < 1000)
							return;
						notifyPlayerStateChanged(9);
						if (mIPlayStateCallback != null) {
							mIPlayStateCallback.onSeekCompleted();
						}
						notifyPlayerStateChanged(3);
					}
					if (EnumPlayerState.canReportDuration(mPlayerState)) {
						if (mMediaPlayer != null) 
						{
							// Example: 30000 of 120000 gives 25.0. A zero duration gives Infinity
							// or NaN in float math, not an exception.
							float percent = getCurrentPositionFromNative()
									* 100.0f / mMediaPlayer.getDuration();
							mIPlayStateCallback.onPlayPositionChanged(percent,
									getCurrentPositionFromNative());
						}
					}
				}
			}
		}
	}

	/**
	 * direction goes straight to adjustStreamVolume as one of AudioManager's ADJUST_ constants;
	 * the flag suppresses the sound and vibration feedback.
	 */
	public static void setMusicVolumeByStep(Context ctx, int direction) {
		AudioManager audio = (AudioManager) ctx
				.getSystemService(Context.AUDIO_SERVICE);
		audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction,
				AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
	}

	public static void setMusicVolumeDirect(Context ctx, int volumeValue) {
		AudioManager audio = (AudioManager) ctx
				.getSystemService(Context.AUDIO_SERVICE);
		// volumeValue is an index from 0 to getMusicMaxVolume.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, volumeValue,
				AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
	}

	public static int getMusicVolume(Context ctx) {
		AudioManager audio = (AudioManager) ctx
				.getSystemService(Context.AUDIO_SERVICE);
		return audio.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	public static int getMusicMaxVolume(Context ctx) {
		AudioManager audio = (AudioManager) ctx
				.getSystemService(Context.AUDIO_SERVICE);
		return audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	@Override
	public void dispose() {
		// The flag is set and the observer is nulled first, so a late onPrepared or callback does
		// nothing. stop() may throw in some states and is caught so that reset and release still
		// run. The instance cannot be used after this.
		hasDisposed = true;
		mIPlayStateCallback = null;
		mTaskTimer.tryStop();
		try 
		{
			mMediaPlayer.stop();			
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		mMediaPlayer.reset();
		mMediaPlayer.release();

	}

	@Override
	public synchronized void aquirePlayerWakeLocker() {
		// The MediaPlayer holds a partial wake lock while playing, so the CPU keeps running with
		// the screen off.
		mMediaPlayer.setWakeMode(AppModule.getAppContext(),
				android.os.PowerManager.PARTIAL_WAKE_LOCK);
	}

	@Override
	public synchronized void releasePlayerWakeLocker() {
		// Releases the shared static Wi-Fi lock and drops it, so the next aquirePlayerWifiLocker
		// creates a new one.
		if (mWifiLock != null && mWifiLock.isHeld()) {
			mWifiLock.release();
			mWifiLock = null;
		}
	}

	@Override
	public void aquirePlayerWifiLocker() {

		// Created lazily once and shared through the static field, and acquired only when not
		// already held, so a single release frees it.
		if (mWifiLock == null) {
			WifiManager wm = (WifiManager) AppModule.getAppContext()
					.getSystemService(Context.WIFI_SERVICE);
			mWifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL,
					"zyTrPlayWifiLock");
		}
		if (mWifiLock != null && !mWifiLock.isHeld()) {
			mWifiLock.acquire();
		}
	}

	public String getLastPlayingMediaUri() {
		return lastPlayingMediaUri;
	}

	public int getPlayState() {
		return mPlayerState;
	}
}
