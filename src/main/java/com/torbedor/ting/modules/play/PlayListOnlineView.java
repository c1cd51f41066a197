/*
 * Shows the chapter list of the book MediaService last played. For an online book it works out a
 * page from the playing chapter's index and the book's chapter count, then fetches that page's
 * chapters on a worker thread. When there is no internet it asks for local data instead. It posts
 * every view change to the UI thread. Pull-to-refresh, tapping the error page and footer paging
 * all refetch through bindDataAsync. A local book lists all stored chapters sorted by title.
 */
package com.torbedor.ting.modules.play;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.InternetStateMgr;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.Chapter;
import com.torbedor.ting.base.data.model.Quality;
import com.torbedor.ting.base.sorts.LocalChapterTitleComparator;
import com.torbedor.ting.controls.PlayListViewBase;
import com.torbedor.ting.controls.PullToRefreshBase;
import com.torbedor.ting.modules.BookDataService;
import com.torbedor.ting.modules.ChapterDataService;
import com.torbedor.ting.modules.MediaService;
import com.torbedor.ting.modules.ThreadService;
import com.torbedor.ting.modules.fetchers.Result;
import com.torbedor.ting.modules.media.PlayTask;
import com.torbedor.ting.modules.playlist.PlaylistOnlineAdapter;
import com.torbedor.ting.modules.playlist.PlaylistOnlineItemView;
import com.torbedor.ting.modules.playlist.PlaylistViewFooter;
import com.torbedor.tingreader.R;

import java.util.Collections;
import java.util.List;

public class PlayListOnlineView extends PlayListViewBase {
	private ListView			mListView;
	private PullToRefreshBase	mPullToRefresh;
	private PlaylistOnlineAdapter	mAdapter;
	private View				mErrorPage;
	private View				mCancel;
	private TextView			mTitle;

	private Book				mBook;

	private PlaylistViewFooter		mFooter;

	public PlayListOnlineView(Context context) {
		super(context);
		initViews();
		initListeners();
	}

	/**
	 * The footer starts hidden and is shown by bindView only for books with more than 30 chapters.
	 */
	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.play_list_online_view, this);
		mPullToRefresh = (PullToRefreshBase) findViewById(R.id.pullToRefresh);
		mListView = (ListView) findViewById(R.id.listView);
		mPullToRefresh.setRefreshableView(mListView);
		mAdapter = new PlaylistOnlineAdapter();
		mErrorPage = findViewById(R.id.errorPage);
		mCancel = findViewById(R.id.ivCancel);
		mTitle = (TextView) findViewById(R.id.tvTitle);
		mFooter = (PlaylistViewFooter) findViewById(R.id.footer);
		mFooter.setOnPlaylistViewFooterListener(mOnFooterListener);
		mFooter.setVisibility(GONE);
	}

	private void initListeners() {
		mPullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				bindDataAsync();
			}
		});
		mErrorPage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bindDataAsync();
			}
		});
	}

	public void setOnCancelListener(OnClickListener listener) {
		mCancel.setOnClickListener(listener);
	}

	/**
	 * Must run before any fetch, since bindDataAsync and notifyPlayerStateChanged both read mBook.
	 */
	public void bindData() {
		mBook = MediaService.getInstance().getLastPlayBook();
		if (mBook.getFrom() == Book.BookFrom.ONLINE) {
			bindOnlineData();
		} else {
			bindLocalData();
		}
	}

	private void bindOnlineData() {
		// 初始化页码控制
		initPageNumber(MediaService.getInstance().getLastPlayChapter().getChapterIndex(), mBook.getMaxChapterCount());
		mFooter.setPageNumber(getCurrentPage(), getSumPage());
		bindDataAsync();
	}

	/**
	 * Local lists cannot refresh, so pull is disabled. A local book with no stored chapters is
	 * deleted and the current activity closes.
	 */
	private void bindLocalData() {
		mPullToRefresh.setPullToRefreshEnabled(false);
		mBook = MediaService.getInstance().getLastPlayBook();
		List<Chapter> chapters = ChapterDataService.getInstance().queryFromDatabase(mBook);
		if (chapters.size() == 0) {
			//无数据 显示删除
			BookDataService.getInstance().deleteLocalBook(mBook);
			AppModule.getCurrentActivity().finish();
		} else {
			// If sorting fails, the error is printed and the chapters keep their database order.
			try {
				Collections.sort(chapters, new LocalChapterTitleComparator());
			} catch (Exception e) {
				e.printStackTrace();
			}
			mAdapter.bindData(chapters);
			mListView.setAdapter(mAdapter);
			mTitle.setText(mBook.getTitle());
			mErrorPage.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			Chapter chapter = MediaService.getInstance().getLastPlayChapter();
			setCurrentPosition(chapter, mListView);
		}
	}

	private void bindDataAsync() {
		// The page bounds are read before the task is posted, so the request uses the page that
		// was current at call time.
		final int beginIndex = getBeginIndex();
		final int endIndex = getEndIndex();
		ThreadService.runOnAnyThread(new Runnable() {
			@Override
			public void run() {
				onRefreshStart();
				boolean useLocal = false;
				if (!InternetStateMgr.getInstance(AppModule.getContext()).hasInternet()) {
					useLocal = true;
				}
				// The last argument pair chooses local data when offline. Chapters are requested
				// at standard quality.
				Result<List<Chapter>> result = ChapterDataService.getInstance().queryFromNewWork(mBook, beginIndex, endIndex, Quality.S, useLocal, false);
				// A non-zero code shows the message, stops the spinner and replaces the list with
				// the error page. On success, the book's update time is stamped before the list is
				// bound.
				if (result.code != 0) {
					AppModule.showToast(result.msg);
					onRefreshComplete();
					notifyNetError();
				} else {
					mBook.setLastDataUpdateTime(System.currentTimeMillis());
					bindView(result.body);
					onRefreshComplete();
				}
			}
		});
	}

	public void setOnItemClickListener(PlaylistOnlineItemView.OnPlaylistItemViewListener listener) {
		mAdapter.setOnItemClickListener(listener);
	}



	@Override
	protected void notifyPlayerStateChanged(PlayTask playTask, int playState) {
		// Ignores tasks for other books. For the listed states the rows are redrawn on the UI
		// thread, and all other states are ignored.
		if (playTask == null || !playTask.getBook().equals(mBook)) {
			return;
		}
		switch (playState) {
		case 3:
		case 0:
		case 4:
		case 7:
		case 5: {
			ThreadService.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mAdapter.notifyDataSetChanged();
				}
			});
		}
			break;
		}
	}

	/**
	 * A null list leaves the view as it was. The footer is only ever made visible here, for
	 * example for 45 chapters but not for 30. The adapter is set again each time so the list
	 * reloads.
	 */
	private void bindView(final List<Chapter> chapters) {
		ThreadService.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (chapters != null) {
					if (mBook.getMaxChapterCount() > 30) {
						mFooter.setVisibility(VISIBLE);
					}
					mAdapter.bindData(chapters);
					mListView.setAdapter(mAdapter);
					mErrorPage.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					mTitle.setText(mBook.getTitle());
					Chapter chapter = MediaService.getInstance().getLastPlayChapter();
					setCurrentPosition(chapter, mListView);
				}
			}
		});
	}

	/**
	 * The error page replaces both the list and the footer. Tapping it retries the fetch.
	 */
	private void notifyNetError() {
		ThreadService.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mListView.setVisibility(View.GONE);
				mFooter.setVisibility(View.GONE);
				mErrorPage.setVisibility(View.VISIBLE);
			}
		});
	}

	private void onRefreshStart() {
		ThreadService.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mErrorPage.setVisibility(View.GONE);
				mPullToRefresh.setRefreshing();
			}
		});
	}

	private void onRefreshComplete() {
		ThreadService.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mPullToRefresh.onRefreshComplete();
			}
		});
	}

	/**
	 * The footer shows the base class's page numbers rather than the arguments. The fetch then
	 * uses the new page's bounds.
	 */
	@Override
	protected void nextPage(int currentPage, int sumPage) {
		mFooter.setPageNumber(getCurrentPage(), getSumPage());
		bindDataAsync();
	}
}
