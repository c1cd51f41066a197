/*
 * Singleton index of the folders used by shelf books, split by whether each book came from online
 * or local sources and rebuilt from a book list by initData. Queries return false until initData
 * has run, and addLocalBook needs initData first because the local set starts out null.
 */
package com.torbedor.ting.modules.local;

import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.io.FileUtils;
import com.torbedor.ting.modules.config.PATH;

import java.util.HashSet;
import java.util.List;

public class BookShelfHolder {
	private HashSet<String> mOnlineFolders;
	private HashSet<String> mLocalFolders;
	private static BookShelfHolder mInstance = new BookShelfHolder();

	public static BookShelfHolder getInstance() {
		return mInstance;
	}

	private BookShelfHolder() {

	}

	/**
	 * Replaces both sets, so folders added earlier through addLocalBook are dropped.
	 */
	public void initData(List<Book> books) {
		mOnlineFolders = new HashSet<String>();
		mLocalFolders = new HashSet<String>();
		for (Book book : books) {
			List<String> dirs = PATH.getBookUseDirs(book);
			for (String string : dirs) {
				// 1: online book
				if (book.getFrom() == Book.BookFrom.ONLINE) {
					mOnlineFolders.add(string);
				} else {
					mLocalFolders.add(string);
				}
			}
		}
	}

	public boolean isExist(String folderDir) {
		boolean inOnlineFolders = mOnlineFolders != null
				&& mOnlineFolders.contains(folderDir);
		boolean inLocalFolders = mLocalFolders != null
				&& mLocalFolders.contains(folderDir);
		return inOnlineFolders || inLocalFolders;
	}

	/**
	 * A folder used by both an online and a local book sits in both sets, and this still returns
	 * true for it.
	 */
	public boolean isLocalBook(String folderDir) {
		return mLocalFolders != null && mLocalFolders.contains(folderDir);
	}

	public void addLocalBook(String folderDir) {
		// Paths that do not exist on disk are ignored.
		if (FileUtils.exists(folderDir)) {
			mLocalFolders.add(folderDir);
		}
	}
}
