/*
 * Migrates the old shelf data into the new book and chapter model, one shelf row at a time.
 * beginTransfer reads each row from ShelfDataRepo and builds a Book with convertToBook. It builds
 * that book's chapter list with convertToChapters, which also sets the old row's chapter count and
 * download flag. It then stores both through BookDataService and restores the last played chapter.
 * The remaining static helpers build the old file paths: the meta file, the cover, downloaded
 * chapters and the media folder. Some of these create the per-title app data directory as a side
 * effect.
 */
package com.torbedor.ting.modules.data;

import android.database.Cursor;
import android.text.TextUtils;

import com.torbedor.ting.base.SPHelper;
import com.torbedor.ting.base.Tuple;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.Chapter;
import com.torbedor.ting.base.data.model.Quality;
import com.torbedor.ting.base.io.FileUtils;
import com.torbedor.ting.base.log.LogRoot;
import com.torbedor.ting.base.startup.Environment;
import com.torbedor.ting.modules.BookDataService;
import com.torbedor.ting.modules.config.PATH;
import com.torbedor.ting.modules.data.entity.OldDownloadTask;
import com.torbedor.ting.modules.data.entity.ShelfItemData;
import com.torbedor.ting.modules.media.local.LocalMediaBookLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class DataTransferV1To2 {
	/*进行老数据转移(书架表)*/
	public static void beginTransfer(int previousVer){
		Cursor c = null;
		ShelfDataRepo itemRepo = ShelfDataRepo.getInstance();
		try {
			// The inner try logs and skips a row that fails to convert, so one bad book does not
			// stop the rest. The outer catch covers failures of the query itself, and the finally
			// block closes the cursor either way.
			c = itemRepo.queryAllItemsByRecentPlayed();
			int sortWeightIndex = 0;
			long lastUpdateTime = System.currentTimeMillis();
			Book lastPlayBook = null;
			while (c.moveToNext()) {
				try {
				ShelfItemData oldBook = itemRepo.parseFromCursor(c);
				Book newBook = DataTransferV1To2.convertToBook(oldBook);
				// Weights fall by one per row in cursor order, so the first row ranks highest:
				// with a start time of 1000, the rows get 1000, 999, 998 and so on.
				newBook.setShelfSortWeight(lastUpdateTime - (sortWeightIndex++));
				List<Chapter> chapters = DataTransferV1To2.convertToChapters(oldBook,previousVer);
				// This must run after convertToChapters, which resets the row's chapter count to
				// the number of entries in the meta file. The count copied earlier in
				// convertToBook is overwritten here.
				newBook.setMaxChapterCount(oldBook.getChaptersNum());
				// The download flag is set inside fillChapterExtraInfo while chapters are
				// converted, so this check depends on convertToChapters having run first.
				if(oldBook.hasDownloadedOrDownloading()){
					newBook.setDownloadStatus(2);
				}
				BookDataService.getInstance().insertIfNotExist(newBook, chapters);
				if(oldBook.hasEverPlayedCompatible()){
					int previousChapterIndex = 0;
					// Only an online book with high quality has a high-quality half to move into.
					int highHalfStart = oldBook.isFromOnline() && oldBook.getHasHighQuality() ? chapters.size()/2 : 0;
					// The old index counts chapters within one quality. For version 8001 the
					// quality comes from the saved "quality_normal" setting, which defaults to
					// standard; otherwise it comes from the row's last played quality. Example:
					// with 10 chapters per quality the list has 20 entries and highHalfStart is
					// 10, so a high-quality last index of 3 maps to 13.
					int previousVersion = Environment.getLastRunVersionNumber();
					if(previousVersion == 8001){
						boolean isNormalQuality = SPHelper.getInstance().getBoolean("quality_normal", true);
						if(isNormalQuality){
							previousChapterIndex = oldBook.getLastPlayIndex() + 0;
						}else{
							previousChapterIndex = oldBook.getLastPlayIndex() + highHalfStart;
						}
					}else{
						int previouslyPlayedQuality = oldBook.getRealLastPlayedQuality();
						if(previouslyPlayedQuality == Quality.S){
							previousChapterIndex = oldBook.getLastPlayIndex() + 0;
						}else{
							previousChapterIndex = oldBook.getLastPlayIndex() + highHalfStart;
						}
					}
					// An index outside the list leaves the last played chapter unset.
					if(previousChapterIndex < chapters.size()){
						long chapterId = chapters.get(previousChapterIndex).getId();
						newBook.setLastPlayChapterId(chapterId);
					}
					BookDataService.getInstance().updateFromDatabaseForPlayData(newBook);
					// Only the first played book the loop reaches is saved as the last played
					// book; later ones are migrated without replacing it.
					if(lastPlayBook == null){
						lastPlayBook = newBook;//保存最近播放的书籍
						BookDataService.getInstance().saveLastPlayBook(newBook);
					}
				}
				} catch (Exception e) {
					LogRoot.error("tr", e);
				}
			}
		} catch (Exception e) {
			LogRoot.error("tr", e);
		} finally {
			if(c != null){
				c.close();
			}
		}
	}
	public static String getChapterMetaFile(String titlename){
		// Calling this creates the title's app data directory through getMediaAppDataDir.
		return getMediaAppDataDir(titlename) + "/" + ".chapters.meta";
	}
	
	/**
	 * @return ting media data directory 
	 */
	public static String getMediaAppDataDir(String title){
		String dir = PATH.getAppDataBaseDir() + "/" + title;
		PATH.createDirectoryIfNotExist(dir);
		return dir;
	}
	/**
	 * For local books the chapters come from scanning the local folder, and only the chapter whose
	 * index equals the last played index keeps the saved position. For online books the list is
	 * read from the serialized meta file, and an empty list is returned when that file is missing.
	 */
	private static List<Chapter> convertToChapters(ShelfItemData itemModel,int previousVer) throws Exception {
		if(!itemModel.isFromOnline()){
			Tuple<Book, List<Chapter>> result = LocalMediaBookLoader.getInstance().generateBookFromLocalDirectory(itemModel.getLocalPath());
			List<Chapter> chapters = result.getArg2();
			for (Chapter chapter : chapters) {
				if(itemModel.getLastPlayIndex() == chapter.getChapterIndex()){
					chapter.setCurrentDuration((int)itemModel.getPosition());
					LogRoot.debug("tr", "fillChapterExtraInfo..." + itemModel.getTitle() + "," + chapter.getChapterTitle() + "," + itemModel.getPosition());
				}else{
					chapter.setCurrentDuration(0);
				}
			}
			return chapters;
		}
		List<Chapter> chapters = new ArrayList<Chapter>();
		String metafile = DataTransferV1To2.getChapterMetaFile(itemModel.getTitle());
		if(new File(metafile).exists() == false){
			LogRoot.warn("tr", "lazyLoadChapters... chapter meta file not exists..." + metafile);
			return chapters;
		}
		@SuppressWarnings({ "unchecked" })
		Map<Integer, com.torbedor.ting.modules.data.entity.Chapter> existing = SerializationToolkit.readObject(Map.class, metafile);
		Collection<com.torbedor.ting.modules.data.entity.Chapter> results = existing.values();
		itemModel.setChaptersNum(results.size());
		for (com.torbedor.ting.modules.data.entity.Chapter oldChapter : results) {//低品質
			Chapter chapter = new Chapter();
			chapter.setBookId(itemModel.getBookId());
			chapter.setChapterIndex(oldChapter.getChapterIndex());
			chapter.setChapterTitle(oldChapter.getChapterName());
			chapter.setFileSize(oldChapter.getFileSize());
			fillChapterExtraInfo(itemModel, oldChapter, chapter, Quality.S,previousVer);
			chapter.setDuration((int)oldChapter.getDuration());
			chapter.setQuality(Quality.S);
			chapter.setUrl(itemModel.combineRemoteUrl(oldChapter, Quality.S));
			chapters.add(chapter);
		}
		// High-quality copies are appended after all standard copies in the same order.
		// beginTransfer relies on this when it treats chapters.size()/2 as the start of the
		// high-quality half.
		if(itemModel.getHasHighQuality()){//处理高品质
			for (com.torbedor.ting.modules.data.entity.Chapter oldChapter : results) {
				Chapter chapter = new Chapter();
				chapter.setBookId(itemModel.getBookId());
				chapter.setChapterIndex(oldChapter.getChapterIndex());
				chapter.setChapterTitle(oldChapter.getChapterName());
				chapter.setDuration((int)oldChapter.getDuration());
				chapter.setFileSize(oldChapter.getFileSize());
				chapter.setQuality(Quality.H);
				chapter.setUrl(itemModel.combineRemoteUrl(oldChapter, Quality.H));
				fillChapterExtraInfo(itemModel, oldChapter, chapter, Quality.H,previousVer);
				chapters.add(chapter);
			}
		}
		return chapters;
	}
	/**
	 * Download status here is 1 when the file is already on disk, 2 when a task for it is recorded
	 * in the old download table, and 0 otherwise. Either of the first two cases also marks the old
	 * book as downloaded or downloading.
	 */
	private static void fillChapterExtraInfo(ShelfItemData oldBook,com.torbedor.ting.modules.data.entity.Chapter oldChapter,Chapter newChapter,int quality,int previousVer) {
		if(oldBook.getLastPlayIndex() == newChapter.getChapterIndex()){
			newChapter.setCurrentDuration((int)oldBook.getPosition());
			LogRoot.debug("tr", "fillChapterExtraInfo..." + oldBook.getTitle() + "," + newChapter.getChapterTitle() + "," + oldBook.getPosition());
		}else{
			newChapter.setCurrentDuration(0);
		}
		String downloadedPath = DataTransferV1To2.getDownloadedChapterPath(oldBook,oldChapter,quality, previousVer);
		if(new File(downloadedPath).exists()){
			newChapter.setDownloadStatus(1);
			newChapter.setPath(downloadedPath);
			oldBook.setHasDownloadedOrDownloading(true);
		}else{
			OldDownloadTask downloadtask = DownloadingItemsRepo.getInstance().queryDownloadingItem(oldBook.getBookId(), oldChapter.getChapterIndex(), quality);
			if(downloadtask == null){
				newChapter.setDownloadStatus(0);
			}else{ 
				newChapter.setDownloadStatus(2);
				// The expected path and size are copied only when the task has recorded a positive
				// total size; otherwise only the status is set.
				if(downloadtask.getTotalBytes() > 0){
					newChapter.setFileSize(downloadtask.getTotalBytes());
					newChapter.setPath(downloadedPath);
				}
				oldBook.setHasDownloadedOrDownloading(true);
			}
		}
	}
	/*将旧实体转换为新实体*/
	private static Book convertToBook(ShelfItemData itemModel){
		Book newBook = new Book();
		newBook.setAuthor(itemModel.getAuthor());
		newBook.setBookId(itemModel.getBookId());
		newBook.setCoverUrl(itemModel.getCoverUrl());
		newBook.setDeclaimer(itemModel.getAuthor());
		newBook.setFrom(itemModel.isFromOnline()?Book.BookFrom.ONLINE:Book.BookFrom.LOCATION);
		// Local books are keyed by their folder path with one trailing slash removed, so
		// "/sdcard/a/" becomes "/sdcard/a". A path of just "/" is left as it is.
		if(newBook.getFrom() == Book.BookFrom.LOCATION){
			String bookId = itemModel.getLocalPath();
			if(bookId.length() > 1 && bookId.endsWith("/")){
				bookId = bookId.substring(0,bookId.length() - 1);
			}
			newBook.setBookId(bookId);
		}
		newBook.setLastListenTime(itemModel.getLastPlayedTime());
		newBook.setMaxChapterCount(itemModel.getChaptersNum());
		newBook.setTitle(itemModel.getTitle());
		newBook.setMaxQuality(itemModel.getHasHighQuality()?Quality.H:Quality.S);
		// The old cover is copied from the per-title app data directory to the new book's cover
		// path.
		String coverPathOld = getCoverPath(itemModel.getTitle());
		String coverPath = PATH.getCoverPath(newBook);
		FileUtils.copy(new File(coverPathOld), new File(coverPath));
		return newBook;
	}
	/**拼凑被下载的章节路径*/
	public static String getDownloadedChapterPath(ShelfItemData oldBook,
			com.torbedor.ting.modules.data.entity.Chapter chapter,int quality, int previousVer) {
		String title = oldBook.getTitle();
		String bookDir = getShelfDataDirByContract(title,previousVer);
		String chapterTitle = oldBook.combineChapterName(chapter);
		// Standard chapters sit directly in the book folder, and high-quality ones in a fixed
		// subfolder. For example, book "X" gives "<media dir>/X/<chapter name>.mp3" or "<media
		// dir>/X/<subfolder>/<chapter name>.mp3".
		String chapterDir = bookDir + "/" + chapterTitle + ".mp3";
		if(quality == Quality.H){
			chapterDir = bookDir + "/" + "高品质" + "/" + chapterTitle + ".mp3";
		}
		return chapterDir;
	}
	public static String getShelfDataDirByContract(String titlename,int previousVer) {
		return getBookDir(previousVer) + "/" + titlename ;
	}
	public static String getBookDir(int previousVer) {
		return getMediaStoredDir(previousVer);
	}
	
	/**拼凑封面图片路径*/
	public static String getCoverPath(String titlename){
		return getMediaAppDataDir(titlename) + "/" + ".cover.thumb";
	}
	
	public static String getMediaStoredDir(int previousVer){
		// A saved custom download folder takes precedence. When none is set, the folder is on
		// external storage, and its name depends on whether the previous version was at most 8011.
		String customDir = SPHelper.getInstance().getString("media_download_dir", "");
		if(TextUtils.isEmpty(customDir)){
			if(previousVer <= 8011){
				customDir = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/iReader听书";
			}else{
				customDir = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/掌阅听书";
			}
		}
		return customDir;
	}
}
