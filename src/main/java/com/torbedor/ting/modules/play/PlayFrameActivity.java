/*
 * Runs the now-playing screen for the book that MediaService last played. The screen has a pager
 * of pages, a header with share, download, comment and quality buttons, a control bar and a
 * playlist dialog. onCreate builds the views, wires the click handlers and binds data according to
 * the intent's "from" extra. It then registers a play-state observer, which onDestroy removes. The
 * book comes from MediaService, not from the intent. The intent's book id is used only for the
 * related-content page. mBook is shared by every click handler, so those handlers rely on bindData
 * having run first.
 */
package com.torbedor.ting.modules.play;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torbedor.iReader.widget.ImageBlur;
import com.torbedor.ting.base.Action;
import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.CompatibleUtils;
import com.torbedor.ting.base.activity.TingActivityBase;
import com.torbedor.ting.base.adapter.TingPagerAdapter;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.Chapter;
import com.torbedor.ting.base.data.model.Quality;
import com.torbedor.ting.controls.TingPageChangeListener;
import com.torbedor.ting.modules.ChapterDataService;
import com.torbedor.ting.modules.DownloadChapterService;
import com.torbedor.ting.modules.MediaService;
import com.torbedor.ting.modules.ThreadService;
import com.torbedor.ting.modules.bookdetail.BookDetailActivity;
import com.torbedor.ting.modules.comment.CommentListActivity;
import com.torbedor.ting.modules.fetchers.ImageFetcher;
import com.torbedor.ting.modules.media.PlayTask;
import com.torbedor.ting.modules.media.TingPlayStateCallbackAdapter;
import com.torbedor.ting.modules.media.TingPlayerController;
import com.torbedor.ting.modules.playlist.PlayListFrameService;
import com.torbedor.ting.modules.playlist.PlayListHeadToolbar;
import com.torbedor.ting.modules.playlist.PlayListViewDialog;
import com.torbedor.ting.modules.playlist.PlaylistBatchDownloadView;
import com.torbedor.ting.modules.playlist.PlaylistCorrelationView;
import com.torbedor.ting.modules.playlist.PlaylistEnhancedView;
import com.torbedor.ting.modules.sns.ShareModule;
import com.torbedor.tingreader.R;

import java.util.ArrayList;
import java.util.List;

public class PlayFrameActivity extends TingActivityBase {
	/**
	 * Pages shown by the pager. The adapter wraps this same list, so each bind method clears and
	 * refills it before setting the adapter again.
	 */
	private List<View>									mViews			= new ArrayList<View>();
	private PagerAdapter								mPagerAdapter;

	// header
	private ViewGroup									mLayoutRoot;
	private PlayListHeadToolbar								mHeadToolbar;
	private View 										mShare;
	private ImageView 									mQuality;
	private View 										mDown;
	private View 										mPinglun;
	private PlaylistBatchDownloadView						mBatchDownloadView;
	private PlaylistEnhancedView							mEnhancedDialog;

	// body
	private PlayRichControlbar								mControlBar;
	private PlayChapterDetailView							mChapterDetail;
	private PlaylistCorrelationView							mCorrelation;
	private View 										mPlayList;
	
	private PlayListViewDialog								mPlayListView;
	private ViewPager									mViewPager;
	private ViewGroup									mIndicator;

	private Book										mBook;

	/**
	 * onMediaPreparing may be delivered off the UI thread, so the view updates are posted. The
	 * title comes from the preparing task's chapter, while bindQuality reads MediaService's
	 * last-played chapter.
	 */
	private TingPlayStateCallbackAdapter mTingPlayStateCallback	= new TingPlayStateCallbackAdapter() {
																	@Override
																	public void onMediaPreparing(TingPlayerController controller, final PlayTask playTask) {
																		ThreadService.runOnUiThread(new Runnable() {
																			@Override
																			public void run() {
																				mChapterDetail.bindTitle(playTask.getChapter().getChapterTitle());
																				// 码率
																				bindQuality();
																			}
																		});
																	}
																};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		initListeners();
		bindData();
		// Registered last because the callback's bindQuality reads mBook, which bindData has just
		// set.
		AppModule.getPlayController().registerPlayStateObserver(mTingPlayStateCallback);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// bindData reads the new intent. Each bind clears mViews before refilling it, so calling
		// bindData again does not stack duplicate pages.
		setIntent(intent);
		bindData();
	}

	/**
	 * mChapterDetail and mCorrelation are built in code rather than found in the layout, because
	 * they become pager pages. The adapter is created over the still-empty mViews, and it is
	 * attached to the pager only in the bind methods.
	 */
	private void initViews() {
		setContentView(R.layout.playlist_chapter_frame_view);
		mLayoutRoot = (ViewGroup) findViewById(R.id.layoutRoot);
		mHeadToolbar = (PlayListHeadToolbar) findViewById(R.id.headToolbar);
		mPinglun = findViewById(R.id.tvPinglun);
		mDown = findViewById(R.id.ivDown);
		mShare = findViewById(R.id.ivShare);
		mQuality = (ImageView) findViewById(R.id.ivBottomQuality);
		mBatchDownloadView = new PlaylistBatchDownloadView(this);
		mEnhancedDialog = new PlaylistEnhancedView(this);
		mControlBar = (PlayRichControlbar) findViewById(R.id.playControlBar);
		mPlayList = findViewById(R.id.tvplaylist);
		mPlayListView = new PlayListViewDialog(this);

		mChapterDetail = new PlayChapterDetailView(this);
		mCorrelation = new PlaylistCorrelationView(this);
		mIndicator = (ViewGroup) findViewById(R.id.indicator);
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mPagerAdapter = new TingPagerAdapter(mViews);
		mViewPager.setOnPageChangeListener(mPageChangeListener);
	}

	private void initListeners() {
		// The header "more" button and the cover both open the same enhanced dialog.
		mHeadToolbar.setOnMoreClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mEnhancedDialog.show();
			}
		});
		mPlayList.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPlayListView.show();
			}
		});
		mChapterDetail.setOnCoverClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mEnhancedDialog.show();
			}
		});
		mEnhancedDialog.setOnBookDetialListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mEnhancedDialog.dismiss();
				// The detail screen receives the book id under the key "book_id".
				Intent intent = new Intent(AppModule.getCurrentActivity(), BookDetailActivity.class);
				intent.putExtra("book_id", mBook.getBookId());
				AppModule.navigateToActivity(intent);
			}
		});
		mPinglun.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AppModule.getCurrentActivity(), CommentListActivity.class);
				// The comment screen takes the id under "bookid", which differs from the detail
				// screen's key. "showsend" is passed as true.
				intent.putExtra("bookid", mBook.getBookId());
				intent.putExtra("showsend", true);
				AppModule.navigateToActivity(intent);
			}
		});
		mDown.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The batch-download dialog is seeded with standard-quality chapters read from the
				// local database.
				List<Chapter> chapters = ChapterDataService.getInstance().queryFromDatabase(mBook, Quality.S, 0, 9);
				mBatchDownloadView.show(mBook, chapters);
			}
		});
		mShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Chapter first = ChapterDataService.getInstance().quaryFromDatabaseFirst(mBook, Quality.S);
				ShareModule.shareShelfItemData(mBook, first);
			}
		});
		mBatchDownloadView.setOnItemClickListener(new PlaylistBatchDownloadView.OnQualityItemClickListener() {
			@Override
			public void onClick(final int beginIndex, final int endIndex, final int quality) {
				// The batch download and the dialog dismissal both run inside the
				// traffic-protected task, so the dialog stays open unless that runnable runs.
				DownloadChapterService.getInstance().startDownloadTaskWithTrafficProtectionAsync(new Runnable() {
					@Override
					public void run() {
						PlayListFrameService.getInstance().batchDownload(mBook.getBookId(), beginIndex, endIndex, quality);
						mBatchDownloadView.dismiss();
					}
				});
			}
		});
		mQuality.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles between the two qualities. If the playing chapter is standard quality,
				// the same chapter index is fetched at high quality, and otherwise at standard.
				// For example, chapter 12 playing at S leads to chapter 12 at H being queried and
				// played.
				final Book book = MediaService.getInstance().getLastPlayBook();
				Chapter chapter = MediaService.getInstance().getLastPlayChapter();
				int  quality = (chapter.getQuality() == Quality.S) ? Quality.H:Quality.S;
				final Chapter fullChapter = ChapterDataService.getInstance().queryFromDatabase(book, chapter.getChapterIndex(),quality);
				// Only when the player status equals 3 is the old position copied, so the
				// new-quality chapter resumes where the old one was.
				if(MediaService.getInstance().getPlayerStatus() == 3){
					fullChapter.setCurrentDuration(chapter.getCurrentDuration());
				}
				MediaService.getInstance().play(book, fullChapter, false, new Runnable() {
					@Override
					public void run() {
						// The icon follows the quality of the chapter actually played, and it is
						// set only once play runs this callback.
						mQuality.setImageResource((fullChapter.getQuality() == Quality.H) ? R.drawable.playlist_bottom_quality_hq:R.drawable.playlist_bottom_quality_sd);
					}
				}, null);
				
			}
		});
	}

	private void bindData() {
		Intent intent = getIntent();
		// A missing "from" extra defaults to online.
		int from = intent.getIntExtra("from", Book.BookFrom.ONLINE);
		String bookId = intent.getStringExtra("book_id");
		if (from == Book.BookFrom.ONLINE) {
			bindOnlineData(bookId);
		} else {
			bindLocalData();
		}
	}

	/**
	 * Online books get two pages, with the indicator reset to the first dot. The related page
	 * loads asynchronously from the intent's book id.
	 */
	private void bindOnlineData(String bookId) {
		mViews.clear();
		mViews.add(mChapterDetail);
		mViews.add(mCorrelation);
		mViewPager.setAdapter(mPagerAdapter);
		setIndicator(0);
		mCorrelation.bindDataAsync(bookId);

		// 当前播放的实例
		mBook = MediaService.getInstance().getLastPlayBook();
		Chapter chapter = MediaService.getInstance().getLastPlayChapter();
		mChapterDetail.bindTitle(chapter.getChapterTitle());
		// The cover loads asynchronously, and mFetchCover applies it and the blurred background.
		ImageFetcher.getInstance().fetchCoverAsync(mBook.getBookId(), mBook.getCoverUrl(), mFetchCover);
		mHeadToolbar.bindData(mBook);
		// 码率
		bindQuality();
		// 异步更新章节
		ThreadService.runOnAnyThread(new Runnable() {
			@Override
			public void run() {
				ChapterDataService.getInstance().checkAndUpdate(mBook, true);
			}
		});
	}

	/**
	 * Local books get only the detail page. The online-only buttons are disabled and the indicator
	 * is hidden. The bundled cover image, blurred, becomes the background of both the root layout
	 * and the playlist dialog.
	 */
	private void bindLocalData() {
		mViews.clear();
		mViews.add(mChapterDetail);
		mViewPager.setAdapter(mPagerAdapter);
		mBook = MediaService.getInstance().getLastPlayBook();
		Chapter chapter = MediaService.getInstance().getLastPlayChapter();
		mChapterDetail.bindTitle(chapter.getChapterTitle());
		mHeadToolbar.bindData(mBook);
		// 本地过滤三个按钮
		mShare.setEnabled(false);
		mDown.setEnabled(false);
		mPinglun.setEnabled(false);
		mIndicator.setVisibility(View.INVISIBLE);
		mQuality.setImageResource(R.drawable.playlist_bottom_quality_e);
		mQuality.setEnabled(false);
		// 本地
		Activity activtiy = AppModule.getCurrentActivity();
		Resources resources = getResources();
		Bitmap inScreen = BitmapFactory.decodeResource(resources, R.drawable.chapter_cover);
		Bitmap blured = ImageBlur.doBlurJniBitMapPath(activtiy, inScreen, 13);
		CompatibleUtils.setDynamicBackground(this, mLayoutRoot, blured);
		mPlayListView.setDynamicBackground(blured);
	}
	
	/**
	 * A book whose maximum quality is S has no alternative quality, so the button is greyed and
	 * disabled. Otherwise the icon shows the last-played chapter's quality.
	 */
	private void bindQuality(){
		// 码率
		if (mBook.getMaxQuality() == Quality.S) {
			mQuality.setImageResource(R.drawable.playlist_bottom_quality_e);
			mQuality.setEnabled(false);
		} else {
			Chapter chapter = MediaService.getInstance().getLastPlayChapter();
			if (chapter.getQuality() == Quality.S) {
				mQuality.setImageResource(R.drawable.playlist_bottom_quality_sd);
			} else {
				mQuality.setImageResource(R.drawable.playlist_bottom_quality_hq);
			}
		}
	}
	
	/**
	 * Every child of mIndicator is cast to ImageView. An index outside the child range leaves all
	 * the dots inactive.
	 */
	private void setIndicator(int selectedIndex) {
		int childNum = mIndicator.getChildCount();
		for (int i = 0; i < childNum; i++) {
			ImageView imageView = (ImageView) mIndicator.getChildAt(i);
			if (selectedIndex == i) {
				imageView.setImageResource(R.drawable.dot_active);
			} else {
				imageView.setImageResource(R.drawable.dot_deactive);
			}
		}
	}

	/**
	 * The cover can arrive on a worker thread, so the work is posted to the UI thread. A null
	 * bitmap leaves the cover and background unchanged.
	 */
	private Action<Bitmap> mFetchCover = new Action<Bitmap>() {
		@Override
		public void execute(final Bitmap bitmap) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (bitmap != null) {
						mChapterDetail.bindCover(bitmap);
						Bitmap mm = ImageBlur.doBlurJniBitMapPath(AppModule.getCurrentActivity(), bitmap, 13);
						CompatibleUtils.setDynamicBackground(PlayFrameActivity.this, mLayoutRoot, mm);
						mPlayListView.setDynamicBackground(mm);
					}
				}
			});
		}
	};

	/**
	 * Keeps the indicator dots in step with the visible page.
	 */
	private OnPageChangeListener mPageChangeListener = new TingPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			setIndicator(position);
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		// The control bar is driven by the activity's onStart.
		mControlBar.onStart();
	}

	@Override
	protected void onDestroy() {
		// Unregistered first, so that no preparing callback reaches views that are being torn
		// down.
		AppModule.getPlayController().unregisterPlayStateObserver(mTingPlayStateCallback);
		if (mControlBar != null) {
			mControlBar.onDestroy();
		}
		super.onDestroy();
		// The listener and callback references are cleared after super.onDestroy, once nothing
		// else in this method uses them.
		mPageChangeListener = null;
		MediaService.getInstance().clearPlayRunnable();
		mTingPlayStateCallback = null;
		mFetchCover = null;
	}

}
