/*
 * Builds the playlist screen from a header toolbar, a chapter list and a simple play control bar.
 * bindBookData loads the book from the database. For online books it refreshes the chapters on a
 * background thread and then binds the child views on the UI thread; local books are bound at
 * once. Clicking a chapter starts playback through PlayListFrameService, and on success the play
 * screen opens and the list refreshes. After binding, the cover is fetched, blurred and set as the
 * background. mBook is shared by all of these paths and is set only by the bind methods.
 */
package com.torbedor.ting.modules.playlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.torbedor.iReader.widget.ImageBlur;
import com.torbedor.ting.base.Action;
import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.CompatibleUtils;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.Chapter;
import com.torbedor.ting.modules.BookDataService;
import com.torbedor.ting.modules.ChapterDataService;
import com.torbedor.ting.modules.NavigateService;
import com.torbedor.ting.modules.ThreadService;
import com.torbedor.ting.modules.fetchers.ImageFetcher;
import com.torbedor.ting.modules.play.PlaySimpleControlbar;
import com.torbedor.tingreader.R;

public class PlayListFrame extends RelativeLayout {

	public PlayListFrame(Context context) {
		super(context);
		initViews();
		initListeners();
	}

	private PlayListHeadToolbar mHeadToolbar;
	private PlayListView mPlayListView;
	private PlaySimpleControlbar mControlbar;
	private Book mBook;

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.play_list_frame,this);
		mHeadToolbar = (PlayListHeadToolbar) findViewById(R.id.headToolbar);
		mPlayListView = (PlayListView) findViewById(R.id.playlistview);
		mControlbar = (PlaySimpleControlbar) findViewById(R.id.playlistSimpleControlbar);
		// The control bar stays hidden until bindOtherView has a book to give it.
		mControlbar.setVisibility(View.INVISIBLE);
	}

	/**
	 * Playback failure takes no action here.
	 */
	private Runnable mPlayFail = new Runnable() {
		@Override
		public void run() {
		}
	};

	private Runnable mPlaySuccess = new Runnable() {
		@Override
		public void run() {
			// Relies on mBook having been set by one of the bind methods.
			NavigateService.navigateToPlay(mBook.getBookId(), mBook.getFrom());
			mPlayListView.notifyDataSetChangedOnUiThread();
		}
	};

	private void initListeners() {
		mPlayListView.setOnItemClickListener(new PlayListItemView.OnPlaylistItemViewListener() {
			@Override
			public void onClick(Chapter chapter) {
				// A click needs mBook to be bound. The book's source decides whether the online or
				// the local playback path is used.
				if (mBook.getFrom() == Book.BookFrom.ONLINE) {
					PlayListFrameService.getInstance().playOnlineChapter(mBook,chapter, mPlaySuccess, mPlayFail);
				} else {
					PlayListFrameService.getInstance().playLocalChapter(mBook,chapter, mPlaySuccess, mPlayFail);
				}
			}
		});
	}

	public void bindBookData(String bookId, int from) {
		if (from == Book.BookFrom.ONLINE) {
			bindOnlineBookData(bookId);
		} else {
			bindLocalData(bookId);
		}
	}

	public void bindOnlineBookData(String bookId) {
		final Book book = BookDataService.getInstance().queryFromDatabase(bookId);
		// If the book is not in the database, a toast is shown and the current activity is
		// finished, with no binding.
		if (book == null) {
			AppModule.showToast("书已被删除");
			AppModule.getCurrentActivity().finish();
			return;
		}
		mBook = book;
		// checkAndUpdate runs off the UI thread. Views are only touched after posting back to the
		// UI thread.
		ThreadService.runOnAnyThread(new Runnable() {
			@Override
			public void run() {
				ChapterDataService.getInstance().checkAndUpdate(mBook,true);
				ThreadService.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						bindOtherView();
					}
				});
			}
		});
	}

	public void bindLocalData(String bookId) {
		Book book = BookDataService.getInstance().queryFromDatabase(bookId);
		if (book == null) {
			AppModule.showToast("书已被删除");
			AppModule.getCurrentActivity().finish();
		} else {
			mBook = book;
			mPlayListView.setVisibility(View.VISIBLE);
			bindOtherView();
		}
	}

	/**
	 * Binds the list according to the book's source, then the control bar (which becomes visible)
	 * and the header. Last, it starts an asynchronous cover fetch.
	 */
	public void bindOtherView() {
		if (mBook.getFrom() == Book.BookFrom.ONLINE) {
			mPlayListView.bindOnlineData(mBook);
		} else {
			mPlayListView.bindLocalData(mBook);
		}
		mControlbar.bindData(mBook);
		mControlbar.setVisibility(View.VISIBLE);
		mHeadToolbar.bindData(mBook);
		ImageFetcher.getInstance().fetchCoverAsync(mBook.getBookId(),mBook.getCoverUrl(), mFetchCover);

	}

	private final Action<Bitmap> mFetchCover = new Action<Bitmap>() {
		@Override
		public void execute(final Bitmap bitmap) {
			// The fetch callback may arrive on any thread, so the view work is posted to the UI
			// thread.
			ThreadService.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (bitmap != null) {
						// The blurred copy, not the fetched bitmap, becomes the background. A null
						// bitmap leaves the background unchanged.
						Bitmap bmp = ImageBlur.doBlurJniBitMapPath(AppModule.getCurrentActivity(), bitmap, 13);
						CompatibleUtils.setDynamicBackground(getContext(),
								PlayListFrame.this, bmp);
					}
				}
			});
		}
	};

	/**
	 * Releases the list view and drops both playback callbacks.
	 */
	public void onDestroy(){
		mPlayListView.onDestroy();
		mPlayFail = null;
		mPlaySuccess = null;

	}
}
