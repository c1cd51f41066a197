/*
 * Holds the state of one chapter download (source URL, target path, quality, byte progress and an
 * availability flag) and packs the fields that identify and drive the transfer into a Request
 * value. Both classes treat two entries as equal when book id, chapter index and quality match, so
 * URL, paths, progress and tid play no part in hash-based lookups.
 */
package com.torbedor.ting.modules.data.entity;

public class OldDownloadTask {
	private String bookId;
	private int chapterIndex;
	private long createdTime;
	private int downloadedBytes;
	private long totalBytes;
	private int quality;
	private String savedPath;
	private String downloadUrl;
	/**
	 * Stays -1 until setTid assigns an id.
	 */
	private int tid = -1;
	private boolean isAvailable = true;
	
	public boolean isAvailable() {
		return isAvailable;
	}
	public void setAvailable(boolean isAvailable) {
		this.isAvailable = isAvailable;
	}
	
	/**
	 * Builds a new Request on each call from the current fields, so later setter calls on this
	 * task do not change a Request already returned.
	 */
	public Request getRequest() {
		return new Request(bookId, chapterIndex, downloadUrl, savedPath, quality);
	}
	public int getQuality() {
		return quality;
	}
	public void setQuality(int quality) {
		this.quality = quality;
	}
	public int getTid() {
		return tid;
	}
	public void setTid(int tid) {
		this.tid = tid;
	}
	public int getChapterIndex() {
		return chapterIndex;
	}
	public void setChapterIndex(int chapterIndex) {
		this.chapterIndex = chapterIndex;
	}
	public String getBookId() {
		return bookId;
	}
	public void setBookId(String bookId) {
		this.bookId = bookId;
	}
	public int getDownloadedBytes() {
		return downloadedBytes;
	}
	public void setDownloadedBytes(int downloadedBytes) {
		this.downloadedBytes = downloadedBytes;
	}
	public long getTotalBytes() {
		return totalBytes;
	}
	public void setTotalBytes(long totalBytes) {
		this.totalBytes = totalBytes;
	}
	public int getDownloadedPercent() {
		// Multiplying by 100L widens to long before the product, so large byte counts do not
		// overflow int; totalBytes must be non-zero. Example: 250 of 1000 bytes gives 25.
		return (int)(downloadedBytes * 100L / (totalBytes));
	}
	public long getCreatedTime() {
		return createdTime;
	}
	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}
	public String getDownloadUrl() {
		return downloadUrl;
	}
	public String getSavedPath() {
		return savedPath;
	}
	public String getSavedTempPath() {
		// The partial file sits beside the final path, e.g. a/b.mp3 becomes a/b.mp3.partial.
		return getSavedPath() + ".partial";
	}
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	public void setSavedPath(String savedPath) {
		this.savedPath = savedPath;
	}
	
	public boolean equals(Object o) {
		boolean result = false;
		if (o instanceof OldDownloadTask) {
			OldDownloadTask r = (OldDownloadTask) o;
			if (bookId.equals(r.bookId) && chapterIndex == r.chapterIndex && quality == r.quality) {
				result = true;
			}
		}
		return result;
	}
	
	public int hashCode() {
		// Hashes the same three fields that equals compares, which keeps the two consistent.
		return new String(bookId + "," + chapterIndex + "," + quality).hashCode();
	}
	
	public static class Request {
		public String BookId;
		public int ChapterIndex;
		public String Url;
		public String SavedPath;
		public int Quality;
		
		public Request(String bookId, int chapterIndex, String url, String savedPath, int quality) {
			BookId = bookId;
			ChapterIndex = chapterIndex;
			SavedPath = savedPath;
			Quality = quality;
			Url = url;
		}
		
		public boolean equals(Object o) {
			boolean result = false;
			if (o instanceof Request) {
				Request r = (Request) o;
				if (BookId.equals(r.BookId) && ChapterIndex == r.ChapterIndex && Quality == r.Quality) {
					result = true;
				}
			}
			return result;
		}
		
		public int hashCode() {
			return new String(BookId + "," + ChapterIndex + "," + Quality).hashCode();
		}
		
		public String toString() {
			return "DownloadTask.Request is " + BookId + "," + ChapterIndex;
		}
	}
}
