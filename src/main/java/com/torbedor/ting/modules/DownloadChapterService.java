/*
 * Checks that downloading is possible (network, free storage, a usable download directory), then
 * queues chapters as DownloadTask objects in DownloadTaskService and refreshes the downloading
 * notification. It calls checkAmmunitionClip and tells registered listeners through onLoadCompled.
 * Stop methods remove tasks from the same queue, drop the notification once no task remains, and
 * the batch variants fire onStop. Batch starts show a progress dialog and poll AppModule.isCancel
 * between items. A shared instance holds a copy-on-write listener set, so listeners can come and
 * go while callbacks are being delivered.
 */
package com.torbedor.ting.modules;

import android.view.View;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.InternetStateMgr;
import com.torbedor.ting.base.TingFilesToolkit;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.Chapter;
import com.torbedor.ting.base.data.model.DownloadTask;
import com.torbedor.ting.base.data.model.Quality;
import com.torbedor.ting.modules.download.DownloadListItemData;
import com.torbedor.ting.modules.download.DownloadTaskService;
import com.torbedor.ting.modules.notification.NotificationDownload;
import com.torbedor.ting.modules.setting.PlayerBehavior;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 下载任务处理相关服务接口类<br>
 * 处理下载任务(新增、开始、暂停、完成)、相应的通知、流量保护提示框、下载完成的统计和监听<br>
 * 
 */
public class DownloadChapterService {
	/**
	 * Created eagerly and returned by getInstance; the constructor is public, so another instance
	 * would have its own separate listener set.
	 */
	private static DownloadChapterService mInstance = new DownloadChapterService();
	/**
	 * CopyOnWriteArraySet ignores a duplicate registration of the same listener, and its iterators
	 * work on a snapshot, so a listener that unregisters itself inside a callback does not disturb
	 * the notify loops.
	 */
	private Set<OnDownloadChapterServiceListener> mDownloadServiceObserver;
	
	/**
	 * Callbacks run on whichever thread called the start or stop method; onLoadCompled follows
	 * queuing, onStop follows the batch stop methods.
	 */
	public interface OnDownloadChapterServiceListener {
		public void onLoadCompled();
		public void onStop();
	}

	public DownloadChapterService() {
		mDownloadServiceObserver = new CopyOnWriteArraySet<OnDownloadChapterServiceListener>();
	}

	public static DownloadChapterService getInstance() {
		return mInstance;
	}
	
	public void registerDownloadServiceObserver(OnDownloadChapterServiceListener callback) {
		mDownloadServiceObserver.add(callback);
	}
	
	public void unregisterDownloadServiceObserver(OnDownloadChapterServiceListener callback) {
		if(mDownloadServiceObserver != null) {
			mDownloadServiceObserver.remove(callback);
		}
	}
	
	/**
	 * 开始一个新的下载任务，系统会生成一个DownloadTask，并且放入队列等待下载<br>
	 * 注意:如果成功开启将会调用 {@link #notifyLoadCompleted()}<br>
	 * @param book 书籍
	 * @param chapter 要下载的音频
	 */
	public synchronized void startDownloadTask(Book book, Chapter chapter) {
		// canStart shows its own toast when it fails, so this method just returns with nothing
		// queued and no listener called.
		if(!canStart())
			return;
		DownloadTaskService downloadTaskService = DownloadTaskService.getInstance();
		downloadTaskService.clearFailTasks();
		DownloadTask downloadTask = new DownloadTask(book, chapter);
		
		downloadTaskService.startDownloadTask(downloadTask);
		
		// The notification is shown with the current count even when it is 0, unlike
		// loadDwonloadTaskCompleted, which skips it at 0.
		NotificationDownload.getInstance().showDownloadingNotification(downloadTaskService.getDownloadTaskCount(), true);
		DownloadTaskService.getInstance().checkAmmunitionClip();
		notifyLoadCompleted();
		

	}
	
	/**
	 * The runnable only ever runs on the download thread; with traffic protection on and a mobile
	 * connection present, it runs only when the message box's click listener fires, otherwise at
	 * once.
	 */
	public void startDownloadTaskWithTrafficProtectionAsync(final Runnable runnable)
	{
		InternetStateMgr inStateMgr = InternetStateMgr.getInstance(AppModule.getAppContext());
		if(PlayerBehavior.isTrafficProtectionEnable()
				&& inStateMgr.hasMobile())
		{
			AppModule.showMessageBox("流量保护", "流量保护已开启，确定在非Wi-Fi下进行下载？", new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					ThreadService.runOnDownloadThread(runnable);
				}
			});
		}
		else
		{
			ThreadService.runOnDownloadThread(runnable);
		}
	
	}

	
	/**
	 * 将某个等待中的下载任务放置到下载队列
	 * @param book
	 * @param chapter
	 */
	public void moveWaitingToDownload(Book book, Chapter chapter) {
		DownloadTaskService.getInstance().moveWaitingToDownload(chapter);
	}
	
	/**
	 * 根据音频集开始下载<br>
	 * 开始的下载任务会先进入等待队列，等待下载线程进行下载<br>
	 * 完成时会调用 {@link #notifyLoadCompleted()}
	 * 
	 * @param book 
	 * @param chapters
	 */
	public void startDownloadTasks(Book book, List<Chapter> chapters) {
		// An empty list returns before the progress dialog is shown, so nothing has to be hidden.
		if (!canStart() || chapters.size() == 0)
			return;

		AppModule.showProgressDialog("");
		final int count = chapters.size();
		DownloadTaskService downloadTaskService = DownloadTaskService.getInstance();
		downloadTaskService.clearFailTasks();
		
		for (int i = 0; i < count; i++) {
			Chapter chapter = chapters.get(i);
			// Cancelling stops further queuing, but tasks already queued stay and the completion
			// steps below still run.
			if (AppModule.isCancel())
				break;
			// Progress text counts from 1, e.g. the third of ten chapters shows "3/10".
			AppModule.notifyProgressText((i + 1) + "/" + count);
			
			/*需进行音质处理：
			检查同一音频另一音质的记录，
			若另一音质为音质1且已下载，则跳过；
			否则若另一音质有下载记录，则删除该记录*/
			if (book.getMaxQuality() == Quality.H) {
				int quality = Quality.H;
				if (chapter.getQuality() == Quality.H) {
					quality = Quality.S;
				}
				
					Chapter chapterHasUpgradeQuality = ChapterDataService.getInstance().queryFromDatabase(book, chapter.getChapterIndex(), quality);
					if (chapterHasUpgradeQuality.getQuality() == Quality.H
							&& chapterHasUpgradeQuality.getDownloadStatus() == 1)
					{
						continue;
					}
					
					if(chapterHasUpgradeQuality.getDownloadStatus() != 0)
					{
						ChapterDataService.getInstance().deleteOnlineChapter(book, chapterHasUpgradeQuality);
					}
	 
			}
			
		
					
			DownloadTask downloadTask = new DownloadTask(book, chapter);
			downloadTaskService.startDownloadTask(downloadTask);
		}
		
		// Hides the progress dialog, refreshes the notification and calls checkAmmunitionClip
		// before listeners hear of the new tasks.
		loadDwonloadTaskCompleted();
		notifyLoadCompleted();
	}
	
	/**
	 * 将选中的剧集加入下载队列<br>
	 * 不判断音质
	 * 
	 * @param downloads 下载剧集列表
	 */
	public void startDownloadTasks(List<DownloadListItemData> downloads) {
		// The empty check runs before canStart, so an empty selection gets its own toast without
		// any network or storage check.
		if (downloads.size() == 0) {
			AppModule.showToast("没有下载任务");
			return;
		}
		if (!canStart())
			return;

		AppModule.showProgressDialog("开启中...");
		DownloadTaskService downloadTaskService = DownloadTaskService.getInstance();
		downloadTaskService.clearFailTasks();
			
		for (DownloadListItemData downloadListItemData : downloads) {
			// On cancel the dialog is hidden and the notification refreshed, but listeners are not
			// called, unlike the normal end of the loop.
			if (AppModule.isCancel()) {
				loadDwonloadTaskCompleted();
				return;
			}
			DownloadTask downloadTask = new DownloadTask(
					downloadListItemData.getBook(), downloadListItemData.getDownloadChapter());

			downloadTaskService.startDownloadTask(downloadTask);
		}
		loadDwonloadTaskCompleted();
		notifyLoadCompleted();
	}

	/**
	 * Re-queues every task in the fail list as it stands, without canStart, a progress dialog or
	 * clearFailTasks.
	 */
	public void startFailDownloadTasks() {
		DownloadTaskService downloadTaskService = DownloadTaskService
				.getInstance();
		List<DownloadTask> failTasks = downloadTaskService
				.queryFromFailTasks();
		for (DownloadTask downloadTask : failTasks) {
			downloadTaskService.startDownloadTask(downloadTask);
		}
		loadDwonloadTaskCompleted();
		notifyLoadCompleted();
	}

	/**
	 * 下载任务加入队列后调用（与触发方法放在同一线程）<br>
	 */
	private void loadDwonloadTaskCompleted() {
		DownloadTaskService downloadTaskService = DownloadTaskService
				.getInstance();
		
		// Hides the dialog opened by the batch start methods.
		AppModule.hideIndicator();

		// 显示下载通知
		int count = DownloadTaskService.getInstance().getDownloadTaskCount();
		if (count != 0) {
			NotificationDownload.getInstance().showDownloadingNotification(
					count, true);
		}
		downloadTaskService.checkAmmunitionClip();
	}

	/**
	 * 停止一个下载任务，若下载完成则是删除<br>
	 * 停止下载后会调用 {@link #cancelNotify()}
	 * 
	 * @param book
	 * @param chapter
	 */
	public synchronized void stopDownloadTask(Book book, Chapter chapter) {
		// A null book or chapter is ignored; the batch stop methods have no such guard.
		if(chapter==null || book == null)
			return;
		
		DownloadTaskService downloadTaskService = DownloadTaskService
				.getInstance();
		downloadTaskService.stopDownloadTask(chapter);
		downloadTaskService.checkAmmunitionClip();
		// Only the notification is updated here; listeners get no onStop from a single stop.
		cancelNotify();
	}

	/**
	 * 停止下载音频集内的任务，若下载完成则是删除<br>
	 * 会更新下载通知，然后通知观察者已停止
	 * 
	 * @param book
	 * @param chapters
	 */
	public void stopDownloadTasks(Book book, List<Chapter> chapters) {
		for (Chapter chapter : chapters) {
			// Checked between chapters; chapters already stopped stay stopped and the cleanup
			// below still runs.
			if (AppModule.isCancel())
				break;
			DownloadTaskService downloadTaskService = DownloadTaskService
					.getInstance();
			downloadTaskService.stopDownloadTask(chapter);
		}
		DownloadTaskService.getInstance().checkAmmunitionClip();
		cancelNotify();
		notifyStop();
	}

	/**
	 * 停止下载书籍内的全部任务，若下载完成则是删除<br>
	 * 会更新下载通知，然后通知观察者已停止
	 * 
	 * @param book
	 */
	public void stopDownloadTasks(Book book) {
		// Collects only the queued tasks whose book id matches this book.
		List<DownloadTask> tasks = DownloadTaskService.getInstance()
				.quaryFromDownloadQueue(book.getBookId());
		for (DownloadTask downloadTask : tasks) {
			DownloadTaskService.getInstance().stopDownloadTask(downloadTask);
		}
		DownloadTaskService.getInstance().checkAmmunitionClip();
		cancelNotify();
		notifyStop();
	}

	/**
	 * 停止全部下载任务
	 */
	public void stopAllDownloadTasks(boolean isMessageTipsed) {
		List<DownloadTask> tasks = DownloadTaskService.getInstance().quaryFromDownloadQueue();
		// With an empty queue nothing else happens; the toast appears only when isMessageTipsed is
		// true, and listeners are not called.
		if(tasks.size() == 0) {
			if(isMessageTipsed)				
				AppModule.showToast("没有进行中的下载任务");
			return;
		}
		for (DownloadTask downloadTask : tasks) {
			DownloadTaskService.getInstance().stopDownloadTask(downloadTask);
		}
		
		// Unlike the other stop methods, checkAmmunitionClip is not called after stopping
		// everything.
		cancelNotify();
		notifyStop();
	}

	/**
	 * 是否满足下载条件<br>
	 * 1、网络正常<br>
	 * 2、存储空间充足<br>
	 * 3、SD卡存在且路径可用<br>
	 * 不满足会提示
	 * 
	 * @return boolean
	 */
	private boolean canStart() {	
		InternetStateMgr inStateMgr = InternetStateMgr
				.getInstance(AppModule.getContext());
		// Checks run in order and stop at the first failure with its own toast: network, then free
		// space, then the download directory.
		if (!inStateMgr.hasInternet()) {
			AppModule.showToast("网络异常");
			return false;
		} else if (!TingFilesToolkit.hasStorageSpaceFree()) {
			AppModule.showToast("存储空间不足");
			return false;
		} else {
			File file = new File(PlayerBehavior.getDownloadDir());
			if (!file.exists()) {
				// mkdir creates only the last path element, so a missing parent directory makes
				// this fail and report the SD card.
				if (!file.mkdir()) {
					AppModule.showToast("请检查sd卡是否可用");
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 下载加载完后的通知<br>
	 * 通知观察者刷新或释放等
	 */
	private void notifyLoadCompleted() {
			Iterator<OnDownloadChapterServiceListener> iteratorDownloadService = mDownloadServiceObserver
					.iterator();
			while (iteratorDownloadService.hasNext()) {
				OnDownloadChapterServiceListener callback = iteratorDownloadService.next();
				callback.onLoadCompled();
			}

	}

	private void notifyStop() {
		Iterator<OnDownloadChapterServiceListener> iteratorDownloadService = mDownloadServiceObserver
				.iterator();
		while (iteratorDownloadService.hasNext()) {
			OnDownloadChapterServiceListener callback = iteratorDownloadService.next();
			callback.onStop();
		}

	}
	
	

	/**
	 * 停止下载音频后更新通知，
	 */
	private void cancelNotify() {
		// While tasks remain the notification is left as it is.
		int count = DownloadTaskService.getInstance().getDownloadTaskCount();
		if (count == 0) {
			NotificationDownload.getInstance().cancelNotification();
		}
	}
}
