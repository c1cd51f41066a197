/*
 * Keeps chapter download tasks in three in-memory lists (waiting, downloading and failed) and
 * allows at most three downloads at a time. startDownloadTask saves the chapter's path, status and
 * sort weight, adds the task to the waiting list and attaches a DownloadListener.
 * checkAmmunitionClip moves waiting tasks into the downloading list and hands them to
 * DownloadFileService. The listener passes each event on to every registered observer. When a task
 * completes or is interrupted, the listener takes it out of the downloading list, refills the free
 * slots and updates the download notification. Tasks are matched by book id, chapter index and
 * quality.
 */
package com.torbedor.ting.modules.download;

import android.text.TextUtils;

import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.Chapter;
import com.torbedor.ting.base.data.model.DownloadTask;
import com.torbedor.ting.base.data.model.DownloadTask.OnDownloadListener;
import com.torbedor.ting.base.log.LogRoot;
import com.torbedor.ting.modules.BookDataService;
import com.torbedor.ting.modules.ChapterDataService;
import com.torbedor.ting.modules.config.PATH;
import com.torbedor.ting.modules.notification.NotificationDownload;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public class DownloadTaskService {
	/**
	 * Upper bound on mDownloadingTasks that checkAmmunitionClip checks before it promotes a
	 * waiting task.
	 */
	private final static int MAX_DOWNLOAD_COUNT = 3;
	/**
	 * The singleton is created eagerly, so every caller shares the same queues and observers.
	 */
	private static DownloadTaskService Instance = new DownloadTaskService();
	/**
	 * Each list is copy-on-write, so the for-each loops in getDownloadTask and the listener see a
	 * snapshot and do not fail if another thread changes the list while they iterate.
	 */
	private List<DownloadTask> mWaitingTasks = Collections.synchronizedList(new CopyOnWriteArrayList<DownloadTask>());
	private List<DownloadTask> mDownloadingTasks = Collections
			.synchronizedList(new CopyOnWriteArrayList<DownloadTask>());
	private List<DownloadTask> mFailTasks = Collections.synchronizedList(new CopyOnWriteArrayList<DownloadTask>());
	/**
	 * A set, so registering the same observer twice still delivers each event to it only once.
	 */
	private Set<OnDownloadListener> mDownloadStatusChangedObserver = new CopyOnWriteArraySet<OnDownloadListener>();

	private DownloadTaskService() {

	}

	public static DownloadTaskService getInstance() {
		return Instance;
	}

	public void registerDownloadStatusChangedObserver(OnDownloadListener callback) {
		mDownloadStatusChangedObserver.add(callback);
	}

	public void unregisterDownloadStatusChangedObserver(OnDownloadListener callback) {
		if (null == mDownloadStatusChangedObserver)
			return;
		mDownloadStatusChangedObserver.remove(callback);
	}

	/**
	 * Returns true on every path. Starting the transfer is left to checkAmmunitionClip; this
	 * method only queues the task or re-announces a task that is already queued.
	 */
	public synchronized boolean startDownloadTask(DownloadTask task) {

		LogRoot.debug("tr", "begin startDownloadTask chapterindex++" + task.getChapter().getChapterTitle());
		Book book = task.getBook();
		Chapter chapter = task.getChapter();

		// status 1: already downloaded
		if (chapter.getDownloadStatus() == 1)
			return true;

		// A failed task that is retried leaves the failed list, so the checks below queue it
		// again.
		if (mFailTasks.contains(task))
			mFailTasks.remove(task);

		// A task that is already active is not queued twice. Its stored instance's listener
		// re-sends onStart to the observers instead.
		if (mDownloadingTasks.contains(task)) {
			final DownloadTask mTask = getDownloadTask(task.getChapter());
			mTask.getOnDownloadListener().onStart(task);
			return true;
		}
		if (mWaitingTasks.contains(task)) {
			final DownloadTask mTask = getDownloadTask(task.getChapter());
			mTask.getOnDownloadListener().onPreparing(task);
			return true;
		}

		// Only chapters never downloaded (status 0) or without a stored path get a new path,
		// status 2 and the current time as sort weight. Each value is written as a column/value
		// pair, with string values quoted by quoteSqlString.
		if (chapter.getDownloadStatus() == 0 || TextUtils.isEmpty(chapter.getPath())) {
			chapter.setDownloadStatus(2);
			String path = PATH.getChapterPath(book, chapter);
			chapter.setPath(path);
			chapter.setDownloadSortWeight(System.currentTimeMillis());
			String[] path_field = new String[] { "t_path", quoteSqlString(chapter.getPath()) };
			String[] status_field = new String[] { "t_downloadStatus",
					chapter.getDownloadStatus() + "" };
			String[] weight_field = new String[] { "t_downloadSortWeight",
					chapter.getDownloadSortWeight() + "" };
			String[] url_field = new String[] { "t_url", quoteSqlString(chapter.getUrl()) };
			ChapterDataService.getInstance().updateFromDataBase(chapter, path_field, status_field, weight_field,
					url_field);
		}
		// The book is marked as downloading only the first time one of its chapters is queued.
		if (book.getDownloadStatus() == 0) {
			book.setDownloadStatus(2);
			String[] field = new String[] { "t_downloadStatus", book.getDownloadStatus() + "" };
			BookDataService.getInstance().updateFromDataBase(book, new String[][] { field });
		}
		// Each newly queued task gets its own DownloadListener, which later events from the
		// download go through. The onPreparing call here tells observers that the task is waiting.
		DownloadListener downloadListener = new DownloadListener();
		task.setOnDownloadListener(downloadListener);

		mWaitingTasks.add(task);
		downloadListener.onPreparing(task);
		return true;
	}

	/**
	 * Wraps the value in single quotes and doubles any quote inside it, so O'Neil becomes
	 * 'O''Neil'. A null value becomes 'null' through String.valueOf.
	 */
	private static String quoteSqlString(String value) {
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	/**
	 * A chapter that matches no queued task counts as already stopped.
	 */
	public synchronized boolean stopDownloadTask(Chapter chapter) {
		DownloadTask task = getDownloadTask(chapter);
		if (null == task)
			return true;
		return stopDownloadTask(task);
	}

	/**
	 * The task is removed from all three lists so that checkAmmunitionClip cannot promote it
	 * again. Observers hear onStop only when a listener was attached, which startDownloadTask
	 * does.
	 */
	public synchronized boolean stopDownloadTask(DownloadTask task) {
		task.setReference();
		mWaitingTasks.remove(task);
		mDownloadingTasks.remove(task);
		mFailTasks.remove(task);
		DownloadTask.OnDownloadListener dl = task.getOnDownloadListener();
		if (dl != null) {
			dl.onStop(task);
		}
		return true;
	}

	/**
	 * Searches downloading, then waiting, then failed, and returns the first task whose chapter
	 * matches on book id, index and quality. The argument's book id is dereferenced, so it must
	 * not be null.
	 */
	public DownloadTask getDownloadTask(Chapter chapter) {
		for (DownloadTask _task : mDownloadingTasks) {
			Chapter _chapter = _task.getChapter();
			if (null != _chapter
					&& (chapter.getBookId().equals(_chapter.getBookId()))
					&& chapter.getChapterIndex() == _chapter.getChapterIndex()
					&& chapter.getQuality() == _chapter.getQuality())
				return _task;
		}

		for (DownloadTask _task : mWaitingTasks) {
			Chapter _chapter = _task.getChapter();
			if (null != _chapter
					&& (chapter.getBookId().equals(_chapter.getBookId()))
					&& chapter.getChapterIndex() == _chapter.getChapterIndex()
					&& chapter.getQuality() == _chapter.getQuality())
				return _task;
		}

		for (DownloadTask _task : mFailTasks) {
			Chapter _chapter = _task.getChapter();
			if (null != _chapter
					&& (chapter.getBookId().equals(_chapter.getBookId()))
					&& chapter.getChapterIndex() == _chapter.getChapterIndex()
					&& chapter.getQuality() == _chapter.getQuality())
				return _task;
		}

		return null;
	}

	/**
	 * Swaps priorities. The first downloading task goes back to the end of the waiting list and is
	 * announced as preparing. The chapter's task then joins the downloading list and starts, so
	 * the number of active downloads stays the same when one was running.
	 */
	public synchronized boolean moveWaitingToDownload(Chapter chapter) {
		DownloadTask dTask = mDownloadingTasks.isEmpty() ? null : mDownloadingTasks.get(0);
		if (dTask != null) {
			mWaitingTasks.add(dTask);
			mDownloadingTasks.remove(dTask);
			dTask.setReference();
			OnDownloadListener dl = dTask.getOnDownloadListener();
			if (dl != null) {
				dl.onPreparing(dTask);
			}
		}
		DownloadTask task = getDownloadTask(chapter);
		mDownloadingTasks.add(task);
		mWaitingTasks.remove(task);
		DownloadFileService.getInstance().downloadFileAsync(task);
		return true;
	}

	/**
	 * Only the in-memory failed list is emptied; the chapters' database status is not touched
	 * here.
	 */
	public boolean clearFailTasks() {
		if (null == mFailTasks)
			return false;
		mFailTasks.clear();
		return true;
	}

	// 查出某一本下载任务
	public List<DownloadTask> quaryFromDownloadQueue(String bookId) {
		List<DownloadTask> quary = new ArrayList<DownloadTask>();
		// Downloading tasks come first, then waiting ones; failed tasks are left out. toArray
		// takes a snapshot, so the loops are unaffected by queue changes made meanwhile.
		Object[] tasks = mDownloadingTasks.toArray();
		for (int i = 0; i < tasks.length; ++i) {
			DownloadTask task = (DownloadTask) tasks[i];
			if (bookId.equals(task.getBook().getBookId()))
				quary.add(task);
		}

		tasks = mWaitingTasks.toArray();
		for (int i = 0; i < tasks.length; ++i) {
			DownloadTask task = (DownloadTask) tasks[i];
			if (bookId.equals(task.getBook().getBookId()))
				quary.add(task);
		}
		return quary;
	}

	// 查出所有未下载完成的任务
	public List<DownloadTask> quaryFromDownloadQueue() {
		List<DownloadTask> quary = new ArrayList<DownloadTask>();
		// Same order as the per-book query, downloading then waiting, without filtering by book.
		Object[] tasks = mDownloadingTasks.toArray();
		for (int i = 0; i < tasks.length; ++i) {
			DownloadTask task = (DownloadTask) tasks[i];
			quary.add(task);
		}

		tasks = mWaitingTasks.toArray();
		for (int i = 0; i < tasks.length; ++i) {
			DownloadTask task = (DownloadTask) tasks[i];
			quary.add(task);
		}
		return quary;
	}

	public List<DownloadTask> queryFromFailTasks() {
		List<DownloadTask> query = new ArrayList<DownloadTask>();
		// Returns a new list, so callers cannot change the failed queue through it.
		Object[] tasks = mFailTasks.toArray();
		for (int i = 0; i < tasks.length; ++i) {
			DownloadTask task = (DownloadTask) tasks[i];
			query.add(task);
		}
		return query;
	}

	/**
	 * Promotes the head of the waiting list and recurses until three downloads are active or no
	 * task waits. For example, with 1 downloading and 5 waiting, two tasks start and 3 remain
	 * waiting.
	 */
	public synchronized boolean checkAmmunitionClip() {
		if (mDownloadingTasks.size() < MAX_DOWNLOAD_COUNT && mWaitingTasks.size() > 0) {
			DownloadTask task = mWaitingTasks.get(0);
			mDownloadingTasks.add(task);
			mWaitingTasks.remove(task);
			DownloadFileService.getInstance().downloadFileAsync(task);
			checkAmmunitionClip();
		}
		return true;
	}

	/**
	 * Failed tasks are not counted, so zero here means nothing is left to download.
	 */
	public int getDownloadTaskCount() {
		return (mWaitingTasks.size() + mDownloadingTasks.size());
	}

	/**
	 * A negative database result leaves 0 and does not change the chapter. Values other than 0 and
	 * 1 are resolved against the in-memory lists: waiting gives 4, downloading gives 2, and
	 * anything else gives 3. For example, status 2 saved before a restart that emptied the lists
	 * reports 3.
	 */
	public int getDownloadStatus(Book book, Chapter chapter) {
		int downloadStatus = ChapterDataService.getInstance().queryDownloadStatus(
				book.getBookId(), chapter.getChapterIndex(), chapter.getQuality());
		// result: 0 none, 1 finished, 2 downloading, 3 failed, 4 waiting
		int chapterStatus = 0;
		if (downloadStatus >= 0) {
			chapter.setDownloadStatus(downloadStatus);
			if (downloadStatus == 0) {
				chapterStatus = 0;
			} else if (downloadStatus == 1) {
				chapterStatus = 1;
			} else {
				DownloadTask downloadTask = new DownloadTask(book, chapter);
				if (mWaitingTasks.contains(downloadTask))
					chapterStatus = 4;
				else if (mDownloadingTasks.contains(downloadTask))
					chapterStatus = 2;
				else
					chapterStatus = 3;
			}
		}
		return chapterStatus;
	}

	/**
	 * Attached to each task by startDownloadTask; it updates the database and queues, then passes
	 * the event to every observer.
	 */
	public final class DownloadListener implements OnDownloadListener {

		@Override
		public void onPreparing(DownloadTask task) {
			LogRoot.debug("tr", "DownloadListener onPreparing " + task.getChapter().getChapterTitle());
			for (OnDownloadListener listener : mDownloadStatusChangedObserver) {
				listener.onPreparing(task);
			}
		}

		@Override
		public void onPrepared(DownloadTask task, long totalLength) {
			LogRoot.debug("tr", "DownloadListener onPrepared");
			// The file size is saved before observers are told, so anything they read reflects it.
			ChapterDataService.getInstance().updateFromDatabaseForFileSize(task.getChapter());
			for (OnDownloadListener listener : mDownloadStatusChangedObserver) {
				listener.onPrepared(task, totalLength);
			}
		}

		@Override
		public void onStart(DownloadTask task) {

			LogRoot.debug("tr", "DownloadListener onStart---" + task.getChapter().getChapterTitle());

			for (OnDownloadListener listener : mDownloadStatusChangedObserver) {
				listener.onStart(task);
			}
		}

		@Override
		public void onProgressChanged(DownloadTask task, long downloadedSize, long totalLength) {

			// Integer percentage, for example 250 of 1000 bytes gives 25%.
			LogRoot.debug("tr", "DownloadListener onProgressChanged---" + task.getChapter().getChapterTitle() + "  "
					+ (100 * downloadedSize / totalLength) + "%");
			for (OnDownloadListener listener : mDownloadStatusChangedObserver) {
				listener.onProgressChanged(task, downloadedSize, totalLength);
			}

		}

		@Override
		public void onCompleted(DownloadTask task) {

			LogRoot.debug("tr", "DownloadListener onCompleted---" + task.getChapter().getChapterTitle());
			Chapter chapter = task.getChapter();
			// Marks the chapter as finished in the database. The book's sort weight is set only
			// once, while it is still 0.
			chapter.setDownloadStatus(1);
			ChapterDataService.getInstance().updateFromDatabaseForDownloadStatus(chapter);

			Book book = task.getBook();
			if (book.getDownloadSortWeight() == 0) {
				book.setDownloadSortWeight(System.currentTimeMillis());
				String[] field = new String[] { "t_downloadSortWeight",
						book.getDownloadSortWeight() + "" };
				BookDataService.getInstance().updateFromDataBase(book, new String[][] { field });
			}

			// Freeing the slot before checkAmmunitionClip lets the next waiting task start.
			// Counting after the refill means the notification includes the tasks just promoted.
			mDownloadingTasks.remove(task);

			for (OnDownloadListener listener : mDownloadStatusChangedObserver) {
				listener.onCompleted(task);
			}

			checkAmmunitionClip();

			// With nothing left, the all-downloaded notice is shown, with the failed count when
			// there is one; otherwise the number of remaining tasks is shown.
			if (getDownloadTaskCount() == 0) {
				if (mFailTasks.size() == 0) {
					NotificationDownload.getInstance().showAllDownloadedNotification();
				} else {
					NotificationDownload.getInstance().showAllDownloadedNotification(mFailTasks.size());
				}
			} else {
				NotificationDownload.getInstance().updateDownloadNotification(getDownloadTaskCount());
			}

		}

		@Override
		public void onInterrupted(DownloadTask task, Exception ex) {
			// The failed list holds each task only once. Removing the task from the downloading
			// list frees its slot for the refill below.
			if (!mFailTasks.contains(task)) {
				mFailTasks.add(task);
			}
			mDownloadingTasks.remove(task);
			LogRoot.debug("tr", "DownloadListener onInterrupted ---" + task.getChapter().getChapterTitle() + "   "
					+ ex.toString());
			for (OnDownloadListener listener : mDownloadStatusChangedObserver) {
				listener.onInterrupted(task, ex);
			}

			checkAmmunitionClip();

			if (getDownloadTaskCount() == 0) {
				int size = mFailTasks.size();
				if (size == 0) {
					NotificationDownload.getInstance().showAllDownloadedNotification();
				} else {
					NotificationDownload.getInstance().showAllDownloadedNotification(size);
				}
			} else {
				NotificationDownload.getInstance().updateDownloadNotification(getDownloadTaskCount());
			}

		}

		@Override
		public void onStop(DownloadTask task) {

			LogRoot.debug("tr", "DownloadListener onStop---" + task.getChapter().getChapterTitle());

			for (OnDownloadListener listener : mDownloadStatusChangedObserver) {
				listener.onStop(task);
			}

		}

	}

}
