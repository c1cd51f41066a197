/*
 * Base view for a paged chapter playlist: it splits the total chapter count into pages of 30,
 * tracks the current page, and moves between pages from a footer listener and a page-number
 * dialog. Subclasses override the empty hooks nextPage, notifyDownloadStateChanged,
 * notifyDownloadProgressChanged and notifyPlayerStateChanged to redraw. The observers defined here
 * forward download and player events to those hooks. onCreate registers the observers and
 * onDestroy removes them, and initPageNumber must run before paging or the index getters are used.
 */
package com.torbedor.ting.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.torbedor.ting.base.Action;
import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.TingPageNumberToolkit;
import com.torbedor.ting.base.data.model.Chapter;
import com.torbedor.ting.base.data.model.DownloadTask;
import com.torbedor.ting.modules.DownloadChapterService;
import com.torbedor.ting.modules.download.DownloadTaskService;
import com.torbedor.ting.modules.media.PlayTask;
import com.torbedor.ting.modules.media.TingPlayStateCallbackAdapter;
import com.torbedor.ting.modules.media.TingPlayerController;
import com.torbedor.ting.modules.playlist.PlayListPageNumberList;
import com.torbedor.ting.modules.playlist.PlaylistViewFooter;

public class PlayListViewBase extends FrameLayout {

	/**
	 * Total chapter count from initPageNumber; it is also handed to the page-number dialog.
	 */
	private int mMaxCount;
	/**
	 * Page size used by every page calculation.
	 */
	private int COUNT = 30;
	/**
	 * Current page, 1-based.
	 */
	private int mCurrentPage;
	private int mSumPage;

	private final TingPlayStateCallbackAdapter mTingPlayStateCallback = new TingPlayStateCallbackAdapter() {

		@Override
		public void onPlayerStateChanged(TingPlayerController controller, PlayTask playTask, int newState) {
			notifyPlayerStateChanged(playTask, newState);
		}
	};
	/**
	 * Only load completion is forwarded; onStop is ignored.
	 */
	private DownloadChapterService.OnDownloadChapterServiceListener mDownloadChapterServiceListener = new DownloadChapterService.OnDownloadChapterServiceListener() {

		@Override
		public void onLoadCompled() {
			notifyDownloadStateChanged();
		}

		@Override
		public void onStop() {
		}
	};
	/**
	 * Every transition except onPreparing is forwarded as a state change, and progress is
	 * forwarded with its byte counts.
	 */
	private DownloadTask.OnDownloadListener mDownloadListener = new DownloadTask.OnDownloadListener() {

		@Override
		public void onStop(DownloadTask task) {
			notifyDownloadStateChanged();
		}

		@Override
		public void onStart(DownloadTask task) {
			notifyDownloadStateChanged();
		}

		@Override
		public void onProgressChanged(DownloadTask task, long downloadedSize, long totalLength) {
			notifyDownloadProgressChanged(task, downloadedSize, totalLength);
		}

		@Override
		public void onPreparing(DownloadTask task) {

		}

		@Override
		public void onPrepared(DownloadTask task, long length) {
			notifyDownloadStateChanged();
		}

		@Override
		public void onInterrupted(DownloadTask task, Exception e) {
			notifyDownloadStateChanged();
		}

		@Override
		public void onCompleted(DownloadTask task) {
			notifyDownloadStateChanged();
		}
	};
	/**
	 * Footer paging moves one page at a time between 1 and mSumPage, showing a toast at either end
	 * instead of moving, then asks the subclass to draw the new page.
	 */
	public final PlaylistViewFooter.OnPlaylistViewFooterListener mOnFooterListener = new PlaylistViewFooter.OnPlaylistViewFooterListener() {

		@Override
		public void next() {
			if (mCurrentPage == mSumPage) {
				AppModule.showToast("已经到了最后一页");
			} else {
				mCurrentPage = mCurrentPage + 1;
				nextPage(mCurrentPage, mSumPage);
			}
		}

		@Override
		public void previous() {
			if (mCurrentPage == 1) {
				AppModule.showToast("已经到了第一页");
			} else {
				mCurrentPage = mCurrentPage - 1;
				nextPage(mCurrentPage, mSumPage);
			}
		}

		@Override
		public void openPageList() {
			// The dialog receives the total chapter count and reports the chosen page, which
			// becomes the current page.
			PlayListPageNumberList dialog = new PlayListPageNumberList(getContext());
			dialog.bindData(mMaxCount);
			dialog.setOnItemClickListener(new Action<Integer>() {

				@Override
				public void execute(Integer args) {
					mCurrentPage = args;
					nextPage(mCurrentPage, mSumPage);
				}
			});
			dialog.show();
		}
	};

	public PlayListViewBase(Context context) {
		super(context);
	}

	public PlayListViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PlayListViewBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Pages are 1-based: chapter index 65 with a page size of 30 lands on page 65/30+1 = 3, and
	 * index 0 lands on page 1. The page count comes from TingPageNumberToolkit.
	 */
	protected void initPageNumber(int chapterIndex, int total) {
		mMaxCount = total;
		mCurrentPage = chapterIndex / COUNT + 1;
		mSumPage = TingPageNumberToolkit.getSumPageCount(COUNT, mMaxCount);
	}

	/**
	 * The current page's index range is delegated to TingPageNumberToolkit; the end index also
	 * receives the total count.
	 */
	protected int getBeginIndex() {
		return TingPageNumberToolkit.getBeginIndex(mCurrentPage, COUNT);
	}

	protected int getEndIndex() {
		return TingPageNumberToolkit.getEndIndex(mCurrentPage, COUNT, mMaxCount);
	}

	protected int getCurrentPage() {
		return mCurrentPage;
	}

	protected int getSumPage() {
		return mSumPage;
	}

	/**
	 * Hook called after every page change with the new page and the page count; empty here.
	 */
	protected void nextPage(int cuttentPage, int sumPage) {

	}

	/**
	 * Registers all three observers; onDestroy must remove the same instances.
	 */
	public void onCreate() {
		DownloadChapterService.getInstance().registerDownloadServiceObserver(mDownloadChapterServiceListener);
		DownloadTaskService.getInstance().registerDownloadStatusChangedObserver(mDownloadListener);
		AppModule.getPlayController().registerPlayStateObserver(mTingPlayStateCallback);
	}

	public void onDestroy() {
		DownloadChapterService.getInstance().unregisterDownloadServiceObserver(mDownloadChapterServiceListener);
		DownloadTaskService.getInstance().unregisterDownloadStatusChangedObserver(mDownloadListener);
		AppModule.getPlayController().unregisterPlayStateObserver(mTingPlayStateCallback);
	}

	protected void notifyDownloadStateChanged() {

	}

	/**
	 * @param task
	 * @param downloadedSize
	 *            当前文件 已下载字节数
	 * @param totalLength
	 *            当前文件总字节数
	 */
	protected void notifyDownloadProgressChanged(DownloadTask task, long downloadedSize, long totalLength) {

	}

	protected void notifyPlayerStateChanged(PlayTask playTask, int newState) {

	}

	protected void setCurrentPage(int currentPage) {
		this.mCurrentPage = currentPage;
	}

	/**
	 * Uses the list's own adapter.
	 */
	public void setCurrentPosition(Chapter chapter, ListView chapterList) {
		setCurrentPosition(chapter, chapterList, chapterList.getAdapter());
	}

	/**
	 * Scans the adapter in order and selects the first item for which isSameChapter holds. A null
	 * chapter, or no match, leaves the selection unchanged. Every adapter item is cast to Chapter.
	 */
	public void setCurrentPosition(Chapter chapter, ListView chapterList, ListAdapter adapter) {
		if (null == chapter) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); ++i) {
			Chapter theChapter = (Chapter) adapter.getItem(i);
			if (theChapter.isSameChapter(chapter)) {
				chapterList.setSelection(i);
				return;
			}
		}
	}
}
