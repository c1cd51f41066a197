/*
 * Works as a singleton that carries out playlist actions: deleting a downloaded chapter after
 * confirmation, starting playback, and starting single or batch downloads. Online playback and
 * both downloads run on the download thread. They make sure the book is in the database and that
 * its chapter list is fetched, and stop when checkAndUpdate returns 2. Deleting a local chapter
 * also updates the last-played chapter so it stays in step with the shifted indices. Results reach
 * callers through the Runnables they pass in, not through return values.
 */
package com.torbedor.ting.modules.playlist;

import android.view.View;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.Chapter;
import com.torbedor.ting.base.data.model.Quality;
import com.torbedor.ting.modules.BookDataService;
import com.torbedor.ting.modules.ChapterDataService;
import com.torbedor.ting.modules.DownloadChapterService;
import com.torbedor.ting.modules.MediaService;
import com.torbedor.ting.modules.ThreadService;
import com.torbedor.ting.modules.download.DownloadFrameService;
import com.torbedor.ting.modules.download.DownloadListItemData;
import com.torbedor.ting.modules.pay.PayService;

import java.util.List;

public class PlayListFrameService {

	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static PlayListFrameService mInstance = new PlayListFrameService();

	public static PlayListFrameService getInstance() {
		return mInstance;
	}

	private PlayListFrameService() {

	}

	/**
	 * 删除下载的一章
	 */
	public void delete(final DownloadListItemData itemData, final Runnable runnable) {
		// Nothing is deleted until the user confirms; the listener is attached only to the confirm
		// action.
		AppModule.showMessageBox("删除","确定要删除《"+itemData.getChapter().getChapterTitle()+"》？" ,new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Book book = itemData.getBook();
				Chapter chapter = itemData.getDownloadChapter();
				// For online books, the book is also removed from the download manager once none
				// of its chapters remain downloaded. In both branches the caller's runnable runs
				// before the download list is notified.
				if(book.getFrom()==Book.BookFrom.ONLINE){
					ChapterDataService.getInstance().deleteOnlineChapterAndClearBookDir(book, chapter);
					List<Chapter> chapters = ChapterDataService.getInstance().queryFromDatabaseWithoutUnDownload(book.getBookId());
					if(chapters.size()== 0){
						BookDataService.getInstance().deleteFromDownloadManager(book);
					}
					runnable.run();
					DownloadFrameService.getInstance().notifyDataChanged();
				}else{
					deleteLocalChapter(book, chapter);
					runnable.run();
					DownloadFrameService.getInstance().notifyDataChanged();
				}
			}
		});
	}
	
	public void playLocalChapter(Book book,Chapter chapter,Runnable playsuccess,Runnable playfail){	
		MediaService.getInstance().play(book, chapter, false, playsuccess, playfail);
	}
	
	private void deleteLocalChapter(Book book,Chapter chapter){
		// The last-played chapter is read before the deletion, so the comparisons below use the
		// state from before the delete.
		Chapter lastplayChapter = MediaService.getInstance().getLastPlayChapter();
		ChapterDataService.getInstance().deleteLocalChapter(book,chapter);
		// When the deleted chapter was the last one played, play moves to the chapter found by
		// getNextChapter, starting from position 0, and the book's play record is saved. If no
		// such chapter exists, nothing changes.
		if(chapter.equals(lastplayChapter)){
			Chapter nextChapter = getNextChapter(chapter);
			if(nextChapter != null){
				nextChapter.setCurrentDuration(0);
				book.setLastPlayChapterId(nextChapter.getId());
				BookDataService.getInstance().updateFromDatabaseForPlayData(book);
				BookDataService.getInstance().saveLastPlayBook(book);	
				MediaService.getInstance().updatePlayTask(book, nextChapter);
			}
		}else if(lastplayChapter != null && chapter.getChapterIndex() < lastplayChapter.getChapterIndex()){
			lastplayChapter.setChapterIndex(lastplayChapter.getChapterIndex()-1);
			MediaService.getInstance().updatePlayTask(book, lastplayChapter);
		}
		
	}
	private Chapter getNextChapter(Chapter chapter){
		// Tries the same index first and then the index minus one, both at quality S. Returns null
		// when neither exists.
		Chapter nextChapter = ChapterDataService.getInstance().queryFromDatabase(chapter.getBookId(), chapter.getChapterIndex(), Quality.S);
		if(nextChapter == null){
			nextChapter = ChapterDataService.getInstance().queryFromDatabase(chapter.getBookId(), chapter.getChapterIndex()-1, Quality.S);
		}
		return nextChapter;
	}
	
	public void playOnlineChapter(final Book book,final Chapter currentChapter,final Runnable playsuccess,final Runnable playfail){
		ThreadService.runOnDownloadThread(new Runnable() {
			@Override
			public void run() {
				// A class-wide lock makes concurrent online play requests run one at a time.
				synchronized (PlayListFrameService.class) {
					Chapter chapter = currentChapter;
					boolean isShowInShelf = BookDataService.getInstance().exist(book.getBookId());
					// A book that is not yet stored is inserted before playback.
					if(!isShowInShelf)BookDataService.getInstance().insert(book);
					// Because of short-circuiting, checkAndUpdate only runs when no chapters are
					// stored. Playback goes ahead unless that refresh returns 2.
					if( ChapterDataService.getInstance().queryChaptersCount(book.getBookId())!=0 || ChapterDataService.getInstance().checkAndUpdate(book, true) != 2){
						// A null chapter means playback starts from the first stored chapter at
						// quality S.
						if(chapter == null){
							chapter = ChapterDataService.getInstance().quaryFromDatabaseFirst(book,Quality.S);
						}
						Chapter newchapter = MediaService.getInstance().getTheChapter(book, chapter);
						Chapter lastPlayChapter = MediaService.getInstance().getLastPlayChapter();
						// If the same chapter was the last one played, playback resumes from its
						// saved position.
						if(lastPlayChapter!=null&&lastPlayChapter.isSameChapter(newchapter))
							newchapter.setCurrentDuration(lastPlayChapter.getCurrentDuration());
						// The book is read from the database again, so play receives the stored
						// state after any insert or update above.
						Book newBook = BookDataService.getInstance().queryFromDatabase(book.getBookId());
						MediaService.getInstance().play(newBook, newchapter, false, playsuccess, playfail);
					}
				}
			}
		});
		
	}
	
	/**
	 * 下载章节
	 */
	public void download(final String bookId,final int cindex,final int quality){
		ThreadService.runOnDownloadThread(new Runnable() {
			@Override
			public void run() {
				Book book = BookDataService.getInstance().queryFromDatabase(bookId);
				// A book missing from the database is inserted by id. If the insert returns null,
				// nothing is downloaded.
				if(book == null){
					book = BookDataService.getInstance().insert(bookId);
					if(book == null) return;
				}
				// Chapters are refreshed only when the stored count differs from the book's
				// maximum chapter count, and a result of 2 aborts the download.
				if(ChapterDataService.getInstance().queryChaptersCount(bookId)!=book.getMaxChapterCount()){
					int ret = ChapterDataService.getInstance().checkAndUpdate(book, true) ;
					if(ret == 2) {
						return;
					}
				}
				Book newBook = BookDataService.getInstance().queryFromDatabase(book.getBookId());
				Chapter newChapter = ChapterDataService.getInstance().queryFromDatabase(newBook, cindex, quality);
				// The download task starts only when PayService.pay returns true.
				boolean canDownload = PayService.getIntance().pay(newBook, newChapter,2);
				if (canDownload) {
					DownloadChapterService.getInstance().startDownloadTask(newBook, newChapter);
					DownloadFrameService.getInstance().notifyDataChanged();
				}	
			}
		});
	}
	
	/**
	 * 批量下载章节
	 */
	public void batchDownload(final String bookId, final int start,final int end,final int quality){
		// Clears the earlier pay result on the calling thread, before the batch is queued.
		MediaService.getInstance().clearPayResult();
		ThreadService.runOnDownloadThread(new Runnable() {
			@Override
			public void run() {
				Book book;
				book = BookDataService.getInstance().queryFromDatabase(bookId);
				if(book == null){
					book = BookDataService.getInstance().insert(bookId);
					if(book == null) return;
				}
				// If the stored count already matches the maximum, checkAndUpdate is skipped.
				// Otherwise the chapters are refreshed, and the batch goes ahead unless the
				// refresh returns 2.
				if( ChapterDataService.getInstance().queryChaptersCount(bookId)==book.getMaxChapterCount() || ChapterDataService.getInstance().checkAndUpdate(book, true) != 2){
					Book newBook = BookDataService.getInstance().queryFromDatabase(book.getBookId());
					// Fetches the chapters from start to end at the requested quality, and pay is
					// checked for that same range.
					List<Chapter> chapters = ChapterDataService.getInstance().queryFromDatabase(newBook, quality,start, end);
					boolean canDownload = PayService.getIntance().pay(newBook, chapters,start,end,quality);
					if (canDownload) {
						DownloadChapterService.getInstance().startDownloadTasks(newBook, chapters);
						DownloadFrameService.getInstance().notifyDataChanged();
					}	
				}
			}
		});
	}
	

}
