package com.torbedor.ting.modules.data.entity;

import java.io.Serializable;

/**
 * A chapter as the old version kept it: serialized, keyed by chapter index, in each online book's
 * ".chapters.meta" file. Only the migration to the new model reads it.
 */
public class Chapter implements Serializable {
	private static final long serialVersionUID = 1L;

	private int chapterIndex;
	private String chapterName;
	private long fileSize;
	private long duration;
	private String remoteUrl;

	public Chapter(int chapterIndex, String chapterName, long fileSize, long duration, String remoteUrl) {
		this.chapterIndex = chapterIndex;
		this.chapterName = chapterName;
		this.fileSize = fileSize;
		this.duration = duration;
		this.remoteUrl = remoteUrl;
	}
	public int getChapterIndex() {
		return chapterIndex;
	}
	public String getChapterName() {
		return chapterName;
	}
	public long getFileSize() {
		return fileSize;
	}
	public long getDuration() {
		return duration;
	}
	public String getRemoteUrl() {
		return remoteUrl;
	}
}
