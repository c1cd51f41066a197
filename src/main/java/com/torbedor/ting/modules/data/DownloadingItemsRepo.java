/*
 * Stores the old app's chapter download tasks in a SQLite table through a lazily created,
 * process-wide SQLiteOpenHelper singleton that uses the application context. Tasks are identified
 * by book id, chapter index and quality. Reads turn each row into an OldDownloadTask through a
 * column-index cache built from the first cursor parsed. Writes either upsert a task against that
 * key, in single calls or inside a caller-held transaction, or delete tasks by key, by book or all
 * at once. Schema version 2 adds the quality column to version 1 databases.
 */
package com.torbedor.ting.modules.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.log.LogRoot;
import com.torbedor.ting.modules.data.entity.OldDownloadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadingItemsRepo extends SQLiteOpenHelper {
	
	
	/**
	 * volatile makes the double-checked locking in getInstance publish a fully built instance to
	 * other threads.
	 */
	private static volatile DownloadingItemsRepo Instance;
	
	public static DownloadingItemsRepo getInstance() {
		if (Instance == null) {
			synchronized (DownloadingItemsRepo.class) {
				if (Instance == null) {
					final Context context = AppModule.getAppContext();
					LogRoot.info("tr", "download data repo initialized...context is prepared:" + (context != null));
					Instance = new DownloadingItemsRepo(context);
				}
			}
		}
		return Instance;
	}
	
	public static final String DbName = "db_ting_download";
	/**
	 * Raising this triggers onUpgrade; only the step from version 1 is handled.
	 */
	static final int DbVer = 2;
	public DownloadingItemsRepo(Context context) {
		super(context, DbName, null, DbVer);
		// Creation fails with a RuntimeException when the application context is not yet
		// available, and getInstance then leaves Instance unset.
		if (context == null)
			throw new RuntimeException("DownloadingItemsRepo.ctor...context is null!");
		fullColumnIndexMap = new HashMap<String, Integer>();
	}

	
	public List<OldDownloadTask> queryDownloadingItemsByBookId(String bookId) {
		List<OldDownloadTask> result = new ArrayList<OldDownloadTask>();
		SQLiteDatabase db = super.getReadableDatabase();
		Cursor cursor = db.query(DownloadTableSchema.TableName, null, DownloadTableSchema.Field_BookId + "=?", new String[] { bookId }, null, null, null);
		try {
			while (cursor.moveToNext()) {
				OldDownloadTask item = parseFromCursor(cursor);
				result.add(item);
			}
		} finally {
			cursor.close();
		}
		return result;
	}
	
	public int queryDownloadingItemsByBookIdCount(String bookId) {
		SQLiteDatabase db = super.getReadableDatabase();
		Cursor cursor = db.query(DownloadTableSchema.TableName, null, DownloadTableSchema.Field_BookId + "=?", new String[] { bookId }, null, null, null);
		try {
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}
	
	/**
	 * get the count of all downloading task
	 */
	public int queryDownloadingItemsCount() {
		SQLiteDatabase db = super.getReadableDatabase();
		Cursor cursor = db.query(DownloadTableSchema.TableName, null, null, null, null, null, DownloadTableSchema.Field_CreatedTime + " desc");
		try {
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}
	public List<OldDownloadTask> queryDownloadingItems() {
		SQLiteDatabase db = super.getReadableDatabase();
		Cursor cursor = db.query(DownloadTableSchema.TableName, null, null, null, null, null, DownloadTableSchema.Field_CreatedTime + " desc");
		List<OldDownloadTask> result = new ArrayList<OldDownloadTask>();
		try {
			while (cursor.moveToNext()) {
				OldDownloadTask item = parseFromCursor(cursor);
				result.add(item);
			}
		} finally {
			cursor.close();
		}
		return result;
	}
	
	/**
	 * Batch writes start here, pass the returned database to insertOrUpdateInBatching for each
	 * task, and finish with endTransaction. Passing false there leaves the transaction unmarked,
	 * so its writes are rolled back, and the database is closed in both cases.
	 */
	public SQLiteDatabase beginTransaction() {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		return db;
	}
	public void endTransaction(boolean successful) {
		SQLiteDatabase db = getWritableDatabase();
		if (successful)
			db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}
	
	public void insertOrUpdateInBatching(OldDownloadTask itemData, SQLiteDatabase db) {
		insertOrUpdateShelfItem(itemData, db);
	}
	
	public void insertOrUpdateShelfItem(OldDownloadTask itemData) {
		SQLiteDatabase db = super.getWritableDatabase();
		insertOrUpdateShelfItem(itemData, db);
	}
	
	/**
	 * An upsert keyed by book id, chapter index and quality. If a matching row exists, its _id is
	 * copied onto the task so the row is updated. A negative _id means the task has no stored row
	 * yet, so it is inserted instead.
	 */
	public void insertOrUpdateShelfItem(OldDownloadTask itemData, SQLiteDatabase db) {
		OldDownloadTask tryQueriedItem = queryDownloadingItem(itemData.getBookId(), itemData.getChapterIndex(), itemData.getQuality());
		if (tryQueriedItem != null) {
			itemData.setTid(tryQueriedItem.getTid());
		}
		ContentValues values = new ContentValues();
		values.put(DownloadTableSchema.Field_ChapterIndex, itemData.getChapterIndex());
		values.put(DownloadTableSchema.Field_CreatedTime, itemData.getCreatedTime());
		values.put(DownloadTableSchema.Field_TotalBytes, itemData.getTotalBytes());
		values.put(DownloadTableSchema.Field_BookId, itemData.getBookId());
		values.put(DownloadTableSchema.Field_DownloadUrl, itemData.getDownloadUrl());
		values.put(DownloadTableSchema.Field_SavedPath, itemData.getSavedPath());
		values.put(DownloadTableSchema.Field_Quality, itemData.getQuality());
		if (itemData.getTid() < 0) {
			db.insert(DownloadTableSchema.TableName, null, values);
		} else {
			db.update(DownloadTableSchema.TableName, values, DownloadTableSchema.Field_Tid + "=?", new String[] { "" + itemData.getTid() });
		}
		notifyDataChangedToObservers();
	}
	
	public void deleteTask(String bookId, int chapterIndex, int quality) {
		SQLiteDatabase db = super.getWritableDatabase();
		db.delete(DownloadTableSchema.TableName, DownloadTableSchema.Field_BookId + "=? and " + DownloadTableSchema.Field_ChapterIndex + "=? and " + DownloadTableSchema.Field_Quality + "=?", new String[] { bookId, "" + chapterIndex, "" + quality });
		notifyDataChangedToObservers();
	}
	
	public void deleteAllTasks() {
		SQLiteDatabase db = super.getWritableDatabase();
		db.delete(DownloadTableSchema.TableName, null, null);
		notifyDataChangedToObservers();
	}
	
	public void deleteTask(String bookId) {
		SQLiteDatabase db = super.getWritableDatabase();
		db.delete(DownloadTableSchema.TableName, DownloadTableSchema.Field_BookId + "=?", new String[] { bookId });
		notifyDataChangedToObservers();
	}

    /**
     * Column positions are cached on the first parse and reused afterwards. This holds because
     * every query here selects all columns, so each cursor has the same layout. A column missing
     * from that first cursor is cached as -1.
     */
    private Map<String, Integer> fullColumnIndexMap;
	public OldDownloadTask parseFromCursor(Cursor cursor) {
        if (fullColumnIndexMap.size() == 0)
            buildFullColumnIndexMap(cursor);
		OldDownloadTask item = new OldDownloadTask();
		item.setChapterIndex(cursor.getInt(fullColumnIndexMap.get(DownloadTableSchema.Field_ChapterIndex)));
		item.setCreatedTime(cursor.getLong(fullColumnIndexMap.get(DownloadTableSchema.Field_CreatedTime)));
		item.setBookId(cursor.getString(fullColumnIndexMap.get(DownloadTableSchema.Field_BookId)));
		item.setTid(cursor.getInt(fullColumnIndexMap.get(DownloadTableSchema.Field_Tid)));
		item.setTotalBytes(cursor.getLong(fullColumnIndexMap.get(DownloadTableSchema.Field_TotalBytes)));
		item.setDownloadUrl(cursor.getString(fullColumnIndexMap.get(DownloadTableSchema.Field_DownloadUrl)));
		item.setSavedPath(cursor.getString(fullColumnIndexMap.get(DownloadTableSchema.Field_SavedPath)));
		item.setQuality(cursor.getInt(fullColumnIndexMap.get(DownloadTableSchema.Field_Quality)));
		return item;
	}
    private void buildFullColumnIndexMap(Cursor cursor) {
        fullColumnIndexMap.clear();
        String[] fields = new String[] { DownloadTableSchema.Field_ChapterIndex, DownloadTableSchema.Field_CreatedTime, DownloadTableSchema.Field_BookId, DownloadTableSchema.Field_Tid, DownloadTableSchema.Field_TotalBytes, DownloadTableSchema.Field_DownloadUrl, DownloadTableSchema.Field_SavedPath, DownloadTableSchema.Field_Quality};
        for (String field : fields) {
        	int columnIndex = cursor.getColumnIndex(field);
            fullColumnIndexMap.put(field, columnIndex);
		}
    }
	
	@Override
	public void onCreate(SQLiteDatabase db) {
	    db.execSQL(DownloadTableSchema.Sql_CreateTable);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Version 1 databases lack the quality column. The only other version is the current one,
		// which needs no steps.
		if(oldVersion == 1){
			upgradeFromVersion1To2(db);
		}
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public boolean hasDownloadTaskExists(String bookId) {
		SQLiteDatabase db = super.getReadableDatabase();
		Cursor cursor = db.query(DownloadTableSchema.TableName, null, DownloadTableSchema.Field_BookId + "=?", new String[] { bookId }, null, null, null);
		try {
			return cursor.getCount() > 0;
		} finally {
 			cursor.close();
		}
	}
	
	/**
	 * Delegates to the key-based overload through the singleton rather than this instance.
	 */
	public boolean hasDownloadTaskExists(OldDownloadTask.Request request) {
		String bookId = request.BookId;
		int chapterIndex = request.ChapterIndex;
		return DownloadingItemsRepo.getInstance().hasDownloadTaskExists(bookId,chapterIndex,request.Quality);
	}
	
	public boolean hasDownloadTaskExists(String bookId,int chapterIndex,int quality){
		SQLiteDatabase db = super.getReadableDatabase();
		Cursor cursor = db.query(DownloadTableSchema.TableName, null, DownloadTableSchema.Field_BookId + "=? and "+DownloadTableSchema.Field_ChapterIndex+"=? and "+DownloadTableSchema.Field_Quality+"=?", new String[] { bookId, chapterIndex + "",quality+"" }, null, null, null);
		try {
			return cursor.getCount() > 0;
		} finally {
 			cursor.close();
		}
	}

	public OldDownloadTask queryDownloadingItem(OldDownloadTask.Request request) {
		return queryDownloadingItem(request.BookId, request.ChapterIndex,request.Quality);
	}
	
	/**
	 * Returns the first row matching all three key parts, or null when none match.
	 */
	public OldDownloadTask queryDownloadingItem(String bookId, int chapterIndex,int quality) {
		SQLiteDatabase db = super.getReadableDatabase();
		Cursor cursor = db.query(DownloadTableSchema.TableName, null, DownloadTableSchema.Field_BookId + "=? and "+DownloadTableSchema.Field_ChapterIndex+"=? and "+DownloadTableSchema.Field_Quality+"=?", new String[] { bookId, chapterIndex + "",quality+"" }, null, null, null);
		try {
			if (cursor.getCount() == 0)
				return null;
			cursor.moveToNext();
			return parseFromCursor(cursor);
		} finally {
 			cursor.close();
		}
	}
	
	public void notifyDataChangedToObservers() {
	}
	
	private void upgradeFromVersion1To2(SQLiteDatabase db){
		try {
			// Rows stored before the upgrade read back with quality 0. A failure here is logged
			// rather than thrown, so the version still moves to 2.
			db.execSQL("ALTER TABLE " + DownloadTableSchema.TableName + " ADD " + DownloadTableSchema.Field_Quality + " integer DEFAULT 0 ");
		} catch (Exception e) {
			LogRoot.error("tr", e);
		}
	}
	/**
	 * Column names and the create statement for the task table, which has the same name as the
	 * database file. The autoincrement _id column becomes the task's tid.
	 */
	class DownloadTableSchema {
		static final String Field_Tid = "_id";
		static final String Field_ChapterIndex = "chapter_index";
		static final String Field_TotalBytes = "total_bytes";
		static final String Field_CreatedTime = "created_time";
		static final String Field_BookId = "book_id";
		static final String Field_DownloadUrl = "download_url";
		static final String Field_SavedPath = "saved_path";
		static final String Field_Quality = "quality";
		
		static final String TableName = "db_ting_download";

		static final String Sql_CreateTable = "CREATE TABLE if not exists " + TableName + " ("
				+ "_id integer primary key autoincrement, "
				+ "book_id text, "
				+ "chapter_index integer, "
				+ "total_bytes integer, "
				+ "created_time integer, "
				+ "download_url text, "
				+ "saved_path text, "
				+ "quality integer);"
		;
	}
}
