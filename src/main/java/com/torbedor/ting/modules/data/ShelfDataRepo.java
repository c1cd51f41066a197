/*
 * Stores the books on the shelf and in the download list in one SQLite table, and turns its rows
 * into ShelfItemData objects. One instance, created on first use, owns the database, and callers
 * reach it through getInstance(), which needs the application context from AppModule to be ready.
 * Rows are found by _id (tid), local path, book id or title. Two integer flags decide whether a
 * row shows on the shelf, in the download list or in both, so removing a book from one list
 * usually clears a flag rather than deleting the row. Methods that return a Cursor leave closing
 * it to the caller. The parse methods read the current row through a map of column indexes that is
 * cached on first use.
 */
package com.torbedor.ting.modules.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.log.LogRoot;
import com.torbedor.ting.modules.data.entity.ShelfItemData;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens or creates the database file db_ting at version DbVer the first time getReadableDatabase
 * or getWritableDatabase is called, and runs onCreate or onUpgrade at that moment.
 */
public class ShelfDataRepo extends SQLiteOpenHelper {
	/**
	 * Volatile, so a thread that skips the lock in getInstance still sees a fully built instance
	 * and never a half-constructed one.
	 */
	private static volatile ShelfDataRepo Instance=null;
	/**
	 * Double-checked locking: the outer test avoids the lock once the instance exists, and the
	 * inner test stops two threads that both passed the outer test from building two helpers on
	 * the same file.
	 */
	public static ShelfDataRepo getInstance(){
		if(null==Instance){
			synchronized (ShelfDataRepo.class) {
				if(null==Instance){
					Context ctx = AppModule.getAppContext();
					// Logs whether the context is present before the constructor runs, because the
					// constructor throws on a null context.
					LogRoot.info("tr", "shelf data repo initialized...context is prepared:"+(null!=ctx));
					Instance=new ShelfDataRepo(ctx);	
				}
			}
		}
		return Instance;
	}
	public static final String DbName="db_ting";
	/**
	 * Raising this number makes onUpgrade run on existing databases, so every new version needs a
	 * matching step there.
	 */
	static final int DbVer=2;
	public ShelfDataRepo(Context context){
		super(context, DbName, null, DbVer);
		// The super constructor only stores its arguments and does not open the database, so this
		// check still fails before any disk access.
		if(null==context)
			throw new RuntimeException("ShelfDataRepo.ctor...context is null!");
		// Stays empty until the first parse or title lookup fills it from a cursor.
		fullColumnIndexMap=new HashMap<String, Integer>();
	}
	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		// Runs only when the file has no database yet. It creates the table with every version-2
		// column, so a fresh install never goes through upgradeFromVersion1To2.
		sqLiteDatabase.execSQL(ShelfItemTableSchema.Sql_CreateTable);		
	}
	@Override
	public void onUpgrade(SQLiteDatabase db,int oldVer, int newVer) {
		// Version 1 is the only version with an upgrade step, and it adds the last-played-quality
		// column. A later version needs its own step here, and a user coming from version 1 must
		// run every step in order.
		if(oldVer==1)
			upgradeFromVersion1To2(db);
	}
	@Override
	public void onDowngrade(SQLiteDatabase db,int oldVersion, int newVersion){
		
	}
	public void deleteShelfItem(final String dataPath){
		// Looks up the row by local path first. A row that is still in the download list is only
		// hidden from the shelf, so the download list keeps it. Otherwise every row with that path
		// is deleted.
		ShelfItemData data=queryShelfItemByDataDir(dataPath);
		if(data.isShownInDownload()){
			updateRemoveFromShelfOnly(data.getTid());
		}else{
			final SQLiteDatabase database = super.getWritableDatabase();
	    	database.delete(	ShelfItemTableSchema.TableName,
	    						ShelfItemTableSchema.Field_LocalPath + "=?",
	    						new String[]{dataPath});
		}
		notifyDataChangedToObservers();	
	}
	public void deleteAllShelfItem(){
		final SQLiteDatabase database = super.getWritableDatabase();
		// A null where clause deletes every row, including rows that appear only in the download
		// list.
		database.delete(	ShelfItemTableSchema.TableName,
							null,
							null);
		notifyDataChangedToObservers();
	}
	public void deleteShelfItemByTid(final int tid){
		final SQLiteDatabase database = super.getWritableDatabase();
		database.delete(	ShelfItemTableSchema.TableName,
							ShelfItemTableSchema.TID + "=?",
							new String[]{""+tid});
		notifyDataChangedToObservers();
	}
	public void deleteShelfItemByBookId(final String bookId){
		final SQLiteDatabase database = super.getWritableDatabase();
		database.delete(	ShelfItemTableSchema.TableName,
							ShelfItemTableSchema.Field_BookId + "=?",
							new String[]{bookId});
		notifyDataChangedToObservers();
	}
	public void updateRemoveFromShelfOnly(int tid){
    	SQLiteDatabase sqLiteDatabase = super.getWritableDatabase();
    	ContentValues values=new ContentValues();
    	// ContentValues stores a Boolean as 1 or 0. The queries below rely on this when they match
    	// flags against "1".
    	values.put(ShelfItemTableSchema.Field_ShownInShelf, false);
    	sqLiteDatabase.update(ShelfItemTableSchema.TableName, values,
    			ShelfItemTableSchema.TID + "=?",
    			new String[]{""+tid});
    	notifyDataChangedToObservers();
    }
	public int queryShelfItemsByRecentPlayedCount() {
		// Runs the whole recent-played query only to read its row count, then closes the cursor.
		final Cursor cursor=ShelfDataRepo.getInstance().queryShelfItemsByRecentPlayed();
		int num=cursor.getCount();
		cursor.close();
		return num;
	}
	/**
	 * Returns the rows whose shelf flag is 1, newest last_played_time first. Rows with the flag 0
	 * or NULL are left out. The caller must close the cursor.
	 */
	public Cursor queryShelfItemsByRecentPlayed(){
		final SQLiteDatabase database = super.getReadableDatabase();
		Cursor cursor = database.query(ShelfItemTableSchema.TableName, null,
				ShelfItemTableSchema.Field_ShownInShelf + "=?",
				new String[] { "1" },
				null,
				null,
				ShelfItemTableSchema.Field_LastPlayedTime+" desc");
		return cursor;
	}
    /**
     * Same order as queryShelfItemsByRecentPlayed, but keeps only shelf rows that are also marked
     * as coming from online. queryUpdatedBooksNum walks this cursor.
     */
    public Cursor queryShelfItemsByRecentPlayedRemoteItem() {
    	final SQLiteDatabase database = super.getReadableDatabase();
		StringBuilder selectionSb=new StringBuilder();
		selectionSb.append(ShelfItemTableSchema.Field_ShownInShelf + "=? and "
				+ ShelfItemTableSchema.Field_IsFromOnline+"=?");
		
		Cursor cursor = database.query(ShelfItemTableSchema.TableName,
				null,
				selectionSb.toString(),
				new String[] { "1","1" },
				null, 
				null,
				ShelfItemTableSchema.Field_LastPlayedTime+" desc");
		return cursor;
	}
    /**
     * Selects rows by the download flag alone, so an item hidden from the shelf still appears
     * here. The caller must close the cursor.
     */
    public Cursor queryDownloadedShelfItems(){
    	final SQLiteDatabase database = super.getReadableDatabase();		
		Cursor cursor = database.query(ShelfItemTableSchema.TableName,
				null,
				ShelfItemTableSchema.Field_ShownInDownload + "=?",
				new String[] { "1" },
				null, 
				null,
				ShelfItemTableSchema.Field_LastPlayedTime+" desc");
		return cursor;
    }
	/**
	 * Maps each known column name to its index in the cursor. getColumnIndex returns -1 for a
	 * column the cursor lacks, and a later read of that index fails. The map is built from the
	 * first cursor only, so every cursor given to the parse methods must have the same column
	 * layout. Every query in this class selects all columns of the one table with a null
	 * projection.
	 */
	private void buildFullColumnIndexMap(Cursor cursor) {
		fullColumnIndexMap.clear();
		String[] columns=new String[] {ShelfItemTableSchema.TID,ShelfItemTableSchema.Field_AddedTime,
				 ShelfItemTableSchema.Field_Author, ShelfItemTableSchema.Field_CoverUrl,
				 ShelfItemTableSchema.Field_FullTitle, ShelfItemTableSchema.Field_Introduce,
				 ShelfItemTableSchema.Field_IsAutoUrl, ShelfItemTableSchema.Field_IsFromOnline,
				 ShelfItemTableSchema.Field_LastPlayedTime, ShelfItemTableSchema.Field_LocalPath,
				 ShelfItemTableSchema.Field_Pinyin, ShelfItemTableSchema.Field_PlayPosition,
				 ShelfItemTableSchema.Field_SongCount, ShelfItemTableSchema.Field_SongName,
				 ShelfItemTableSchema.Field_updatestate, ShelfItemTableSchema.Field_UrlBaseAddr,
				 ShelfItemTableSchema.Field_UrlBaseTitle,
				 
				 ShelfItemTableSchema.Field_ChapterIndex, ShelfItemTableSchema.Field_LastPlayIndex,
				 ShelfItemTableSchema.Field_BookId,
				 ShelfItemTableSchema.Field_ClassId, ShelfItemTableSchema.Field_CHAPTERNUM,
				 ShelfItemTableSchema.Field_ShownInShelf, ShelfItemTableSchema.Field_ShownInDownload,
				 ShelfItemTableSchema.Field_HasHighQuality, ShelfItemTableSchema.Field_KnownMaxChapters,
				 ShelfItemTableSchema.Field_CommentsNum, ShelfItemTableSchema.Field_LastPlayedQuality	};
		for(String column:columns){
			int columnIndex=cursor.getColumnIndex(column);
			fullColumnIndexMap.put(column, columnIndex);
		}
	}
	/**
	 * Shared by both parse methods and the title lookups, and rebuilt only while it is empty.
	 */
	private Map<String, Integer> fullColumnIndexMap;
	/**
	 * Reads only the fields needed for the update count, and every other field keeps its
	 * ShelfItemData default. The cursor must already sit on a row.
	 */
	public ShelfItemData parseFromCursorForCheckUpdateOnly(Cursor cursor){
		if(fullColumnIndexMap.size()==0)
			buildFullColumnIndexMap(cursor);
		final ShelfItemData data=new ShelfItemData();
		// Only a stored value of exactly 1 gives true. A NULL column reads as 0 through getInt and
		// so gives false.
		data.setFromOnline(cursor.getInt(fullColumnIndexMap.get(ShelfItemTableSchema.Field_IsFromOnline))==1);
		data.setmUpdateState(cursor.getInt(fullColumnIndexMap.get(ShelfItemTableSchema.Field_updatestate)));
		data.setTid(cursor.getInt(fullColumnIndexMap.get(ShelfItemTableSchema.TID)));
		data.setTitle(cursor.getString(fullColumnIndexMap.get(ShelfItemTableSchema.Field_FullTitle)));
		data.setBookId(cursor.getString(fullColumnIndexMap.get(ShelfItemTableSchema.Field_BookId)));
		data.setChaptersNum(cursor.getInt(fullColumnIndexMap.get(ShelfItemTableSchema.Field_CHAPTERNUM)));
		data.setShownInShelf(cursor.getInt(fullColumnIndexMap.get(ShelfItemTableSchema.Field_ShownInShelf))==1);
		data.setShownInDownload(cursor.getInt(fullColumnIndexMap.get(ShelfItemTableSchema.Field_ShownInDownload))==1);
		data.setKnownMaxChapters(cursor.getInt(fullColumnIndexMap.get(ShelfItemTableSchema.Field_KnownMaxChapters)));
		data.setCommentsNum(cursor.getInt(fullColumnIndexMap.get(ShelfItemTableSchema.Field_CommentsNum)));
		data.setLastPlayedQuality(cursor.getInt(fullColumnIndexMap.get(ShelfItemTableSchema.Field_LastPlayedQuality)));
		return data;
	}
	/**
	 * Fills every field from the row the cursor sits on. The caller positions the cursor, keeps
	 * ownership of it and closes it.
	 */
	public ShelfItemData parseFromCursor(Cursor cursor){
		if(fullColumnIndexMap.size()==0)
			buildFullColumnIndexMap(cursor);
		final ShelfItemData data=new ShelfItemData();
		data.setAddedTime(cursor.getLong(fullColumnIndexMap.get(ShelfItemTableSchema.Field_AddedTime)));
		data.setAuthor(cursor.getString(fullColumnIndexMap.get(ShelfItemTableSchema.Field_Author)));
		data.setAutoUrl(cursor.getInt(fullColumnIndexMap.get(ShelfItemTableSchema.Field_IsAutoUrl))==1);
		data.setChapterIndex(cursor.getInt(fullColumnIndexMap.get(ShelfItemTableSchema.Field_ChapterIndex)));
		data.setCoverUrl(cursor.getString(fullColumnIndexMap.get(ShelfItemTableSchema.Field_CoverUrl)));
		
		data.setFromOnline(cursor.getInt(fullColumnIndexMap.get(ShelfItemTableSchema.Field_IsFromOnline))==1);
		data.setIntroduce(cursor.getString(fullColumnIndexMap.get(ShelfItemTableSchema.Field_Introduce)));
		data.setLastPlayedTime(cursor.getLong(fullColumnIndexMap.get(ShelfItemTableSchema.Field_LastPlayedTime)));
		data.setLocalPath(cursor.getString(fullColumnIndexMap.get(ShelfItemTableSchema.Field_LocalPath)));
		data.setmUpdateState(cursor.getInt(fullColumnIndexMap.get(ShelfItemTableSchema.Field_updatestate)));
		data.setPinyin(cursor.getString(fullColumnIndexMap.get(ShelfItemTableSchema.Field_Pinyin)));
		data.setPosition(cursor.getInt(fullColumnIndexMap.get(ShelfItemTableSchema.Field_PlayPosition)));
		data.setSongCount(cursor.getInt(fullColumnIndexMap.get(ShelfItemTableSchema.Field_SongCount)));
		data.setSongname(cursor.getString(fullColumnIndexMap.get(ShelfItemTableSchema.Field_SongName)));
		data.setTid(cursor.getInt(fullColumnIndexMap.get(ShelfItemTableSchema.TID)));
		data.setTitle(cursor.getString(fullColumnIndexMap.get(ShelfItemTableSchema.Field_FullTitle)));
		data.setUrlBaseAddr(cursor.getString(fullColumnIndexMap.get(ShelfItemTableSchema.Field_UrlBaseAddr)));
		data.setUrlBaseTitle(cursor.getString(fullColumnIndexMap.get(ShelfItemTableSchema.Field_UrlBaseTitle)));
		data.setLastPlayIndex(cursor.getInt(fullColumnIndexMap.get(ShelfItemTableSchema.Field_LastPlayIndex)));
		data.setBookId(cursor.getString(fullColumnIndexMap.get(ShelfItemTableSchema.Field_BookId)));
		data.setClassId(cursor.getString(fullColumnIndexMap.get(ShelfItemTableSchema.Field_ClassId)));
		data.setChaptersNum(cursor.getInt(fullColumnIndexMap.get(ShelfItemTableSchema.Field_CHAPTERNUM)));		
		data.setShownInShelf(cursor.getInt(fullColumnIndexMap.get(ShelfItemTableSchema.Field_ShownInShelf))==1);
		data.setShownInDownload(cursor.getInt(fullColumnIndexMap.get(ShelfItemTableSchema.Field_ShownInDownload))==1);
		data.setHasHighQuality(cursor.getInt(fullColumnIndexMap.get(ShelfItemTableSchema.Field_HasHighQuality))==1);
		data.setKnownMaxChapters(cursor.getInt(fullColumnIndexMap.get(ShelfItemTableSchema.Field_KnownMaxChapters)));
		data.setCommentsNum(cursor.getInt(fullColumnIndexMap.get(ShelfItemTableSchema.Field_CommentsNum)));
		data.setLastPlayedQuality(cursor.getInt(fullColumnIndexMap.get(ShelfItemTableSchema.Field_LastPlayedQuality)));
		try{
    		if(data.isFromOnline()){
    			data.isAutoUrl();
    		}
    	}catch (Exception e) {
    		LogRoot.error("tr",e);
		}
		return data;
	}
	/**
	 * Returns the _id of the first row with exactly this title, or 0 when none matches.
	 * Autoincrement ids start at 1, so 0 never names a real row. Online and local rows are both
	 * searched, so with a duplicate title the first row found wins.
	 */
	public int queryShelfItemTitle(String title){
	    	final SQLiteDatabase database = super.getReadableDatabase();
	    	Cursor cursor=database.query(ShelfItemTableSchema.TableName, null,
					ShelfItemTableSchema.Field_FullTitle+"=?",
					new String[]{title},
					null,
					null,
					null);
	        if(cursor.getCount()==0){
	        	cursor.close();
	        	return 0;
	        }
	        cursor.moveToFirst();
	        // Builds the column-index map here if no parse has run yet.
	        if(fullColumnIndexMap.size()==0)
	        	buildFullColumnIndexMap(cursor);
	        // The id is read before the finally block runs, so the cursor closes whether the read
	        // succeeds or throws.
	        try {
	        	int id=cursor.getInt(fullColumnIndexMap.get(ShelfItemTableSchema.TID));
	        	return id;
			}
	        finally
	        {
				cursor.close();
			}

		}
		/**
		 * Like the single-argument version, but also matches the origin flag: isOnline true binds
		 * "1" and false binds "0".
		 */
		public int queryShelfItemTitle(String title,boolean isOnline){
		    	final SQLiteDatabase database = super.getReadableDatabase();
		    	Cursor cursor=database.query(ShelfItemTableSchema.TableName, null,
						ShelfItemTableSchema.Field_FullTitle+"=? and "+
						ShelfItemTableSchema.Field_IsFromOnline+"=?",
						new String[]{title,isOnline?"1":"0"},
						null,
						null,
						null);
		        if(cursor.getCount()==0){
		        	cursor.close();
		        	return 0;
		        }
		        cursor.moveToFirst();
		        if(fullColumnIndexMap.size()==0)
		        	buildFullColumnIndexMap(cursor);
		        try {
		        	int id=cursor.getInt(fullColumnIndexMap.get(ShelfItemTableSchema.TID));
		        	return id;
				}
		        finally
		        {
					cursor.close();
				}

			}
	/**
	 * Counts any row with this local path, whether or not it shows on the shelf or in the download
	 * list.
	 */
	public boolean hasShelfItemExistByDataDir(final String dataDir) {
		final SQLiteDatabase database = super.getReadableDatabase();
		
		Cursor cursor=database.query(	ShelfItemTableSchema.TableName, 
										null,
										ShelfItemTableSchema.Field_LocalPath+"=?",
										new String[]{dataDir},
										null,
										null,
										null);
		try{
			return cursor.getCount()>0;
		}finally{
			cursor.close();
		}		
	}
	public boolean hasShelfItemExistByBookId(final String bookId) {
		final SQLiteDatabase database = super.getReadableDatabase();
		// A null or empty book id throws before any query runs. queryShelfItemByBookId instead
		// binds the id as given.
		if(TextUtils.isEmpty(bookId)) throw new RuntimeException("ShelfDataRepo.hasShelfItemExistByBookId");
		Cursor cursor=database.query(	ShelfItemTableSchema.TableName, 
										null,
										ShelfItemTableSchema.Field_BookId+"=?",
										new String[]{bookId},
										null,
										null,
										null);
		try{
			return cursor.getCount()>0;
		}finally{
			cursor.close();
		}
	}
	/**
	 * Returns the first row with this book id, fully parsed, or null when none matches. From the
	 * before-first position, moveToNext lands on row 0.
	 */
	public ShelfItemData queryShelfItemByBookId(final String bookId){
		final SQLiteDatabase database = super.getReadableDatabase();
		Cursor cursor=database.query(	ShelfItemTableSchema.TableName, 
				null,
				ShelfItemTableSchema.Field_BookId+"=?", 
				new String[]{bookId},
				null,
				null,
				null);
		try{
			if(cursor.getCount()==0){
				return null;
			}
			cursor.moveToNext();
			return parseFromCursor(cursor);
		}finally{
			cursor.close();
		}
	}
	/**
	 * Returns the first row whose local path equals dataDir, or null. deleteShelfItem relies on
	 * this lookup to pick between hiding and deleting.
	 */
	public ShelfItemData queryShelfItemByDataDir(final String dataDir){
		final SQLiteDatabase database = super.getReadableDatabase();
		Cursor cursor=database.query(	ShelfItemTableSchema.TableName, 
				null,
				ShelfItemTableSchema.Field_LocalPath+"=?", 
				new String[]{dataDir},
				null,
				null,
				null);
		try{
			if(cursor.getCount()==0){
				return null;
			}
			cursor.moveToNext();
			return parseFromCursor(cursor);
		}finally{
			cursor.close();
		}
	}
	/**
	 * Returns the row with this _id, or null when it is absent.
	 */
	public ShelfItemData queryShelfItemByTid(final int tid){
		final SQLiteDatabase database = super.getReadableDatabase();
		Cursor cursor=database.query(	ShelfItemTableSchema.TableName, 
				null,
				ShelfItemTableSchema.TID+"=?", 
				new String[]{ ""+tid },
				null,
				null,
				null);
		try{
			if(cursor.getCount()==0){
				return null;
			}
			cursor.moveToNext();
			return parseFromCursor(cursor);
		}finally{
			cursor.close();
		}
	}
	public void notifyDataChangedToObservers(){
		
	}
	public void notifyDataChangedToObservers(String field){
		
	}
	/**
	 * True when a row with this _id exists, whatever its shelf and download flags are.
	 */
	public boolean hasExistByTid(final int tid){
		final SQLiteDatabase database = super.getReadableDatabase();
		Cursor cursor=database.query(	ShelfItemTableSchema.TableName, 
				null,
				ShelfItemTableSchema.TID+"=?", 
				new String[]{ ""+tid },
				null,
				null,
				null);
		int num=cursor.getCount();
		cursor.close();
		return num!=0;
	}
	public void updateLastPlayedIndex(ShelfItemData data){
		// A null argument writes nothing. The value comes from the public field lastPlayIndex
		// rather than a getter.
		if(null!=data){
			SQLiteDatabase sqLiteDatabase = super.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(ShelfItemTableSchema.Field_LastPlayIndex, data.lastPlayIndex);
			sqLiteDatabase.update(ShelfItemTableSchema.TableName, values,
					ShelfItemTableSchema.TID + "=?",
					new String[] { "" + data.getTid() });
		}
	}
	/**
	 * Writes only comments_num, to the row whose _id equals data.getTid(). If the tid matches no
	 * row, nothing changes.
	 */
	public void updateCommentsNum(ShelfItemData data){
		SQLiteDatabase sqLiteDatabase = super.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(ShelfItemTableSchema.Field_CommentsNum, data.getCommentsNum());
		sqLiteDatabase.update(ShelfItemTableSchema.TableName, values,
				ShelfItemTableSchema.TID + "=?",
				new String[] { "" + data.getTid() });
		notifyDataChangedToObservers(ShelfItemTableSchema.Field_CommentsNum);
	}
	public void updatePlayPosition(ShelfItemData data){
		SQLiteDatabase sqLiteDatabase = super.getWritableDatabase();
		ContentValues values = new ContentValues();
		// The column is an integer, and getPosition() is cast to int before it is stored.
		values.put(ShelfItemTableSchema.Field_PlayPosition, (int) data.getPosition());
		sqLiteDatabase.update(ShelfItemTableSchema.TableName, values,
								ShelfItemTableSchema.TID + "=?",
								new String[] { "" + data.getTid() });
		notifyDataChangedToObservers(ShelfItemTableSchema.Field_PlayPosition);
	}
	/**
	 * Only last_played_time changes here, and that column drives the order of every recent-played
	 * query.
	 */
	public void updateLastPlayedTime(ShelfItemData data) {
		SQLiteDatabase sqLiteDatabase = super.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(ShelfItemTableSchema.Field_LastPlayedTime, data.getLastPlayedTime());
		sqLiteDatabase.update(ShelfItemTableSchema.TableName, values,
							 ShelfItemTableSchema.TID + "=?",
							 new String[] { "" + data.getTid() });
		notifyDataChangedToObservers(ShelfItemTableSchema.Field_LastPlayedTime);
	}
	/**
	 * Writes only known_max_chapters for the row with data's tid.
	 */
	public void updateKnownMaxChapters(ShelfItemData data){
		SQLiteDatabase sqLiteDatabase = super.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(ShelfItemTableSchema.Field_KnownMaxChapters, data.getKnownMaxChapters());
		sqLiteDatabase.update(	ShelfItemTableSchema.TableName,
								values,
								ShelfItemTableSchema.TID + "=?",
								new String[] { "" + data.getTid() });
		notifyDataChangedToObservers();
	}
	/**
	 * Returns the most recently played shelf item, or null when the shelf is empty. For example,
	 * shelf rows played at times 100 and 250 return the row at 250, because the query sorts
	 * descending.
	 */
	public ShelfItemData queryLastPlayedMedia() {
		final Cursor cursor=ShelfDataRepo.getInstance().queryShelfItemsByRecentPlayed();
		ShelfItemData data=null;
		if(cursor.getCount()<=0){
			data=null;
			cursor.close();
		}else{
			cursor.moveToFirst();
			data= ShelfDataRepo.getInstance().parseFromCursor(cursor);
			cursor.close();
		}
		return data;
	}
	/**
	 * Counts online shelf items whose hasUnknowChapters() returns true. It uses the lighter parse,
	 * which fills only the fields needed for this check.
	 */
	public int  queryUpdatedBooksNum(){
		final Cursor cursor=queryShelfItemsByRecentPlayedRemoteItem();
		int updatedCount=0;
		while(cursor.moveToNext()){
			final ShelfItemData data=parseFromCursorForCheckUpdateOnly(cursor);
			if(data.hasUnknowChapters()){
				updatedCount++;
			}
		}
		cursor.close();
		return updatedCount;
	}
	/**
	 * Clears the download flag on each downloaded row, one update per row, while the cursor is
	 * still open. The rows and their shelf flags stay, so an item that is not on the shelf stays
	 * in the table with both flags at 0.
	 */
	public void removeAllDownloadsRecord(){
		final Cursor cursor=queryDownloadedShelfItems();
		while(cursor.moveToNext()){
			final ShelfItemData data=parseFromCursor(cursor);
			ShelfDataRepo.getInstance().updateRemoveFromDownloadList(data.getTid());
		}
		cursor.close();
		notifyDataChangedToObservers();
	}
	/**
	 * Sets the download flag to 1 for the row with this tid. The row must already exist, because
	 * an update adds no rows.
	 */
	public void updateAddFromDownloadList(int tid){
		SQLiteDatabase sqLiteDatabase = super.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(ShelfItemTableSchema.Field_ShownInDownload, true);
		sqLiteDatabase.update(	ShelfItemTableSchema.TableName, 
								values,
								ShelfItemTableSchema.TID + "=?",
								new String[] { "" + tid });
		notifyDataChangedToObservers();
	}
	/**
	 * Clears only the download flag, and the shelf flag is left unchanged.
	 */
	public void updateRemoveFromDownloadList(int tid){
		SQLiteDatabase sqLiteDatabase = super.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(ShelfItemTableSchema.Field_ShownInDownload, false);
		sqLiteDatabase.update(	ShelfItemTableSchema.TableName, 
								values,
								ShelfItemTableSchema.TID + "=?",
								new String[] { "" + tid });
		notifyDataChangedToObservers();
		
	}
	/**
	 * True when queryShelfItemTitle finds a row with this title, meaning the returned id is not 0.
	 */
	public boolean hasShelfItemExistByTitle(String name) {
		return queryShelfItemTitle(name) != 0;
	}
	/**
	 * Returns the first row with exactly this title, fully parsed, or null. Online and local rows
	 * are both searched.
	 */
	public ShelfItemData queryShelfItemDataByTitle(String title) {
		final SQLiteDatabase database = super.getReadableDatabase();
		Cursor cursor=database.query(ShelfItemTableSchema.TableName, null,
				ShelfItemTableSchema.Field_FullTitle+"=?",
				new String[]{title},
				null,
				null,
				null);
		try{
			if (cursor.getCount() == 0)
				return null;
			cursor.moveToNext();
			return parseFromCursor(cursor);

		} finally {
			cursor.close();
		}
	}
	/**
	 * Hides every row from the shelf without deleting anything, and leaves the download flags
	 * unchanged. deleteAllShelfItem, by contrast, removes the rows.
	 */
	public void removeAllShelfItems() {
		SQLiteDatabase sqLiteDatabase = super.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(ShelfItemTableSchema.Field_ShownInShelf, false);
		sqLiteDatabase.update(	ShelfItemTableSchema.TableName, values, null, null);
		notifyDataChangedToObservers();
	}
	/**
	 * Sets the flag on the caller's object as well, so it matches the stored row after the update.
	 */
	public void updateAddToShelf(ShelfItemData data) {
		final int tid = data.getTid();
		{
			SQLiteDatabase sqLiteDatabase = super.getWritableDatabase();
			ContentValues values = new ContentValues();
			data.setShownInShelf(true);
			values.put(ShelfItemTableSchema.Field_ShownInShelf, true);
			sqLiteDatabase.update(ShelfItemTableSchema.TableName, 
									values,
									ShelfItemTableSchema.TID + "=?",
									new String[] { "" + tid });
		}
		notifyDataChangedToObservers();
	}
	/**
	 * Writes only lastplayed_quality for the row with data's tid.
	 */
	public void updateLastPlayedQuality(ShelfItemData data) {
		final int tid = data.getTid();
		{
			SQLiteDatabase sqLiteDatabase = super.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(ShelfItemTableSchema.Field_LastPlayedQuality, data.getLastPlayedQuality());
			sqLiteDatabase.update(ShelfItemTableSchema.TableName, 
									values,
									ShelfItemTableSchema.TID + "=?",
									new String[] { "" + tid });
		}
		notifyDataChangedToObservers();
	}
	/**
	 * ALTER TABLE adds the column, and existing rows then read -1 through the DEFAULT. A failure,
	 * such as a column that already exists, is logged and swallowed. onUpgrade still returns
	 * normally, and SQLiteOpenHelper then records the database as version 2.
	 */
	private void upgradeFromVersion1To2(SQLiteDatabase db){
		try {
			db.execSQL("ALTER TABLE "+ShelfItemTableSchema.TableName+" ADD "+
					ShelfItemTableSchema.Field_LastPlayedQuality + " integer DEFAULT -1");
		} catch (Exception e) {
			LogRoot.error("tr", e);
		}
	}
	/**
	 * True when any row is a local item, meaning not from online, or an online item in the
	 * download list. The scan stops at the first match, so the sort order does not change the
	 * result, and an empty table gives false.
	 */
	public boolean hasAnyItemsAssociatedToLocal(){
		boolean hasAnyItemFromLocal=false;
		Cursor cursor = queryAllItemsByRecentPlayed();

		try {
			while (cursor.moveToNext()) {
				ShelfItemData item = parseFromCursor(cursor);
				if (!item.isFromOnline()) {
					hasAnyItemFromLocal = true;
					break;
				} else if (item.isShownInDownload()) { 
					hasAnyItemFromLocal = true;
					break;
				}
			}
		} finally {
			cursor.close();
			cursor = null;
		}
		return hasAnyItemFromLocal;
	}
	/**
	 * Returns every row, whatever its flags, newest last_played_time first. The caller must close
	 * the cursor.
	 */
	public Cursor queryAllItemsByRecentPlayed() {
		final SQLiteDatabase database = super.getReadableDatabase();

		Cursor cursor = database.query(ShelfItemTableSchema.TableName, null, null, null, null, null, ShelfItemTableSchema.Field_LastPlayedTime
				+ " desc");
		return cursor;
	}
	/**
	 * Column names as stored in existing database files. Changing any of these strings, the
	 * spelling of shown_in_shlef included, would break reads of databases already on disk.
	 */
	class ShelfItemTableSchema {
		static final String TID = "_id";
		static final String TableName = "db_local_shelfitems";
		
		static final String Field_LocalPath = "local_path";
		static final String Field_AddedTime = "added_time";		
		static final String Field_LastPlayedTime = "last_played_time";
		static final String Field_IsFromOnline = "is_from_online";
		static final String Field_SongCount = "song_count";
		static final String Field_ChapterIndex = "chapter_index";
		static final String Field_LastPlayIndex = "lastPlayIndex";
		
		static final String Field_FullTitle = "full_title";
		static final String Field_SongName = "song_name";
		static final String Field_PlayPosition = "play_position";
		static final String Field_CoverUrl = "cover_url";
		static final String Field_Author = "author";
		static final String Field_updatestate = "update_state";
		static final String Field_Introduce = "introduce";
		static final String Field_IsAutoUrl = "is_auto_url";
		static final String Field_UrlBaseTitle = "url_title";
		static final String Field_UrlBaseAddr = "url_base_addr";
		static final String Field_Pinyin = "pinyin";
		static final String Field_BookId = "book_id";
		static final String Field_ClassId="class_id";
		static final String Field_CHAPTERNUM="known_chapter_items";
		static final String Field_ShownInShelf = "shown_in_shlef";
		static final String Field_ShownInDownload = "shown_in_download";
		static final String Field_HasHighQuality = "has_high_quality";
		static final String Field_KnownMaxChapters = "known_max_chapters";
		static final String Field_CommentsNum = "comments_num";
		public static final String Field_LastPlayedQuality = "lastplayed_quality";
		/**
		 * Used only by onCreate, and lists every column a version-2 database has. A column added
		 * here must also be added by an upgrade step, or databases created earlier will lack it.
		 * Flags and counts are integer columns read with getInt.
		 */
		static final String Sql_CreateTable = "CREATE TABLE if not exists "
				+ TableName + " ("
				+ TID + " integer primary key autoincrement" + ", "
				+ Field_IsFromOnline +" integer"+ ", "
				+ Field_FullTitle +" text"+ ", "
				+ Field_SongName +" text"+ ", "
				+ Field_PlayPosition +" integer"+ ", "
				+ Field_CoverUrl +" text"+ ", "
				+ Field_Author +" text"+ ", "
				+ Field_updatestate +" integer"+ ", "
				+ Field_Introduce +" text"+ ", "
				+ Field_IsAutoUrl +" integer"+ ", "
				+ Field_SongCount +" integer"+ ", "
				+ Field_UrlBaseTitle +" text" + ", "
				+ Field_UrlBaseAddr + " text"	+ ", "
				+ Field_LocalPath + " text"	+ ", "
				+ Field_AddedTime + " integer" + ", "
				+ Field_LastPlayedTime + " integer" + ", "
				+ Field_Pinyin + " text" + ", "
				+ Field_ChapterIndex + " integer" + ", "
				+ Field_LastPlayIndex + " integer" + ", "
				+ Field_BookId +" text" + ", "
				+ Field_ClassId +" text" + ", "
				+ Field_CHAPTERNUM + " integer" + ", "
				+ Field_ShownInShelf + " integer" + ", "
				+ Field_ShownInDownload + " integer" + ", "
				+ Field_HasHighQuality + " int" + ", "
				+ Field_KnownMaxChapters + " int" + ", "
				+ Field_CommentsNum + " int" 
				+ ", "
				+ Field_LastPlayedQuality + " integer"
				+ ");";
	}
}
