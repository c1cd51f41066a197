/*
 * Shows the download manager screen as two swipeable pages: books with finished chapters on page 0
 * and chapters still to download on page 1. Both pages are rebuilt by bindData from the chapter
 * and book tables, and again when the frame, task and chapter services report changes through the
 * observers registered in onCreate and removed in onDestroy. A shared edit mode swaps the toolbars
 * for an edit header and panel. While edit mode is on, paging is turned off and the back key
 * leaves edit mode instead of closing the screen.
 */
package com.torbedor.ting.modules.download;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.ting.base.Action;
import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.TingFilesToolkit;
import com.torbedor.ting.base.activity.TingActivityBase;
import com.torbedor.ting.base.adapter.TingPagerAdapter;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.Chapter;
import com.torbedor.ting.base.data.model.DownloadTask;
import com.torbedor.ting.base.sorts.DownloadBookComparator;
import com.torbedor.ting.base.sorts.DownloadChapterComparator;
import com.torbedor.ting.controls.EditPanel;
import com.torbedor.ting.controls.HeadEditToolbar;
import com.torbedor.ting.controls.HeadToolbar;
import com.torbedor.ting.controls.PlayControlBar;
import com.torbedor.ting.controls.TabHeader;
import com.torbedor.ting.controls.TabItemData;
import com.torbedor.ting.controls.TabItemView;
import com.torbedor.ting.controls.TingViewPager;
import com.torbedor.ting.modules.BookDataService;
import com.torbedor.ting.modules.ChapterDataService;
import com.torbedor.ting.modules.DownloadChapterService;
import com.torbedor.ting.modules.ThreadService;
import com.torbedor.tingreader.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DownloadFrameActivity extends TingActivityBase{
	
	private TextView mStoreInfo;
	private HeadToolbar mHeadToolbar;
	private HeadEditToolbar mEditHeader;
	private PlayControlBar mPlayControlBar;
	
	private ProgressBar mProgressBar;
	private TingViewPager mViewPager;
	
	private TabHeader mTabHeader;
	private TabItemView mTabItemView;
	
	private ArrayList<View> mViews;
	private TingPagerAdapter mAdapter;
	private DownloadListView mDownloadListView;
	private DownloadManagerView mDownloadView;
	
	private EditPanel mEditPanel;

	/**
	 * Observer registered with DownloadFrameService. It hops to the UI thread, and
	 * notifyDataSetChanged then posts bindData again, so the full rebuild always runs on the UI
	 * thread whatever thread fires the callback.
	 */
	private Runnable mDataChangedCallback = new Runnable() {
		@Override
		public void run() {
			ThreadService.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					notifyDataSetChanged();
				}
			});
			
		}
	};

	/**
	 * Shared by both pages. Entering edit hides the player bar, head toolbar and tabs and shows
	 * the edit header and panel. Leaving edit restores them and resets the panel so no selection
	 * carries into the next edit session.
	 */
	private Action<Boolean> mOnEditChangeListener = new Action<Boolean>() {

		@Override
		public void execute(Boolean isEdit) {
			if (isEdit) {
				mPlayControlBar.setVisibility(View.GONE);
				mHeadToolbar.setVisibility(View.GONE);
				mTabHeader.setVisibility(View.GONE);
				mEditHeader.setVisibility(View.VISIBLE);
				mEditPanel.setVisibility(View.VISIBLE);
			} else {
				mPlayControlBar.setVisibility(View.VISIBLE);
				mHeadToolbar.setVisibility(View.VISIBLE);
				mTabHeader.setVisibility(View.VISIBLE);
				mEditHeader.setVisibility(View.GONE);
				mEditPanel.setVisibility(View.GONE);
				mEditPanel.reset();
			}
			// Swiping between pages is disabled during edit so a page cannot change under an
			// active edit panel.
			mViewPager.setScanScroll(!isEdit);
		}
	};
	
	/**
	 * Service-level events only touch the finished-books page (page 0), and they post the refresh
	 * to the UI thread.
	 */
	private DownloadChapterService.OnDownloadChapterServiceListener mServiceCallback = new DownloadChapterService.OnDownloadChapterServiceListener() {
		@Override
		public void onStop() {
			ThreadService.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mDownloadView.getAdapter().notifyDataSetChanged();
				}
			});
		}

		@Override
		public void onLoadCompled() {
			ThreadService.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mDownloadView.getAdapter().notifyDataSetChanged();
				}
			});
		}
	};
	
	/**
	 * Per-task status forwarded to the pending-chapters adapter. The preparing, prepared, start,
	 * progress and stop events call the adapter directly, without a UI-thread hop, so they run on
	 * whatever thread DownloadTaskService fires them from.
	 */
	private DownloadTask.OnDownloadListener mDownloadCallback = new DownloadTask.OnDownloadListener() {
		@Override
		public void onPreparing(DownloadTask task) {
			mDownloadListView.getAdapter().notifyPreparing(task);
		}
		
		@Override
		public void onPrepared(DownloadTask task, long fileSize) {
			mDownloadListView.getAdapter().notifyPrepared(task, fileSize);
		}
		
		@Override
		public void onStart(DownloadTask task) {
			mDownloadListView.getAdapter().notifyStart(task);
		}

		@Override
		public void onProgressChanged(DownloadTask task, long receivedLength, long fileSize) {
			mDownloadListView.getAdapter().notifyProgressChanged(task, receivedLength, fileSize);
		}

		// A finished task moves a chapter from the pending page to the finished page, so both
		// lists are rebuilt rather than updating one row.
		@Override
		public void onCompleted(DownloadTask task) {
			ThreadService.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					bindData();
				}
			});
		}

		// An interruption updates the row on the pending page and also refreshes the finished
		// page.
		@Override
		public void onInterrupted(final DownloadTask task, Exception err) {
			ThreadService.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mDownloadListView.getAdapter().notifyStop(task);
					mDownloadView.getAdapter().notifyDataSetChanged();
				}
			});
		}

		@Override
		public void onStop(DownloadTask task) {
			mDownloadListView.getAdapter().notifyStop(task);
		}
	};

	private DownloadEnhancedMenuView mDownloadEnhancedMenuView;
	
	/**
	 * Each action first logs an analytics event through BEvent with a small string map, then acts.
	 */
	private DownloadEnhancedMenuView.OnDownloadEnhancedMenuListener mMenuListener = new DownloadEnhancedMenuView.OnDownloadEnhancedMenuListener() {

		@Override
		public void onStopAllDownloadTask() {
			HashMap<String, String> mapValue = new HashMap<String, String>();
			mapValue.put("pos", "mo");
			BEvent.event("sd_dlm_allpa", mapValue);
			// Stopping every task goes to the download thread, keeping that work off the UI
			// thread.
			ThreadService.runOnDownloadThread(new Runnable() {
				@Override
				public void run() {
					DownloadChapterService.getInstance().stopAllDownloadTasks(true);
				}
			});
		}

		@Override
		public void onStartAllDownloadTask() {
			HashMap<String, String> mapValue = new HashMap<String, String>();
			mapValue.put("palce", "mo");
			BEvent.event("sd_dlm_allbi", mapValue);

			// The start request runs through the traffic-protection wrapper. The items handed to
			// startDownloadTasks are read from the pending-page adapter when the runnable
			// executes, not when the menu item is tapped.
			DownloadChapterService.getInstance().startDownloadTaskWithTrafficProtectionAsync(new Runnable() {
				@Override
				public void run() {
					DownloadChapterService.getInstance().startDownloadTasks(mDownloadListView.getAdapter().getPlayListItemDatas());
				}
			});
		}

		@Override
		public void onEditAllDownloadTask() {
			HashMap<String, String> mapValue = new HashMap<String, String>();
			mapValue.put("pos", "mo");
			BEvent.event("sd_dlm_allde", mapValue);

			// Edit mode applies to whichever page is current (see setEdit).
			setEdit(true);
		}
	};
	
	/**
	 * Views are built before listeners and observers because every callback dereferences the view
	 * fields. bindData runs last so the first fill sees all observers in place.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		initListeners();
		DownloadFrameService.getInstance().registerDataChangedObserver(mDataChangedCallback);
		DownloadTaskService.getInstance().registerDownloadStatusChangedObserver(mDownloadCallback);
		DownloadChapterService.getInstance().registerDownloadServiceObserver(mServiceCallback);
		bindData();
	}
	
	@Override
	protected void onDestroy() {
		DownloadFrameService.getInstance().unregisterDataChangedObserver(mDataChangedCallback);
		DownloadTaskService.getInstance().unregisterDownloadStatusChangedObserver(mDownloadCallback);
		DownloadChapterService.getInstance().unregisterDownloadServiceObserver(mServiceCallback);
		// Callback fields are nulled only after unregistering, since the unregister calls need the
		// same instances that were registered.
		mDataChangedCallback = null;
		mDownloadCallback = null;
		mServiceCallback = null;
		super.onDestroy();
	}

	private void initViews() {
		setContentView(R.layout.download_frame_view);

		mDownloadEnhancedMenuView = new DownloadEnhancedMenuView(this);
		mDownloadEnhancedMenuView.setAvailable(true);
		mDownloadEnhancedMenuView.setOnDownloadEnhancedMenuListener(mMenuListener);

		mStoreInfo = (TextView) findViewById(R.id.storeProgress);
		mHeadToolbar = (HeadToolbar) findViewById(R.id.downloadHeadToolbar);
		mHeadToolbar.setTitle("下载管理");
		mTabHeader = (TabHeader) findViewById(R.id.tabHeader);
		mEditHeader = (HeadEditToolbar) findViewById(R.id.headEditToolbar);
		mPlayControlBar = (PlayControlBar) findViewById(R.id.playControlBar);
		mEditPanel = (EditPanel) findViewById(R.id.editPanel);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		mViews = new ArrayList<View>();
		// Page order in mViews decides pager positions: index 0 is the finished-books view, index
		// 1 the pending-chapters view. The tab labels below follow the same order.
		mDownloadView = new DownloadManagerView(this);
		mDownloadView.setParentViews(mEditPanel);
		// Only the finished view is wired to the edit panel here because it is the initial page.
		// onPageSelected rewires the panel when the page changes.
		mDownloadView.setEditPanelListener();
		mDownloadView.setOnEditChangeListener(mOnEditChangeListener);
		mDownloadListView = new DownloadListView(this);
		mDownloadListView.setParentViews(mEditPanel);
		mDownloadListView.setOnEditChangeListener(mOnEditChangeListener);
		mViews.add(mDownloadView);
		mViews.add(mDownloadListView);
		mViewPager = (TingViewPager) findViewById(R.id.viewPager);
		mAdapter = new TingPagerAdapter(mViews);
		mViewPager.setAdapter(mAdapter);

		//init tabheader
		List<TabItemData> items = new ArrayList<TabItemData>();
		items.add(new TabItemData("", "已完成", null, 0));
		items.add(new TabItemData("", "下载中", null, 0));
		mTabHeader.setTabData(items);
		// Tab 1 is kept so bindData can show the pending-chapter count on it.
		mTabItemView = (TabItemView)mTabHeader.getItemView(1);
	}

	private void initListeners() {
		// On each page switch the edit panel is handed to the visible page, and the "more" button
		// is hidden when that page's adapter holds zero items.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mTabHeader.setCurrentItem(position);
				if (position == 0) {
					mDownloadView.setEditPanelListener();
					if(mDownloadView.getAdapter().getCount() == 0 ) {
						mHeadToolbar.setMoreVisibility(View.GONE);
					}
					else {
						mHeadToolbar.setMoreVisibility(View.VISIBLE);
					}
				} else {
					mDownloadListView.setEditPanelListener();
					if(mDownloadListView.getAdapter().getCount() == 0 ) {
						mHeadToolbar.setMoreVisibility(View.GONE);
					}
					else {
						mHeadToolbar.setMoreVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		mTabHeader.setOnItemClickListener(new TabHeader.OnlineViewsHeaderClickListener() {
			@Override
			public void onClick(int index) {
				mViewPager.setCurrentItem(index);
			}

		});
		mHeadToolbar.setOnMoreClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BEvent.event("sd_dlm_more");
				mDownloadEnhancedMenuView.showAsDropDown(mHeadToolbar);
			}
		});
		mEditHeader.setOnSubmitListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setEdit(false);
			}
		});
	}

	/**
	 * Rebuilds both pages from the database. Chapters whose download status is not 1 become
	 * pending rows, while a status-1 chapter marks its book as having finished content. For
	 * example, a book with one status-1 chapter and one status-0 chapter appears on both pages.
	 */
	private void bindData() {
		//Get all the chapters
		List<Chapter> chapters = ChapterDataService.getInstance().queryFromDatabaseWithoutUnDownload();

		//Get all the book
		Map<String, Book> bookMap = DownloadFrameService.getInstance().bookListToMap(
				BookDataService.getInstance().queryFromDatabaseWithoutUnDownload());

		Map<String, Chapter> downloadedChapterMap = new HashMap<String, Chapter>();
		ArrayList<DownloadListItemData> playorderDatas = new ArrayList<DownloadListItemData>();
		ArrayList<DownloadManagerItemData> manageorderDatas = new ArrayList<DownloadManagerItemData>();

		//Analyze the chapter state , not completed can display
		Iterator<Chapter> chapterItr = chapters.iterator();
		while(chapterItr.hasNext()) {
			Chapter chapter = chapterItr.next();
			if (chapter.getDownloadStatus() != 1) {
				DownloadListItemData playorderData = new DownloadListItemData();
				Book book = bookMap.get(chapter.getBookId());
				// Chapters whose book is missing from the book map are dropped from the pending
				// list.
				if (book != null) {
					playorderData.setBook(book);
					// Only quality 0 or 1 attaches the chapter to the row. Any other quality still
					// adds the row, carrying just the book.
					switch (chapter.getQuality()) {
					case 0:
						playorderData.setChapter(chapter);
						break;

					case 1:
						playorderData.setChapter(chapter);
						break;
					}
					playorderDatas.add(playorderData);
				}
			} else {
				// Keyed by book id, so a later finished chapter replaces an earlier one. Only the
				// presence of a key is used below.
				downloadedChapterMap.put(chapter.getBookId() , chapter);
			}
		}

		//Books with at least one completed chapter are displayed
		Iterator<Book> bookItr = bookMap.values().iterator();
		while(bookItr.hasNext()) {
			Book book = bookItr.next();
			Chapter downloadChapter = downloadedChapterMap.get(book.getBookId());
			if (downloadChapter != null) {
				DownloadManagerItemData itemData = new DownloadManagerItemData();
				itemData.setBook(book);
				manageorderDatas.add(itemData);
			}
		}
		
		Collections.sort(playorderDatas, new DownloadChapterComparator());
		mDownloadListView.bindData(playorderDatas);
		Collections.sort(manageorderDatas, new DownloadBookComparator());
		mDownloadView.bindData(manageorderDatas);

		// The tab badge counts pending rows, including rows whose chapter was not attached.
		mTabItemView.setCount(playorderDatas.size());
		// Hides "more" when the current page would be empty, matching the rule in onPageSelected.
		if(mViewPager.getCurrentItem() ==0 && manageorderDatas.size() == 0) {
			mHeadToolbar.setMoreVisibility(View.GONE);
		}
		else if(mViewPager.getCurrentItem() ==1 && playorderDatas.size() == 0) {
			mHeadToolbar.setMoreVisibility(View.GONE);
		}
		else {
			mHeadToolbar.setMoreVisibility(View.VISIBLE);
		}
		//Binding the storage capacity info
		bindStore();
		// The rebuild replaces the rows, so the edit panel is reset.
		mEditPanel.reset();
	}

	/**
	 * A total size of zero is treated as no storage card and also avoids dividing by zero below.
	 * Any exception is only printed, which leaves the earlier text and progress in place.
	 */
	private void bindStore() {
		try {
			long totalSize = TingFilesToolkit.getStoreSize();
			if(totalSize == 0) {
				AppModule.showToast("存储卡不存在，请检查存储卡");
				mStoreInfo.setText("存储卡不存在，请检查存储卡");
			}else {
				long freeSize = TingFilesToolkit.getFreeStoreSize();
				long usedSize = totalSize - freeSize;
				// Worked example: total 1000, free 250 gives used 750 and 750*100/1000 = 75.
				// Multiplying in long before the int cast keeps large byte counts from
				// overflowing.
				int persent = (int) ((usedSize * 100 )/ totalSize);
				mProgressBar.setProgress(persent);
				// Sizes are formatted with the current activity from AppModule as the Context.
				String str = "可用:" + Formatter.formatFileSize(AppModule.getCurrentActivity(), freeSize) + "/" + "共" + Formatter.formatFileSize(AppModule.getCurrentActivity(), totalSize);
				mStoreInfo.setText(str);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void notifyDataSetChanged() {
		ThreadService.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				bindData();
			}
		});
	}
	
	/**
	 * Routes edit mode to the visible page only, so the other page keeps its own edit state.
	 */
	public void setEdit(boolean edit) {
		if(mViewPager.getCurrentItem() == 0) {
			mDownloadView.setEdit(edit);
		} else {
			mDownloadListView.setEdit(edit);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The player bar is active only between onStart and onStop, while the screen is visible.
		mPlayControlBar.onActive();
	}
	
	@Override
	protected void onStop() {
		mPlayControlBar.onDeactive();
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The menu key opens the same dropdown as the "more" button, but only when "more" is
			// showing and neither page is in edit mode.
			if (mHeadToolbar.hasShowMore() && !mDownloadListView.getAdapter().isEdit() && !mDownloadView.getAdapter().isEdit()) {
				mDownloadEnhancedMenuView.showAsDropDown(mHeadToolbar);
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first leaves edit mode, checking the pending page before the finished page, and
			// consumes the key. It only falls through to the default handling when no page is
			// editing.
			if (mDownloadListView.getAdapter().isEdit()) {
				mDownloadListView.setEdit(false);
				return true;
			} else if (mDownloadView.getAdapter().isEdit()) {
				mDownloadView.setEdit(false);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
