/*
 * Pairs one book with one chapter for a single playback and carries timing data about it. The
 * constructor throws a RuntimeException when either is null, so getBook and getChapter never
 * return null for a built task. The preparing-time, prepared-time and begin-position setters only
 * write while the stored value is zero or less, so the first positive value sticks. The stop time
 * can be overwritten freely. previousPlayTask holds a link to one earlier task.
 */
package com.torbedor.ting.modules.media;

import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.Chapter;

/**
 * 专门用来表示 书-章节 这样的关系
 * 
 */
public class PlayTask {

	private Book book;
	private Chapter chapter;
	private PlayTask previousPlayTask; // 只记录一节
	private long preparingTime;
	private long preparedTime;
	private long stopPlayTime;
	private int beginPlayPosition;
	
	public PlayTask(Book book, Chapter chapter) {
		this.book = book;
		this.chapter = chapter;
		if (this.book == null) {
			throw new RuntimeException("bad playtask data will not constructed...book is null!");
		}
		if (this.chapter == null) {
			throw new RuntimeException("bad playtask data will not constructed...chapter is null!");
		}
	}
	
	public Book getBook() {
		return book;
	}
	public Chapter getChapter() {
		return chapter;
	}
	
	public PlayTask getPreviousPlayTask() {
		return previousPlayTask;
	}
	public void setPreviousPlayTask(PlayTask previousPlayTask) {
		this.previousPlayTask = previousPlayTask;
	}
	public long getPreparingTime() {
		return preparingTime;
	}
	public void setPreparingTime(long preparingTime) {
		// Example: setPreparingTime(500) then setPreparingTime(900) keeps 500, while a first call
		// with 0 stores 0 and leaves the slot open.
		if (this.preparingTime <= 0)
			this.preparingTime = preparingTime;
	}
	public long getPreparedTime() {
		return preparedTime;
	}
	public void setPreparedTime(long preparedTime) {
		if (this.preparedTime <= 0)
			this.preparedTime = preparedTime;
	}
	public long getStopPlayTime() {
		return stopPlayTime;
	}
	public void setStopPlayTime(long stopPlayTime) {
		this.stopPlayTime = stopPlayTime;
	}

	public void setBeginPlayPosition(int beginPlayPosition) {
		if (this.beginPlayPosition <= 0) {
			this.beginPlayPosition = beginPlayPosition;
		}
	}
	public int getBeginPlayPosition() {
		return beginPlayPosition;
	}
}
