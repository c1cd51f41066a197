/*
 * Drives one audio player for one play task at a time and passes its events to a set of observers
 * ordered by weight. play builds a fresh ProxyMediaPlayer through recreateMediaPlayer, picks a
 * local file or remote URL from the task's chapter, and appends book, chapter and quality
 * parameters for ".abk" media. The inner callback receives player events and forwards them,
 * recording buffering percent and retry count on the way. mPlayerState is assigned only in
 * notifyPlayStateChanged, where state 5 triggers a player rebuild. Connection errors are replayed
 * up to three times before observers see them.
 */
package com.torbedor.ting.modules.media;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.InternetStateMgr;
import com.torbedor.ting.base.TingUrlUtils;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.Chapter;
import com.torbedor.ting.base.io.FileUtils;
import com.torbedor.ting.base.log.LogRoot;
import com.torbedor.ting.modules.media.proxy.ProxyMediaPlayer;

import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;

public class TingPlayerController {
	private TingMediaPlayer mPlayer;
	/**
	 * Last state code passed to notifyPlayStateChanged; this class reads 1 as before prepare, 3 as
	 * playing, 4 as paused and 5 as error.
	 */
	private int mPlayerState;
	private PlayTask mPlayTask;
	private int lastBufferingPercent;
	/**
	 * Counts automatic replays after connection errors; only a play with fromUser true resets it.
	 */
	private int connectionRetryTimes;
	
	private IPlayStateCallback mPlayStateCallback = new IPlayStateCallback() {

		@Override
		public void onMediaPreparing() {
			// A new prepare starts buffering over, so the stored percent is reset before observers
			// hear of it.
			lastBufferingPercent = 0;
			for (ITingPlayStateCallback cb : mPlayerStateCallbacks)
				cb.onMediaPreparing(TingPlayerController.this, mPlayTask);
			
			onBufferingProgressChanged(0);
		}

		@Override
		public void onMediaPrepared(long mediaDuration) {
			if (mPlayTask != null) {
				
				for (ITingPlayStateCallback cb : mPlayerStateCallbacks)
					cb.onMediaPrepared(TingPlayerController.this, mPlayTask, mediaDuration);
			}
		}

		@Override
		public void onMediaError(int errorType, int errorExtra) {
			if (mPlayTask != null) {
				// Replays only with internet, an unknown media error and a connection extra; after
				// three replays the count is 3, so the fourth such error reaches observers
				// instead.
				if (InternetStateMgr.getInstance(AppModule.getAppContext()).hasInternet() // 有网络
						&& errorType == android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN
						&& EnumPlayerError.isConnectionError(errorExtra) // 是连接问题
						&& connectionRetryTimes < 3) {
					connectionRetryTimes++;
					LogRoot.debug("tr", "ERROR_connection, try to replay, extra is:"+errorExtra);
					// fromUser false keeps the retry count, so the three-replay limit holds across
					// replays.
					play(mPlayTask, false);
				} else {
					for (ITingPlayStateCallback cb : mPlayerStateCallbacks)
						cb.onMediaError(TingPlayerController.this, mPlayTask, errorType, errorExtra);
				}
			}
		}

		@Override
		public void onBufferingProgressChanged(int percent) {
			// Buffering updates are dropped while the state is 0.
			if (mPlayTask != null && mPlayerState != 0) {
				lastBufferingPercent = percent;
				for (ITingPlayStateCallback cb : mPlayerStateCallbacks)
					cb.onBufferingProgressChanged(TingPlayerController.this, mPlayTask, percent);
			}	
		}

		@Override
		public void onSeekCompleted() {
			
			for (ITingPlayStateCallback cb : mPlayerStateCallbacks)
				cb.onSeekCompleted(TingPlayerController.this, mPlayTask);
		}

		@Override
		public void onMediaEnd() {
			for (ITingPlayStateCallback cb : mPlayerStateCallbacks)
				cb.onMediaEnd(TingPlayerController.this, mPlayTask);
		}

		@Override
		public void onPlayerStateChanged(int playerState) {
			// Routed through notifyPlayStateChanged so the state is recorded and error state 5 is
			// handled.
			notifyPlayStateChanged(TingPlayerController.this, mPlayTask, playerState); 
		}

		@Override
		public void onPlayBagEnd() {
			if (mPlayTask != null) {
				
				for (ITingPlayStateCallback cb : mPlayerStateCallbacks)
					cb.onPlayBagEnd(TingPlayerController.this, mPlayTask);
			}
		}

		@Override
		public void onPlayPositionChanged(float progressPercent, long currentPosition) {
			if (mPlayTask != null) {
				
				for (ITingPlayStateCallback cb : mPlayerStateCallbacks)
					cb.onPlayPositionChanged(TingPlayerController.this, mPlayTask, progressPercent, currentPosition);
			}
		}

		@Override
		public void onHeartTicked() {
			
			for (ITingPlayStateCallback cb : mPlayerStateCallbacks)
				cb.onHeartTicked(TingPlayerController.this);
		}

		@Override
		public void onSeekPrepared() {
			if (mPlayTask != null) {
				
				for (ITingPlayStateCallback cb : mPlayerStateCallbacks)
					cb.onSeekPrepared(TingPlayerController.this, mPlayTask);
			}
		}
		
	};

	/**
	 * Ordered by ascending weight; the comparator treats equal weights as the same element, so a
	 * second observer with an existing weight is not added.
	 */
	private TreeSet<ITingPlayStateCallback> mPlayerStateCallbacks = new TreeSet<ITingPlayStateCallback>(new Comparator<ITingPlayStateCallback>() {

		@Override
		public int compare(ITingPlayStateCallback lhs, ITingPlayStateCallback rsh) {
			return lhs.getWeight() - rsh.getWeight();
		}
		
	});

	public void registerPlayStateObserver(ITingPlayStateCallback observer) {
		// Weight 1 is replaced with a value from MediaWeightValues.getNextWeight(), so observers
		// left at 1 do not collide in the set.
		if (observer.getWeight() == 1) { // 默认值
			observer.setWeight(MediaWeightValues.getNextWeight());
		}
		
		mPlayerStateCallbacks.add(observer);
	}

	public void unregisterPlayStateObserver(ITingPlayStateCallback observer) {
		// Removal matches by weight through the comparator, not by identity.
		mPlayerStateCallbacks.remove(observer);
	}
	
	public void play(PlayTask playTask) {
		play(playTask, true);
	}
	
	public void play(PlayTask playTask, boolean fromUser) {
		if (fromUser) connectionRetryTimes = 0;
		// Every play disposes the old player and builds a new one, even when replaying the same
		// task.
		recreateMediaPlayer();
		// 播放时将wake锁获取起来
		mPlayer.aquirePlayerWakeLocker();
		// Links the previous task only when the task changes, so a retry keeps its existing link.
		if (playTask != mPlayTask) {
			playTask.setPreviousPlayTask(mPlayTask);
		}
		mPlayTask = playTask;
		
		Chapter chapter = mPlayTask.getChapter();
		
		String path = chapter.getPath();
		String url = chapter.getUrl();
		
		int progress = chapter.getCurrentDuration();
		// For example bookId 12, index 3, quality 2 gives "bookid=12&chapterindex=3&quality=2".
		String param = "bookid="+chapter.getBookId()+"&chapterindex="+chapter.getChapterIndex()+"&quality="+ chapter.getQuality();
		// Books from LOCATION use the path without an existence check; other books fall back to
		// the URL when no local file exists.
		if(mPlayTask.getBook().getFrom() == Book.BookFrom.LOCATION){
			if(path.endsWith(".abk"))path = path + "?"+param;
			mPlayer.playLocalMedia(path, progress);
		}else{
			if (path!=null && FileUtils.exists(path)) {
				if(path.endsWith(".abk"))path = path + "?"+param;
				mPlayer.playLocalMedia(path, progress);
			} else {
				// The lowercased, parsed URL is used only to test the extension; the original URL
				// is played. "a.abk?x=1" becomes "a.abk?x=1&bookid=…".
				String urlParsed = TingUrlUtils.parserUrl(url.toLowerCase());
				if(urlParsed.endsWith(".abk")){
					if(url.contains("?")){
						url = url + "&"+param;
					}else{
						url = url + "?"+param;
					}
				}
				mPlayer.playRemoteMedia(url, progress);		
			}
		}
	}

	public void resume() {
		if (mPlayer != null) {
			mPlayer.resume();
			
			// The wifi lock is taken again on resume only for remote media.
			if (mPlayer.isPlayingRemoteMedia()) { // 如果暂停之后恢复播放,且当前播放的是远程媒体，需要重新获取锁
				mPlayer.aquirePlayerWifiLocker();
			}
		}
	}

	public void pause() {
		if (mPlayer != null) {
			mPlayer.pause();
			// 暂停之后将wake锁释放
			mPlayer.releasePlayerWakeLocker();
		}
	}

	public void stop() {
		
		if (mPlayer != null) {
			// In states 1 and 2 the player is disposed and nulled; otherwise it is kept, so later
			// position reads and resume still work.
			if (mPlayerState != 1
					&& mPlayerState != 2) {
				
				mPlayer.stop();
				// 真正停止之后将wake锁释放
				mPlayer.releasePlayerWakeLocker();
			} else {
				mPlayer.stop();
				mPlayer.dispose();
				mPlayer = null; }
		}
	}

	public int getPlayedPosition() {
		if (mPlayTask == null) { return 0; }
		
		// Live position is read only outside states 6, 1 and 2; before that, the init position set
		// by play or seek is returned.
		if (mPlayer != null && mPlayerState != 6 &&
				mPlayerState != 1 &&
				mPlayerState != 2) {
			return mPlayer.getCurrentPosition();
		} else if (mPlayer != null) {
			return mPlayer.getInitPlayPosition();
		} else {
			// 这种状态表示本地没有播放器或者播放器已销毁
			// 这时就需要读取播放任务中列表实体的currentDuration了
			return mPlayTask.getChapter().getCurrentDuration();
		}
	}
	
	public int getPlayerStatus() {
		return mPlayerState;
	}

	public void seekToPosition(long toPlayPosition) {
		if (EnumPlayerState.canSeek(mPlayerState)) {
			// In state 1 seeking only moves the init position; observers are told first.
			if (mPlayerState == 1) {
				mPlayer.alterInitPlayPosition(toPlayPosition);
				
				// seek时，这个代码一定要放在真正seek之前。
				notifyBeginSeek(this, mPlayTask, (int) toPlayPosition);
			} else {
				// 播放位置超过媒体时长时做下保护
				int duration = mPlayTask.getChapter().getDuration();
				// With duration 60000 a request for 70000 becomes 59000; with duration 500 it
				// becomes 0.
				if (toPlayPosition > duration) {
					toPlayPosition = Math.max(0, duration - 1000);
				}
				
				notifyBeginSeek(this, mPlayTask, (int) toPlayPosition);
				mPlayer.seekTo((int) toPlayPosition);
			}
			}
	}

	/**
	 * 替换当前播放任务，并不会释放播放器资源
	 */
	public void alterPlayBag(PlayTask playTask) {
		mPlayTask = playTask;
	}
	
	public void clearPlayTask() {
		// Later callbacks guarded on mPlayTask stop notifying once the task is null.
		AppModule.getServiceHost().stopForeground(true);
		mPlayTask = null;
	}

	public void dispose() {
		stop();
		mPlayerStateCallbacks.clear();
	}

	private void recreateMediaPlayer() {
		if (mPlayer != null) {
			// The old player is disposed before the state check, which still sees the old recorded
			// state 3 and announces 0.
			mPlayer.dispose();
		}

		// 是否需要中断当前正在播放的播放任务
		// .. 当之前播放器不为空并且当前在播放状态时，先停止
		if (mPlayer != null && mPlayTask != null
				&& getPlayerStatus() == 3) {
			notifyPlayStateChanged(
					TingPlayerController.this,
					mPlayTask,
					0);
		}
		mPlayer = new ProxyMediaPlayer(mPlayStateCallback);
	}

	private void notifyPlayStateChanged(TingPlayerController source,
			PlayTask playTask, int playerState) {
		// Set before notifying, so observers calling getPlayerStatus see the new value.
		mPlayerState = playerState;
		for (ITingPlayStateCallback callback : mPlayerStateCallbacks) {
			try {
				callback.onPlayerStateChanged(this, getPlayTask(), playerState);
			} catch (Exception ex) {
				LogRoot.error("tr", ex);
				// An exception skips the remaining observers for this change.
				break;
			}
		}
		
		if (playerState == 5) {
			// Rebuilds the player after an error; recreateMediaPlayer announces 0 only from state
			// 3, so this does not recurse.
			stopByError();
		}
	}
	
	public void notifyBeginSeek(TingPlayerController source, PlayTask task, int seekPosition) {
		if (task != null) {
			
			for (ITingPlayStateCallback cb : mPlayerStateCallbacks)
				cb.onBeginSeek(this, task, seekPosition);
		}
	}

	public PlayTask getPlayTask() {
		return mPlayTask;
	}
	
	private void stopByError() {
		if (mPlayerState != 0) {
			// 出错时重新创建一个对象，防止之前的MediaPlayer对象异常导致播放问题
			recreateMediaPlayer();
			LogRoot.debug("tr", "stopByError raised!");
		}
	}

	public boolean isPreparingOrPlaying() {
		return EnumPlayerState.isPreparingOrPlayingState(mPlayerState);
	}

	public boolean isPaused() {
		return hasPlayTask() && mPlayerState == 4;
	}
	
	public boolean hasPlayTask() {
		return mPlayTask != null;
	}

	public boolean isPlaying() {
		return mPlayerState == 3;
	}
	
	public boolean isPrepareBeforePlaying() {
		return mPlayerState == 1;
	}
	
	public boolean isPlayingRemoteMedia() {
		return mPlayer.isPlayingRemoteMedia();
	}
	
	public String getLastPlayingLocalMedia() {
		return mPlayer.getLastPlayingLocalMedia();
	}

	// 判断播放媒体是否已经处于prepare之后的状态，即允许resume的状态，要注意这里包含播放暂停了的情况，使用时要注意区分
	public boolean hasMediaPrepared() {
		// True for both playing and paused, and only while a player exists.
		return hasPlayTask() && (mPlayerState == 4 || mPlayerState == 3) && mPlayer != null;
	}
	
	public boolean isPlayerError() {
		return mPlayerState == 5;
	}
	
	public int getLastBufferingPercent() {
		return lastBufferingPercent;
	}
	
	public boolean canResume() {
		if (!hasPlayTask()) {
			return false;
		} else {
			// True in any state except playing, including error, once a task exists.
			return mPlayerState != 3;
		}
	}
	
	public String getCurrentMediaUri() {
		// Returns an empty string when there is no player.
		return mPlayer == null ? "" : mPlayer.getLastPlayingMediaUri();
	}
}
