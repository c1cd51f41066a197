/*
 * Keeps the bookshelf's book table through a GenericDataTable built from the book schema, behind a
 * single instance created when the class loads. Online books are added by fetching their detail
 * and all chapters through MediaDataFetcher, and the chapters are stored through
 * ChapterDataService before the book row. Local and preset books are written directly. Deletions
 * cascade to playback, downloads, chapter files and chapter rows. Registered callbacks hear when
 * inserts begin and end, when books are removed, and when order or data changes. The last played
 * book is kept separately as JSON in shared preferences and resolved back to a table row by book
 * id.
 */
package com.torbedor.ting.modules;

import com.torbedor.ting.base.Action;
import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.SPHelper;
import com.torbedor.ting.base.TingFilesToolkit;
import com.torbedor.ting.base.Tuple;
import com.torbedor.ting.base.data.DataBaseSchema;
import com.torbedor.ting.base.data.GenericDataTable;
import com.torbedor.ting.base.data.autosql.OrderSegment;
import com.torbedor.ting.base.data.autosql.WhereSegment;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.Chapter;
import com.torbedor.ting.base.data.model.schema.Schemas;
import com.torbedor.ting.base.log.LogRoot;
import com.torbedor.ting.modules.download.DownloadTaskService;
import com.torbedor.ting.modules.fetchers.MediaDataFetcher;
import com.torbedor.ting.modules.fetchers.Result;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

public class BookDataService {

	/**
	 * Built during class loading, so the table is opened with whatever AppModule.getAppContext
	 * returns at that moment.
	 */
	private static BookDataService Instance = new BookDataService();

	private DataBaseSchema schema;
	private GenericDataTable<Book> dataTable;
	/**
	 * A copy-on-write set lets callbacks register or unregister while a notify loop is iterating,
	 * and adding the same callback twice keeps one entry.
	 */
	private Set<ITingBookDataChangedCallback> mITingBookDataChangedCallbacks;

	private BookDataService() {
		mITingBookDataChangedCallbacks = new CopyOnWriteArraySet<ITingBookDataChangedCallback>();
		schema = Schemas.getBookSchema();
		dataTable = new GenericDataTable<Book>(AppModule.getAppContext(), schema, false);
	}

	public static BookDataService getInstance() {
		return Instance;
	}

	/**
	 * 添加数据变化监听器
	 * 
	 * @param callback
	 *            数据变化监听器
	 */
	public void registerBookDataChangedObserver(ITingBookDataChangedCallback callback) {
		mITingBookDataChangedCallbacks.add(callback);
	}

	/**
	 * 注销数据变化监听器
	 * 
	 * @param callback
	 *            数据变化监听器
	 */
	public void unregisterBookDataChangedObserver(ITingBookDataChangedCallback callback) {
		if (callback != null) {
			mITingBookDataChangedCallbacks.remove(callback);
		}
	}

	public void insertAsync(final String bookId, final boolean isPrompt) {
		this.insertAsync(bookId, isPrompt, null);
	}

	/**
	 * Runs on the download thread. A book already in the table is not refetched: its shelf sort
	 * weight becomes the current time, which moves it to the front of queries ordered by
	 * t_shelfSortWeight descending, and listeners get an order change. Otherwise the full network
	 * insert runs; onComplete is called only on this path, with whether insert returned a book.
	 */
	public void insertAsync(final String bookId, final boolean isPrompt, final Action<Boolean> onComplete) {
		ThreadService.runOnDownloadThread(new Runnable() {

			@Override
			public void run() {
				Book book = BookDataService.this.queryFromDatabase(bookId);
				if (book != null) {
					String[] pair = { "t_shelfSortWeight", System.currentTimeMillis() + "" };
					BookDataService.this.updateFromDataBase(book, pair);
					BookDataService.this.notifyOrderChenged();
					if (isPrompt) {
						AppModule.showToast("已加入");
					}
				} else {
					Boolean success = false;
					if (BookDataService.this.insert(bookId) != null) {
						AppModule.showToast("添加成功");
						success = true;
					} else {
						AppModule.showToast("添加书架失败");
					}
					if (onComplete != null) {
						onComplete.execute(success);
					}
				}

			}
		});
	}

	/**
	 * Makes blocking network calls; insertAsync runs it on the download thread. It fetches the
	 * detail, then chapters from index 0 to maxChapterCount-1 (a count of 50 requests 0..49), and
	 * checks the cancel flag after each fetch. The book is written only if all chapters were
	 * stored. Returns the stored book, or null on a non-zero result code, cancellation, a null
	 * body, a chapter failure or any exception. The indicator is hidden and listeners notified in
	 * every case.
	 */
	public synchronized Book insert(String bookId) {
		Book book = null;
		AppModule.showProgressDialog("正在加入书架");
		this.notifyBeginInsert();
		Result<Book> result = null;
		try {
			result = MediaDataFetcher.getInstance().fetchBookDetail(bookId, false);
			if (result.code != 0) {
				AppModule.showToast(result.msg);
				return null;
			}
			book = result.body;
			if (AppModule.isCancel()) {
				book = null;
				return null;
			}

			if (null == book) {
				return book;
			}

			int beginIndex = 0;
			int endIndex = book.getMaxChapterCount() - 1;

			Result<List<Chapter>> resultChapters = null;
			resultChapters = MediaDataFetcher.getInstance().fetchChapters(bookId, beginIndex, endIndex, false, false);

			if (AppModule.isCancel()) {
				book = null;
				return null;
			}

			if (resultChapters.code == 0) {
				boolean isSuccess = insertChaptersIntoBook(resultChapters.body, bookId);
				if (isSuccess) {
					book.setFrom(Book.BookFrom.ONLINE);
					book.setShelfSortWeightIfNotSet(System.currentTimeMillis());
					book.setCreateTime(System.currentTimeMillis());
					this.dataTable.insertOrUpdate(book);
				} else {
					book = null;
				}
			} else {
				AppModule.showToast(resultChapters.msg);
				book = null;
			}
		} catch (Exception ex) {
			LogRoot.error("tr", ex);
			book = null;
		} finally {
			AppModule.hideIndicator();
			// Listeners receive null here when the insert did not complete.
			this.notifyEndInsert(book);
		}
		return book;
	}

	/**
	 * Stores the given chapters unconditionally, then writes the book only if no row has its book
	 * id; it does no network work and doesn't set the book's source. Exceptions propagate, but
	 * listeners still get onEndInsert with the book.
	 */
	public synchronized void insert(Book book, List<Chapter> chapters) {
		notifyBeginInsert();
		try {
			// 保存章节
			ChapterDataService.getInstance().batchInsertOrUpdate(chapters);
			// 不存在才数据库写入
			if (!exist(book.getBookId())) {
				book.setCreateTime(System.currentTimeMillis());
				dataTable.insertOrUpdate(book);
			}
		} finally {
			notifyEndInsert(book);
		}
	}

	/**
	 * 插入，添加到书架中
	 * 
	 * @param book
	 *            书籍
	 * @return 添加状态 true成功, false失败
	 */
	public synchronized boolean insert(Book book) {
		Book newBook = this.insert(book.getBookId());
		boolean insertStatus = false;
		if (newBook != null) {
			// Copies the table id from the stored row onto the caller's object, so deletes, which
			// match the tid field against getId, reach that row.
			book.setId(newBook.getId());
			insertStatus = true;
		} else {
			AppModule.showToast("添加书架失败");
			insertStatus = false;
		}
		return insertStatus;
	}

	/**
	 * 导入本地书籍时插入
	 * 
	 * @param result
	 *            书籍与章节
	 * @return true成功，false失败
	 */
	public synchronized boolean insertFromLocal(Tuple<Book, List<Chapter>> result) {
		Book book = result.getArg1();
		boolean insertStatus = false;
		try {
			// Only the book in the tuple is written; its chapter list is not stored here. An
			// existing book id returns false without any notification.
			if (!exist(book.getBookId())) {
				this.notifyBeginInsert();
				book.setFrom(Book.BookFrom.LOCATION);
				book.setShelfSortWeightIfNotSet(System.currentTimeMillis());
				book.setCreateTime(System.currentTimeMillis());
				this.dataTable.insertOrUpdate(book);
				this.notifyEndInsert(book);
				insertStatus = true;
			}
		} finally {
		}

		return insertStatus;

	}

	/**
	 * 章节插入数据库
	 * 
	 * @param chapters
	 *            章节集合
	 * @param bookId
	 * @return true成功，false失败
	 */

	private synchronized boolean insertChaptersIntoBook(List<Chapter> chapters, String bookId) {
		// A null list counts as failure, while an empty list still goes to the batch call; each
		// chapter is stamped with the book id so it is linked to this book.
		if (chapters == null) {
			return false;
		}
		for (Chapter chapter : chapters) {
			chapter.setBookId(bookId);
		}

		boolean isSuccess = ChapterDataService.getInstance().batchInsertOrUpdate(chapters);
		return isSuccess;
	}

	/**
	 * 修改presetMode
	 * 
	 * @param book
	 * @return true成功false失败
	 */
	public synchronized boolean updateFromDataBaseForPresetMode(Book book) {
		boolean updateStatus = false;
		try {
			this.dataTable.updateField(book, "t_presetMode", book.getPresetMode());
			updateStatus = true;
		} catch (Exception e) {

		}
		return updateStatus;
	}

	/**
	 * 数据更新
	 * 
	 * @param book
	 * @param pairs
	 *            字段对
	 * @return true成功false失败
	 */
	public synchronized boolean updateFromDataBase(Book book, String[]... pairs) {
		boolean updateStatus = false;
		try {
			// Any exception from the table is swallowed and reported only as false.
			this.dataTable.updateField(book, pairs);
			updateStatus = true;
		} catch (Exception e) {

		}
		return updateStatus;
	}

	/**
	 * 修改订阅状态
	 * 
	 * @param book
	 */
	public synchronized void updateFromDatabaseForUpdateRegisterStatus(Book book) {
		// Unlike the neighbouring update methods, this one lets exceptions from the table
		// propagate.
		this.dataTable.updateField(book, "t_updateNotifyMode", book.getUpdateNotifyMode() + "");
	}

	/**
	 * 修改Download状态
	 * 
	 * @param book
	 * @return true成功false失败
	 */
	public synchronized boolean updateFromDatabaseForDownloadStatus(Book book) {
		boolean updateStatus = false;
		try {
			this.dataTable.updateField(book, "t_downloadStatus", book.getDownloadStatus() + "");
			updateStatus = true;
		} catch (Exception ex) {
		}
		return updateStatus;
	}

	/**
	 * 修改播放信息：最后播放的章节ID、最后播放的时间、书架排序权重
	 * 
	 * @param book
	 * @return true成功false失败
	 */
	public synchronized boolean updateFromDatabaseForPlayData(Book book) {
		boolean updateStaus = true;
		try {
			String[] lastPlayChapterIdPair = { "t_lastPlayChapterId", book.getLastPlayChapterId() + "" };

			String[] lastPlayTimePair = { "t_lastListenTime", book.getLastListenTime() + "" };

			String[] shelfSortWeightPair = { "t_shelfSortWeight", book.getShelfSortWeight() + "" };
			// All three play fields are written in one updateField call using the values already
			// on the in-memory book, so the caller sets them first.
			String[][] pair = { lastPlayChapterIdPair, lastPlayTimePair, shelfSortWeightPair };
			this.dataTable.updateField(book, pair);
		} catch (Exception ex) {
			updateStaus = false;
		}
		return updateStaus;
	}

	/**
	 * 更新serial数据
	 * 
	 * @param book
	 */
	public synchronized void updateFromDatabaseForSerialAsync(final Book book) {
		// 拉serial
		ThreadService.runOnAnyThread(new Runnable() {

			@Override
			public void run() {
				// Runs on a worker thread; t_serial is written only when the freshly fetched
				// serial differs from the one on the given book, and a write failure is ignored.
				Result<Book> currentResult = MediaDataFetcher.getInstance().fetchBookDetail(book.getBookId(), false);
				if (currentResult.code != 0) {
					AppModule.showToast(currentResult.msg);
					return;
				}
				if (currentResult.body != null && currentResult.body.getSerial() != book.getSerial()) {
					try {
						BookDataService.this.dataTable.updateField(book, "t_serial", currentResult.body.getSerial() + "");
					} catch (Exception e) {
					}
				}
			}
		});
	}

	/**
	 * 删除 数据 同时删除整个文件夹
	 * 
	 * @param book
	 */
	public void deleteFromDatabaseAndFileStorage(Book book) {
		// Order matters: playback stops and the last-played record is cleared first, and downloads
		// stop before the chapter files and book directory are deleted. Chapter rows are listed
		// before they are deleted so their files can still be found. The book row goes by table
		// id, then listeners get onRemove.
		MediaService.getInstance().stop(book);
		if (book.equals(MediaService.getInstance().getLastPlayBook())) {
			BookDataService.getInstance().saveLastPlayBook(null);
			MediaService.getInstance().clearPlayTask();
		}

		DownloadChapterService.getInstance().stopDownloadTasks(book);
		List<Chapter> chapters = ChapterDataService.getInstance().queryFromDatabase(book.getBookId());
		TingFilesToolkit.deleteChapters(chapters);
		TingFilesToolkit.clearBookDir(book);
		ChapterDataService.getInstance().deleteFromDatabase(book);

		dataTable.delete(WhereSegment.equals(schema.getTidFieldName(), book.getId()));

		notifyRemove(book);
	}

	/**
	 * 本地中书籍删除
	 * 
	 * @param book
	 */
	public void deleteLocalBook(Book book) {
		// Same cleanup as deleteFromDatabaseAndFileStorage but without stopping downloads or
		// deleting any files on storage.
		MediaService.getInstance().stop(book);
		if (book.equals(MediaService.getInstance().getLastPlayBook())) {
			BookDataService.getInstance().saveLastPlayBook(null);
			MediaService.getInstance().clearPlayTask();
		}
		ChapterDataService.getInstance().deleteFromDatabase(book);
		dataTable.delete(WhereSegment.equals(schema.getTidFieldName(), book.getId()));
		notifyRemove(book);
	}

	/**
	 * 把book从下载管理中删除
	 * 
	 * @param book
	 */
	public void deleteFromDownloadManager(Book book) {
		// Keeps the book on the shelf. Each chapter returned by queryFromDatabaseWithoutUnDownload
		// is removed through ChapterDataService. Both download fields are then reset to zero in
		// memory and in one table update, which drops the book from
		// queryFromDatabaseWithoutUnDownload for books. No listeners are notified.
		DownloadChapterService.getInstance().stopDownloadTasks(book);
		List<Chapter> chapters = ChapterDataService.getInstance().queryFromDatabaseWithoutUnDownload(book.getBookId());
		for (Chapter chapter : chapters) {
			ChapterDataService.getInstance().deleteOnlineChapterAndClearBookDir(book, chapter);
		}

		book.setDownloadStatus(0);
		book.setDownloadSortWeight(0L);
		String[] pairDownloadStatus = { "t_downloadStatus", book.getDownloadStatus() + "" };
		String[] downloadSortWeightPair = { "t_downloadSortWeight", book.getDownloadSortWeight() + "" };
		updateFromDataBase(book, pairDownloadStatus, downloadSortWeightPair);
	}

	/* 数据查询 */

	public List<Book> queryFromDatabase() {
		return this.dataTable.where(WhereSegment.empty(), OrderSegment.desc("t_shelfSortWeight"));
	}

	/**
	 * 查询离线的书
	 * 
	 * @return
	 */
	public List<Book> queryLocalBooksFromDatabase() {
		return this.dataTable.where(WhereSegment.equals("t_from", 0L), OrderSegment.empty());
	}

	/**
	 * 查询在线的书
	 * 
	 * @return
	 */
	public List<Book> queryOnlineBooksFromDatabase() {
		return this.dataTable.where(WhereSegment.equals("t_from", 1L),
				OrderSegment.desc("t_shelfSortWeight"));
	}

	/**
	 * 查询在线的书(排除预置书)
	 * 
	 * @return
	 */
	public List<Book> queryOnlineBooksFromDatabaseWithoutPresetBook() {
		return this.dataTable.where(WhereSegment.equals("t_from", 1L)
				.and(WhereSegment.equals("t_presetMode", 0L)), OrderSegment.desc("t_shelfSortWeight"));
	}

	/**
	 * 查询状态不是完本的在线的书(排除预置书)
	 * 
	 * @return
	 */
	public List<Book> queryOnlineNoFinishedBooksFromDatabaseWithoutPresetBook() {
		return this.dataTable.where(WhereSegment.equals("t_from", 1L)
				.and(WhereSegment.equals("t_presetMode", 0L)).and(WhereSegment.notEquals("t_serial", 100L)),
				OrderSegment.desc("t_shelfSortWeight"));
	}

	public Book queryFromDatabase(String bookId) {
		Book book = null;
		// Returns the first match or null; if several rows share the book id, which comes first is
		// not fixed since no order is given.
		List<Book> books = dataTable.where(WhereSegment.equals("t_bookId", bookId), OrderSegment.empty());
		if (books.size() != 0)
			book = books.get(0);
		return book;
	}

	/**
	 * 通过表Id查找
	 * 
	 * @param tid
	 *            表Id
	 * @return 以此表ID为查询条件的唯一的book
	 */
	public Book queryFromDatabaseByTid(String tid) {
		Book book = null;
		List<Book> books = dataTable.where(WhereSegment.equals("_id", tid), OrderSegment.empty());
		if (books.size() != 0)
			book = books.get(0);
		return book;
	}

	public List<Book> queryFromDatabaseWithoutUnDownload() {
		List<Book> books = dataTable.where(WhereSegment.notEquals("t_downloadStatus", 0L),
				OrderSegment.desc("t_downloadSortWeight"));
		return books;
	}

	/* last Play data */
	/**
	 * 获取最后播放的book（从数据库中按bookId查询）
	 * 
	 * @return
	 */
	public Book queryLastPlayBookFromStorage() {
		Book book = null;
		try {
			// A missing key returns null at once; a JSON value lacking "from" throws JSONException
			// and also yields null.
			String value = SPHelper.getInstance().getString("last_play_book", null);
			if (value == null)
				return null;

			JSONObject json = new JSONObject(value);
			book = new Book();
			book.setBookId(json.optString("bookId", ""));
			book.setTitle(json.optString("title", ""));
			book.setCoverUrl(json.optString("coverUrl", null));
			book.setFrom(json.getInt("from"));

			// Only the parsed book id is used from here on: the result is the current table row
			// for that id, or null if the book is no longer on the shelf.
			book = getInstance().queryFromDatabase(book.getBookId());

		} catch (JSONException e) {
			e.printStackTrace();
			book = null;
		}

		return book;
	}

	/**
	 * 保存book到最后播放的书
	 * 
	 * @param book
	 * @return
	 */
	public boolean saveLastPlayBook(Book book) {
		// null removes the stored key and counts as success, which is how the delete methods clear
		// the last-played record.
		if (null == book) {
			SPHelper.getInstance().remove("last_play_book");
			return true;
		}
		JSONObject json = book.toJsonObject();
		if (null == json)
			return false;

		String value = json.toString();
		if (value == null)
			return false;

		SPHelper.getInstance().setString("last_play_book", value);
		return true;
	}

	/**
	 * 判断是否存在，根据bookId判断
	 * 
	 * @param bookId
	 *            书籍id
	 * @return 判断书是否存在，true存在，false不存在
	 */
	public boolean exist(String bookId) {
		return dataTable.hasExist(WhereSegment.equals("t_bookId", bookId));
	}

	/**
	 * Returns 0 for a book not on the shelf or never played, 1 for the book MediaService reports
	 * as last played, and 2 otherwise when its last played chapter id isn't -1. The last-played
	 * check comes first, so that book gives 1 whatever its chapter id.
	 */
	public int getBookPlayStatus(Book book) {
		int playStatus = 0;
		if (this.exist(book.getBookId())) {
			Book lastPlayBook = MediaService.getInstance().getLastPlayBook();
			// 最新播放
			if (lastPlayBook != null && lastPlayBook.equals(book)) {
				playStatus = 1;
			} else if (book.getLastPlayChapterId() != -1L) {
				playStatus = 2;
			}
		}
		return playStatus;
	}

	/**
	 * Returns 2 while DownloadTaskService holds any queued task for the book. Otherwise it returns
	 * 0 when the chapter query finds nothing, 1 when every chapter found is also in the downloaded
	 * query, and 3 otherwise. For example, 10 chapters found with 7 downloaded gives 3. The
	 * in-memory download status is set to 0 or 1 in those cases but not written to the table.
	 */
	public int getBookDownloadStatus(Book book) {
		int downloadStatus = 0;
		String bookId = book.getBookId();
		int downloadingCount = DownloadTaskService.getInstance().quaryFromDownloadQueue(bookId).size();
		if (downloadingCount != 0) {
			downloadStatus = 2;
		} else {
			List<Chapter> noUndownloadChapters = ChapterDataService.getInstance().queryFromDatabaseWithoutUnDownload(bookId);
			if (noUndownloadChapters.size() == 0) {
				book.setDownloadStatus(0);
			} else {
				List<Chapter> downloadedChapters = ChapterDataService.getInstance().queryFromDatabaseWithDownloaded(bookId);
				if (downloadedChapters.size() == noUndownloadChapters.size()) {
					book.setDownloadStatus(1);
					downloadStatus = 1;
				} else {
					downloadStatus = 3;
				}
			}
		}
		return downloadStatus;
	}

	/* 通知各种数据变化 */
	/** 通知开始添加 */
	private void notifyBeginInsert() {
		// Callbacks run synchronously on the caller's thread, for insertAsync the download thread,
		// in the set's iteration order.
		for (ITingBookDataChangedCallback callback : mITingBookDataChangedCallbacks) {
			callback.onBeginInsert();
		}
	}

	/** 通知结束添加 */
	private void notifyEndInsert(Book book) {
		for (ITingBookDataChangedCallback callback : mITingBookDataChangedCallbacks) {
			callback.onEndInsert(book);
		}
	}

	/** 通知删除 */
	private void notifyRemove(Book book) {
		for (ITingBookDataChangedCallback callback : mITingBookDataChangedCallbacks) {
			callback.onRemove(book);
		}
	}

	/** 通知排序改变 */
	public void notifyOrderChenged() {
		for (ITingBookDataChangedCallback callback : mITingBookDataChangedCallbacks) {
			callback.onOrderChenged();
		}
	}

	/** 通知更新 */
	public void notifyBookDataChanged() {
		for (ITingBookDataChangedCallback callback : mITingBookDataChangedCallbacks) {
			callback.onBookDataChanged();
		}
	}

	public void notifyUpdate(Book book) {
		if (mITingBookDataChangedCallbacks == null)
			return;
		for (ITingBookDataChangedCallback callback : mITingBookDataChangedCallbacks) {
			callback.onUpdate(book);
		}
	}

	/**
	 * Callbacks are invoked on whichever thread made the change.
	 */
	public interface ITingBookDataChangedCallback {
		/** 开始插入Book回调 */
		void onBeginInsert();

		/** 结束插入Book回调 */
		void onEndInsert(Book book);

		/** Book顺序变化通知回调 */
		void onOrderChenged();

		/** 删除Book回调 */
		void onRemove(Book book);

		/** book 发生更新 */
		void onUpdate(Book book);

		/** book 发生变化 */
		void onBookDataChanged();
	}

	/**
	 * 插入Book，如果book已存在则不处理
	 * 
	 * @param book
	 */
	public void insertIfNotExist(Book book) {
		// Writes without notifying listeners and without setting source or shelf sort weight.
		if (!exist(book.getBookId())) {
			book.setCreateTime(System.currentTimeMillis());
			this.dataTable.insertOrUpdate(book);
		}
	}

	/**
	 * 插入预置Book，已存在的book不处理
	 * 
	 * @param books
	 */
	public void insert(List<Book> books) {
		// Each new book is marked preset, stamped with the current time as create time and sort
		// weight, and notified on its own; books whose id already exists are skipped silently.
		for (Book book : books) {
			if (!exist(book.getBookId())) {
				this.notifyBeginInsert();

				book.setPresetMode(Book.PresetMode.PresetBook);
				book.setCreateTime(System.currentTimeMillis());
				book.setShelfSortWeight(System.currentTimeMillis());
				this.dataTable.insertOrUpdate(book);

				this.notifyEndInsert(book);
			}
		}
	}

	/**
	 * 插入Book与其章节，book已存在时不处理
	 * 
	 * @param book
	 * @param chapters
	 */
	public void insertIfNotExist(Book book, List<Chapter> chapters) {
		// The book is written only after its chapters are stored, yet onEndInsert receives the
		// same book whether or not it was written.
		if (!exist(book.getBookId())) {
			this.notifyBeginInsert();
			try {
				// 章节的插入
				boolean isSuccess = insertChaptersIntoBook(chapters, book.getBookId());
				// 插入失败，book不用插入
				if (isSuccess) {
					book.setCreateTime(System.currentTimeMillis());
					this.dataTable.insertOrUpdate(book);
				}
			} catch (Exception ex) {
				LogRoot.error("tr", ex);
			}
			this.notifyEndInsert(book);
		}
	}

	/**
	 * 更新书籍的最新章节数
	 * 
	 * @param book
	 */
	public void updateBookMaxChapter(Book book) {
		this.dataTable.updateField(book, "t_maxChapterCount", book.getMaxChapterCount());
	}

	public boolean batchInsertOrUpdate(List<Book> books) {
		boolean isBool = false;
		try {
			// Any failure is logged and reported as false; no listeners are notified.
			dataTable.batchInsertOrUpdateViaDataId("t_bookId", books);
			isBool = true;
		} catch (Exception e) {
			LogRoot.error("tr", e);
		}
		return isBool;
	}
}
