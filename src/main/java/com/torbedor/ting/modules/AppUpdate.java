/*
 * Runs one-time data migrations based on the version number recorded from the previous run. exec
 * first rewrites online book ids shorter than eight characters into eight-digit ids. It does this
 * in the stored last-played book, in the book table and in every chapter row of each such book. It
 * then moves token files into the app's base directory. Each step runs only when the recorded
 * version is non-zero and below its own threshold. Failures are logged or printed rather than
 * thrown, so one bad item doesn't stop the rest.
 */
package com.torbedor.ting.modules;

import com.torbedor.ting.base.PATH;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.Chapter;
import com.torbedor.ting.base.log.LogRoot;
import com.torbedor.ting.base.startup.Environment;

import java.io.File;
import java.util.List;

public class AppUpdate {

	/**版本升级操作入口*/
	public static void exec() {
		updateBookId();
		
		updateTo3_3_0();
	}
	
	private static void updateBookId() {
		int lastVersion = Environment.getLastRunVersionNumber();
		//更新书号为8位数
		if(lastVersion < 807133 && lastVersion != 0) {
			List<Book> books = BookDataService.getInstance().queryFromDatabase();
			try {
				Book lastBook = BookDataService.getInstance().queryLastPlayBookFromStorage();
				if (lastBook != null && lastBook.getFrom() == Book.BookFrom.ONLINE
						&& lastBook.getBookId().length() < 8) {
					// Adds 30000000 to the numeric id, so "1234" becomes "30001234"; a non-numeric
					// id throws and is only logged.
					int bookId = Integer.parseInt(lastBook.getBookId());
					lastBook.setBookId((30000000 + bookId) + "");
					BookDataService.getInstance().saveLastPlayBook(lastBook);
				}
			} catch (Exception e) {
				LogRoot.debug("tr", e.toString());
			}
			for (Book book : books) {
				try {
					if (book.getFrom() == Book.BookFrom.ONLINE && book.getBookId().length() < 8) {
						// Chapters are read by the book while it still has its old id; the same
						// t_bookId pair is then written to the book and to each chapter so they
						// keep matching.
						List<Chapter> chapters = ChapterDataService.getInstance().queryFromDatabase(book);
						int bookId = Integer.parseInt(book.getBookId());
						String[] bookIdPair = { "t_bookId", (bookId + 30000000) + "" };
						BookDataService.getInstance().updateFromDataBase(book, new String[][] { bookIdPair });
						for (Chapter chapter : chapters) {
							ChapterDataService.getInstance().updateFromDataBase(chapter, new String[][] { bookIdPair });
						}
					}
				} catch (Exception e) {
					LogRoot.debug("tr", e.toString());
				}
			}
		}
	}
	
	private static void updateDirectory () {
		//修改存储的token目录（原来sdmain/.SA_tingapp/token）
		try {
			String old = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/.SA_tingapp/token";
			File oldDir = new File(old);
			if (oldDir != null && oldDir.exists() && oldDir.isDirectory()) {
				File[] files = oldDir.listFiles();
				if (files != null) {
					String dir = PATH.PATH_BASE_APP + "/token";
					PATH.createDirectoryIfNotExist(dir);
					for (File file : files) {
						// Files are moved one by one into the new token directory; the old
						// directory itself is left in place.
						file.renameTo(new File(dir + "/" + file.getName()));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**更新至3.3.0版本*/
	private static void updateTo3_3_0() {
		int version = Environment.getLastRunVersionNumber();
		if (version < 814133 && version != 0) {
			updateDirectory();
		}
	}
}
