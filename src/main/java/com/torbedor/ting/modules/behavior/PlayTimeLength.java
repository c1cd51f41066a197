/*
 * Holds one lazily created, process-wide record of a book, a start time and the last play status.
 * Callers write and read these values; the class does no timing itself.
 */
package com.torbedor.ting.modules.behavior;

import com.torbedor.ting.base.data.model.Book;

public class PlayTimeLength {

	/**
	 * volatile lets the double-checked creation in getInstance hand a fully built object to other
	 * threads.
	 */
	private static volatile PlayTimeLength Instance;
	
	private long mStartPlayTime;
	private int mLastPlayStatus;
	private Book mBook;

	public static PlayTimeLength getInstance() {
		if (null == Instance) {
			synchronized (PlayTimeLength.class) {
				if (null == Instance) {
					Instance = new PlayTimeLength();
				}
			}
		}
		return Instance;
	}

	public void setBook(Book book) {
		mBook = book;
	}

	public Book getBook() {
		return mBook;
	}
	
	public void setStartTime(long StartTime) {
		mStartPlayTime = StartTime;
	}
	
	public long getStartTime() {
		return mStartPlayTime;
	}
	
	public void setPlayStatus(int value) {
		mLastPlayStatus = value;
	}
	
	public int getPlayStatus() {
		return mLastPlayStatus;
	}
}
