/*
 * Record of one cached resource: a meta file and a data file on disk, plus stored fields such as
 * URL, data id and timestamps. Each path is kept both as a string and as a File; the setters
 * update both, and the File getters rebuild a missing File from its path through updateInfo, which
 * covers instances filled field by field after the no-arg constructor. Sizes come from the data
 * file's current length on disk. Identity is the data id alone.
 */
package com.torbedor.ting.modules.media.streamingproxy.cache;

import com.torbedor.ting.base.data.DataEntity;

import java.io.File;

public class CacheFile extends DataEntity {
	private long createdTime;
	private String resourceUrl;
	private long lastUsedTime;
	private String dataId;
	private long size;
	private long id = -1;

	private String metaPath;
	private String cachePath;

	private File metaPathFile;
	private File cachePathFile;

	public CacheFile() {

	}

	public CacheFile(String metaPath, String cachePath) {
		this.metaPath = metaPath;
		this.cachePath = cachePath;
		this.metaPathFile = new File(metaPath);
		this.cachePathFile = new File(cachePath);
	}

	public void setMetaPath(String metaPath) {
		this.metaPath = metaPath;
		this.metaPathFile = new File(metaPath);
	}

	/**
	 * Unlike the other setters, this one derives the string from the File.
	 */
	public void setMetaPathFile(File metaPathFile) {
		this.metaPathFile = metaPathFile;
		this.metaPath = metaPathFile.getPath();
	}

	public String getMetaPath() {
		return metaPath;
	}

	public String getCachePath() {
		return cachePath;
	}

	public File getMetaPathFile() {
		updateInfo();
		return metaPathFile;
	}

	public File getCachePathFile() {
		updateInfo();
		return cachePathFile;
	}

	/**
	 * Only the two disk files go; CleanStragegy removes the database row through DataStore
	 * separately.
	 */
	public void delete() {
		metaPathFile.delete();
		cachePathFile.delete();
	}

	/**
	 * Reads the length straight from cachePathFile without calling updateInfo first.
	 */
	public long totalSize() {
		return cachePathFile.length();
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}

	public String getResourceUrl() {
		return resourceUrl;
	}

	public void setResourceUrl(String resourceUrl) {
		this.resourceUrl = resourceUrl;
	}

	public long getLastUsedTime() {
		return lastUsedTime;
	}

	public void setLastUsedTime(long lastUsedTime) {
		this.lastUsedTime = lastUsedTime;
	}

	@Override
	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}
	@Override
	public String getTid() {
		return dataId;
	}

	@Override
	public void setTid(long tid) {
		// The numeric id is stored as the string dataId, so getTid and getDataId return the same
		// value.
		this.dataId = String.valueOf(tid);
	}

	public void setCachePath(String cachePath) {
		this.cachePath = cachePath;
		this.cachePathFile = new File(cachePath);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof CacheFile)) {
			return false;
		}

		CacheFile cf = (CacheFile) o;
		// Only dataId is compared, so two entries with different paths but the same id are equal;
		// hashCode uses the same key.
		return dataId.equals(cf.dataId);
	}

	@Override
	public int hashCode() {
		return getDataId().hashCode();
	}

	/**
	 * The value passed to setSize is ignored here; the result is the live length of the data file,
	 * which File.length reports as 0 when the file is absent.
	 */
	public long getSize() {
		updateInfo();
		return cachePathFile.length();
	}

	public void setSize(long size) {
		this.size = size;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * Fills in only the File fields that are still null, leaving any that were already set.
	 */
	public void updateInfo() {
		if (metaPathFile == null) {
			this.metaPathFile = new File(metaPath);
		}

		if (cachePathFile == null) {
			this.cachePathFile = new File(cachePath);
		}
	}
}
