/*
 * Shows the mini player bar: the last played chapter's title, its position/duration text, playback
 * and buffering progress, a cover, and play, pause, loading and playlist controls. bindData pulls
 * the last book and chapter from MediaService and fills every view. The click handlers hand
 * actions to MediaService, or open RecommendActivity when nothing has been played. onActive binds
 * and then registers player-state and book-data observers, and onDeactive removes them, so the two
 * calls must be paired. Observer callbacks post their view updates through
 * ThreadService.runOnUiThread.
 */
package com.torbedor.ting.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.ting.base.Action;
import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.TimeToolkit;
import com.torbedor.ting.base.activity.AnimationActivity;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.Chapter;
import com.torbedor.ting.base.log.LogRoot;
import com.torbedor.ting.modules.BookDataService;
import com.torbedor.ting.modules.MediaService;
import com.torbedor.ting.modules.NavigateService;
import com.torbedor.ting.modules.ThreadService;
import com.torbedor.ting.modules.fetchers.ImageFetcher;
import com.torbedor.ting.modules.media.PlayTask;
import com.torbedor.ting.modules.media.TingPlayStateCallbackAdapter;
import com.torbedor.ting.modules.media.TingPlayerController;
import com.torbedor.ting.modules.playlist.PlayListViewDialog;
import com.torbedor.ting.modules.recommend.RecommendActivity;
import com.torbedor.ting.modules.setting.PlayerBehavior;
import com.torbedor.tingreader.R;

public class PlayControlBar extends RelativeLayout {

	private TextView mDurationText;
	private TextView mTitle;
	private ProgressBar mProgressBar;
	private View mPlay;
	private View mPause;
	private RotateLoadingView mLoading;
	private ImageView mCover;
	private View mPlayList;
	private View mLayoutRoot;

	/**
	 * Created once in initViews and reused for every playlist click.
	 */
	private PlayListViewDialog mPlayListView;

	/**
	 * Snapshot of the last played book and chapter, taken by bindData; the click handlers treat
	 * either one being null as nothing to play.
	 */
	private Book mBook;
	private Chapter mChapter;

	/**
	 * Created lazily on first registration and kept, so unregisterObserver passes the same
	 * instances that were registered.
	 */
	private TingPlayStateCallback mTingPlayStateCallback;
	private TingBookDataChangedCallback mTingBookDataChangedCallback;

	public PlayControlBar(Context context) {
		super(context);
		initViews();
		initListeners();
	}

	/**
	 * Click listeners are attached in this constructor and in the one-argument one.
	 */
	public PlayControlBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
		initListeners();
	}

	/**
	 * Inflates play_control_bar with this bar as the parent, so lookups find the inflated
	 * children. The loading view gets its drawable here, before startLoading can ever run.
	 */
	private void initViews() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.play_control_bar, this);
		mDurationText = (TextView) view.findViewById(R.id.tvDuration);
		mTitle = (TextView) view.findViewById(R.id.tvPlayControlBarTitle);
		mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		mPlay = view.findViewById(R.id.btnPlay);
		mPause = view.findViewById(R.id.btnPause);
		mLoading = (RotateLoadingView) view.findViewById(R.id.ivLoading);
		mLoading.setDrawable(R.drawable.playcontrol_loading);
		mCover = (ImageView) view.findViewById(R.id.playControlBarCover);
		mPlayList = findViewById(R.id.btnPlayList);
		mLayoutRoot = view.findViewById(R.id.layoutRoot);
		mPlayListView = new PlayListViewDialog(getContext());
	}

	private void initListeners() {
		mPlay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				play();
			}
		});

		mPause.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MediaService.getInstance().pause();
			}
		});

		// Tapping the loading spinner pauses playback, the same as the pause button.
		mLoading.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MediaService.getInstance().pause();
			}
		});

		mLayoutRoot.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openCurrentPlayBook();
			}
		});

		// With no book or chapter bound, the playlist button opens RecommendActivity instead of
		// showing the dialog.
		mPlayList.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mBook == null || mChapter == null) {
					AppModule.navigateToActivity(RecommendActivity.class, AnimationActivity.NAV_ANIM_PLAYLIST);
				} else {
					mPlayListView.show();
				}
			}
		});
	}

	/**
	 * Opens the play screen for the bound book. A LOCATION book is opened only while
	 * BookDataService still holds its id, and otherwise a toast is shown. Books from any other
	 * source are always navigated to.
	 */
	public void openCurrentPlayBook() {
		if (mBook == null || mChapter == null) {
			AppModule.navigateToActivity(RecommendActivity.class, AnimationActivity.NAV_ANIM_PLAYLIST);
		} else {
			boolean isShowInShelf = BookDataService.getInstance().exist(mBook.getBookId());
			if (isShowInShelf || mBook.getFrom() != Book.BookFrom.LOCATION) {
				NavigateService.navigateToPlay(mBook.getBookId(), mBook.getFrom());
			} else {
				AppModule.showToast("当前没有播放内容");
			}
		}
	}

	/**
	 * Callbacks are created once and reused, so repeated activation hands the same objects to the
	 * controller and to BookDataService.
	 */
	private void registerObserver() {
		if (mTingPlayStateCallback == null) {
			mTingPlayStateCallback = new TingPlayStateCallback();
		}
		AppModule.getPlayController().registerPlayStateObserver(mTingPlayStateCallback);

		if (mTingBookDataChangedCallback == null) {
			mTingBookDataChangedCallback = new TingBookDataChangedCallback();
		}
		BookDataService.getInstance().registerBookDataChangedObserver(mTingBookDataChangedCallback);
	}

	private void unregisterObserver() {
		AppModule.getPlayController().unregisterPlayStateObserver(mTingPlayStateCallback);
		BookDataService.getInstance().unregisterBookDataChangedObserver(mTingBookDataChangedCallback);
	}

	private void startLoading() {
		mLoading.setVisibility(View.VISIBLE);
		mLoading.beginRotate();
	}

	private void stopLoading() {
		mLoading.stopRotate();
		mLoading.setVisibility(View.GONE);
	}

	/**
	 * Refreshes every view from MediaService's last played book and chapter. If either is missing,
	 * the bar resets to placeholder text, 00:00/00:00, the default cover and zero progress on both
	 * bars.
	 */
	public void bindData() {
		mChapter = MediaService.getInstance().getLastPlayChapter();
		mBook = MediaService.getInstance().getLastPlayBook();
		if (mChapter == null || mBook == null) {
			mTitle.setText("当前没有播放内容");
			mDurationText.setText("00:00/00:00");
			mCover.setImageResource(R.drawable.ic_default_playbar_cover);
			mProgressBar.setProgress(0);
			mProgressBar.setSecondaryProgress(0);
		} else {
			switchingPlayStatusView();
			mTitle.setText(mChapter.getChapterTitle());
			long position = mChapter.getCurrentDuration();
			long duration = mChapter.getDuration();
			String duratoinStr = TimeToolkit.timeToMediaString(duration);
			String positoinStr = TimeToolkit.timeToMediaString(position);
			mDurationText.setText(positoinStr + "/" + duratoinStr);
			// Progress is a percentage of the chapter: position 30000 of duration 120000 gives
			// 30000*100/120000 = 25. A zero duration leaves it at 0 instead of dividing by zero.
			int progress = 0;
			if (duration != 0)
				progress = (int) (position * 100 / duration);
			mProgressBar.setProgress(progress);
			// Secondary progress is seeded from the controller's last buffering percent, so it
			// shows before the next buffering callback arrives.
			mProgressBar.setSecondaryProgress(AppModule.getPlayController().getLastBufferingPercent());

			// Only ONLINE books fetch a cover, asynchronously through FetchCoverLinstener; books
			// from other sources keep the default drawable.
			if (mBook == null || mBook.getFrom() != Book.BookFrom.ONLINE) {
				mCover.setImageResource(R.drawable.ic_default_playbar_cover);
			} else {
				ImageFetcher.getInstance().fetchCoverAsync(mBook, new FetchCoverLinstener());
			}
		}
	}

	/**
	 * With nothing bound, the play button navigates to RecommendActivity.
	 */
	private void play() {
		if (mBook == null || mChapter == null) {
			AppModule.navigateToActivity(RecommendActivity.class, AnimationActivity.NAV_ANIM_PLAYLIST);
		} else {
			// If the saved position and the chapter length differ by less than 900 and
			// auto-play-next is enabled, the next chapter is played. Otherwise the bound chapter
			// is resumed through MediaService.play.
			if (Math.abs(mChapter.getCurrentDuration() - mChapter.getDuration()) < 900 && PlayerBehavior.isAutoPlayNextChapter()) {
				MediaService.getInstance().playNext();
			} else {
				MediaService.getInstance().play(mBook, mChapter, true);
			}
		}
	}

	/**
	 * Receives the fetched cover and applies it on the UI thread; a null bitmap restores the
	 * default cover.
	 */
	private final class FetchCoverLinstener implements Action<Bitmap> {

		@Override
		public void execute(final Bitmap bitmap) {
			ThreadService.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (bitmap == null) {
						mCover.setImageResource(R.drawable.ic_default_playbar_cover);
					} else {
						// Crops a square from the top-left corner using the shorter side: a
						// 200x300 bitmap yields a 200x200 image.
						int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
						Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, size, size);
						mCover.setImageBitmap(bitmap2);
					}
				}
			});
		}
	}

	/**
	 * Maps the controller's current status code to the controls. Codes 7 and 1 hide both buttons
	 * and start the spinning loading view. Codes 4, 0 and 5 show play, and any other code shows
	 * pause; for every code other than 7 and 1 the spinner is stopped and hidden.
	 */
	private void switchingPlayStatusView() {
		int newState = AppModule.getPlayController().getPlayerStatus();
		if (newState == 7 || newState == 1) {
			mPause.setVisibility(View.GONE);
			mPlay.setVisibility(View.GONE);
		} else {
			if (newState == 4 || newState == 0 || newState == 5) {
				mPause.setVisibility(View.GONE);
				mPlay.setVisibility(View.VISIBLE);
			} else {
				mPause.setVisibility(View.VISIBLE);
				mPlay.setVisibility(View.GONE);
			}
		}
		if (newState == 1 || newState == 7) {
			startLoading();
		} else {
			stopLoading();
		}
	}

	/**
	 * Binds first, so the bar reflects the current state before the callbacks start updating it.
	 */
	public void onActive() {
		bindData();
		registerObserver();
	}

	/**
	 * Pairs with onActive; it only removes the observers and leaves the views as last drawn.
	 */
	public void onDeactive() {
		unregisterObserver();
	}

	/**
	 * Player events for the bar; each handler posts its view work to the UI thread.
	 */
	private final class TingPlayStateCallback extends TingPlayStateCallbackAdapter {

		@Override
		public void onPlayerStateChanged(TingPlayerController controller, final PlayTask playTask, final int newState) {
			LogRoot.debug("tr", "playcontrolbar onPlayerStateChanged  status=" + newState);
			ThreadService.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Status 1 with a non-null task re-reads the last played book and chapter,
					// refreshing the title, time, progress and cover. Every status then updates
					// the buttons and the spinner.
					if (playTask != null && newState == 1) {
						bindData();
					}
					switchingPlayStatusView();
				}
			});
		}

		@Override
		public void onPlayPositionChanged(TingPlayerController controller, final PlayTask playTask, float percent, final long position) {
			ThreadService.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Duration comes from the task's chapter, and the percentage is recomputed
					// from the position rather than taken from the percent argument; a zero
					// duration gives 0.
					int duration = playTask.getChapter().getDuration();
					String duratoinStr = TimeToolkit.timeToMediaString(duration);
					String positionStr = TimeToolkit.timeToMediaString(position);
					mDurationText.setText(positionStr + "/" + duratoinStr);
					int percent = 0;
					if (duration != 0)
						percent = (int) (position * 100 / duration);
					mProgressBar.setProgress(percent);
				}
			});
		}

		@Override
		public void onBufferingProgressChanged(TingPlayerController controller, PlayTask playTask, final int percent) {
			ThreadService.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The buffering percent is applied directly as the secondary progress.
					mProgressBar.setSecondaryProgress(percent);
				}
			});
		}
	}

	/**
	 * Acts only on removals: onRemove re-runs bindData on the UI thread, so the bar follows
	 * MediaService after a book is removed. The other notifications do nothing.
	 */
	private final class TingBookDataChangedCallback implements BookDataService.ITingBookDataChangedCallback {

		@Override
		public void onUpdate(Book book) {

		}

		@Override
		public void onRemove(Book book) {
			ThreadService.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					bindData();
				}
			});
		}

		@Override
		public void onOrderChenged() {

		}

		@Override
		public void onBookDataChanged() {

		}

		@Override
		public void onBeginInsert() {

		}

		@Override
		public void onEndInsert(Book newAddBook) {

		}
	}

}
