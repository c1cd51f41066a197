/*
 * A serializable chapter record whose id also serves as the ManagedData tid: getTid renders it as
 * text and setTid writes it, so both name the same field. Identity goes by content, not by id.
 * equals and hashCode use the book id, the chapter index and the quality, while isSameChapter
 * leaves quality out so that two qualities of one chapter match.
 */
package com.torbedor.ting.base.data.model;

import com.torbedor.ting.base.data.ManagedData;

import java.io.Serializable;

/**
 * Chapter record, one row per chapter and quality. The id is the local row id.
 */
public class Chapter extends ManagedData implements Serializable {
	/**
	 * Kept fixed, so chapters serialized earlier still read back after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * -1 marks a chapter that has no row id yet; getTid then returns "-1".
	 */
	private long id = -1;
	private String bookId;
	private int chapterIndex;
	private int quality;
	private String chapterTitle;
	private String url;
	private String path;
	private long fileSize;
	private int duration;
	private int currentDuration;
	private int payStatus;
	private long downloadSortWeight;
	private int downloadStatus;
	/** Price text of an online chapter, from the chapter list; not stored. */
	private String asset;

	public Chapter() {
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public int getChapterIndex() {
		return chapterIndex;
	}

	public void setChapterIndex(int chapterIndex) {
		this.chapterIndex = chapterIndex;
	}

	public int getQuality() {
		return quality;
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}

	public String getChapterTitle() {
		return chapterTitle;
	}

	public void setChapterTitle(String chapterTitle) {
		this.chapterTitle = chapterTitle;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getCurrentDuration() {
		return currentDuration;
	}

	public void setCurrentDuration(int currentDuration) {
		this.currentDuration = currentDuration;
	}

	public int getPayStatus() {
		return payStatus;
	}

	public void setPayStatus(int payStatus) {
		this.payStatus = payStatus;
	}

	public long getDownloadSortWeight() {
		return downloadSortWeight;
	}

	public void setDownloadSortWeight(long downloadSortWeight) {
		this.downloadSortWeight = downloadSortWeight;
	}

	public int getDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	public String getAsset() {
		return asset;
	}

	public void setAsset(String asset) {
		this.asset = asset;
	}

	@Override
	public String getTid() {
		return "" + this.getId();
	}

	@Override
	public void setTid(long id) {
		// Writes the same field getId reads, so a tid set through ManagedData becomes the local
		// id.
		this.id = id;
	}

	/**
	 * The same chapter of the same book, whatever its quality.
	 */
	public boolean isSameChapter(Chapter other) {
		// A null bookId never matches, not even another chapter whose bookId is also null.
		return other != null && bookId != null && bookId.equals(other.getBookId())
				&& chapterIndex == other.getChapterIndex();
	}

	/**
	 * The same chapter at the same quality.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Chapter)) {
			return false;
		}
		Chapter other = (Chapter) o;
		// Adds the quality check on top of isSameChapter, so two qualities of one chapter are
		// unequal.
		return isSameChapter(other) && quality == other.getQuality();
	}

	@Override
	public int hashCode() {
		// Combines the same fields that equals compares, so equal chapters hash alike; e.g. a
		// bookId hash h, index 3 and quality 2 give h*961 + 95, with int overflow simply wrapping.
		return (bookId == null ? 0 : bookId.hashCode()) * 31 * 31 + chapterIndex * 31 + quality;
	}
}
