/*
 * Pairs a Book with a selection flag for the download manager list. It answers count questions by
 * querying ChapterDataService and DownloadTaskService on every call, with nothing cached. setBook
 * must run before any count or status text is requested.
 */
package com.torbedor.ting.modules.download;

import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.modules.ChapterDataService;

public class DownloadManagerItemData {
	private boolean isChecked;
	private Book book;

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public Book getBook() {
		return book;
	}

	public void setBook(Book book) {
		this.book = book;
	}


	/**
	 * Runs two queries on each call, one for downloaded and one for total chapters; 3 and 10 give
	 * "3集已下载/共10集".
	 */
	public String getDownloadStautsContent() {
		return getDownloadedItemsCount()+"集已下载"+"/共"+getTotalItemsCount()+"集";
	}

	public int getTotalItemsCount() {
        String bookId = book.getBookId();
		int count = ChapterDataService.getInstance().queryFromDatabaseWithoutUnDownload(bookId).size();
		return count;
	}

	public int getDownloadingItemsCount() {
        String bookId = book.getBookId();
		return DownloadTaskService.getInstance().quaryFromDownloadQueue(bookId).size();
	}
	public int getDownloadedItemsCount() {
        String bookId = book.getBookId();

		return ChapterDataService.getInstance().queryFromDatabaseWithDownloaded(bookId).size();
	}

	public int getDownloadStatus() {
		// Always returns 0, whatever the book's downloads are.
		return 0;
	}
}
