/*
 * Holds one audiobook's record: its identity (the numeric id and the bookId string), its
 * descriptive text, shelf, download and playback state, and sync and update-notification settings.
 * getTid, setTid and isShowInShelf all work on the numeric id, while getDataId and equals use
 * bookId. Some getters replace unset values with defaults. toJsonObject copies a chosen subset of
 * fields into a JSONObject.
 */
package com.torbedor.ting.base.data.model;

import com.torbedor.ting.base.data.ManagedData;
import com.torbedor.ting.base.log.LogRoot;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Book extends ManagedData implements Serializable {
	private static final long serialVersionUID = 1L;

	public class BookFrom {
		public static final int LOCATION = 0;
		public static final int ONLINE = 1;
	}
	
	/**
	 * isPresetBook compares presetMode with PresetBook. The field's default of 0 equals Normal.
	 */
	public static class PresetMode {
		public static final int Normal = 0;
		public static final int PresetBook = 1;
	}
	
	/**
	 * Stays -1 until setId or setTid assigns another value; isShowInShelf returns false while it
	 * is -1.
	 */
	private long id = -1;
	private String bookId;
	private String author;
	private String declaimer;
	private String title;
	private String coverUrl;
	private String introduce;
	private int from;
	private int maxQuality;
	private long createTime;
	private int maxChapterCount;
	private long lastListenTime;
	/**
	 * Starts at -1 and is copied unchanged into toJsonObject's output.
	 */
	private long lastPlayChapterId = -1;
	/**
	 * A value of 0 counts as unset: getSerial replaces it with SerialStatus.Serialize.
	 */
	private int serial;
	private String serialStatus;
	private String price;
	private int downloadStatus;
	/** 下载时的排序权重 */
	private long downloadSortWeight;
	/** 书架里面的排序权重 */
	private long shelfSortWeight;
	/** 当前书的数据所在预置还是普通渠道的模式：PresetMode */
	private int presetMode;
	/** 上次同步数据的时间 */
	private long lastDataUpdateTime;
	/** 是否开启了订阅更新的通知，0：关闭；1：开启 */
	private int updateNotifyMode;
	
	public long getDownloadSortWeight() {
		return downloadSortWeight;
	}

	public void setDownloadSortWeight(long downloadSortWeight) {
		this.downloadSortWeight = downloadSortWeight;
	}

	public Book() {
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

	public String getAuthor() {
		// Never returns null: a null author becomes "".
		return author != null && !author.isEmpty() ? author : "";
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getDeclaimer() {
		return declaimer != null && !declaimer.isEmpty() ? declaimer : "";
	}

	public void setDeclaimer(String declaimer) {
		this.declaimer = declaimer;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public int getFrom() {
		return from;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	public int getMaxQuality() {
		return maxQuality;
	}

	public void setMaxQuality(int quality) {
		this.maxQuality = quality;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getMaxChapterCount() {
		return maxChapterCount;
	}

	public void setMaxChapterCount(int maxChapterCount) {
		this.maxChapterCount = maxChapterCount;
	}

	public long getLastListenTime() {
		return lastListenTime;
	}

	public void setLastListenTime(long lastListenTime) {
		this.lastListenTime = lastListenTime;
	}

	public long getLastPlayChapterId() {
		return lastPlayChapterId;
	}

	public void setLastPlayChapterId(long lastPlayChapterId) {
		this.lastPlayChapterId = lastPlayChapterId;
	}

	public int getSerial() {
		// Reading here also writes the field. A 0 is stored as 300 from then on, so toJsonObject
		// emits "serial":0 before the first getSerial call and 300 after it.
		if (serial == 0)
			serial = SerialStatus.Serialize;
		return serial;
	}

	public void setSerial(int serial) {
		this.serial = serial;
	}

	public String getSerialStatus() {
		return serialStatus;
	}

	public void setSerialStatus(String serialStatus) {
		this.serialStatus = serialStatus;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	@Override
	public String getTid() {
		// The id as a string. A book not on the shelf gives "-1".
		return "" + this.getId();
	}

	public boolean isShowInShelf() {
		return this.id != -1;
	}

	public int getDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	@Override
	public boolean equals(Object o) {
		// Both bookIds must be non-null, and they are compared ignoring case, so "ab12" equals
		// "AB12". The do/while(false) lets each failed check break out to the single return.
		boolean isEqual = false;

		do {
			if (o == null)
				break;

			Book book = (Book) o;

			if (bookId == null || book.getBookId() == null)
				break;

			if (bookId.equalsIgnoreCase(book.getBookId()))
				isEqual = true;

		} while (false);

		return isEqual;
	}

	public long getShelfSortWeight() {
		return shelfSortWeight;
	}

	public void setShelfSortWeight(long shelfSortWeight) {
		this.shelfSortWeight = shelfSortWeight;
	}

	public JSONObject toJsonObject() {
		// id, price, the sort weights and the public fields below are left out. downloadStatus is
		// written under the key "isDownloaded". The raw author and declaimer fields are used
		// rather than their getters, and org.json's put with a null value drops the key. On
		// JSONException the error is logged and null is returned.
		JSONObject json = new JSONObject();
		try {
			json.put("bookId", bookId);
			json.put("title", title);
			json.put("author", author);
			json.put("declaimer", declaimer);
			json.put("title", title);
			json.put("coverUrl", coverUrl);
			json.put("from", from);
			json.put("maxChapterCount", maxChapterCount);
			json.put("serial", serial);
			json.put("lastPlayChapterId", lastPlayChapterId);
			json.put("lastListenTime", lastListenTime);
			json.put("isDownloaded", downloadStatus);
		} catch (JSONException e) {
			LogRoot.error("tr", e);
			json = null;
		}

		return json;
	}

	@Override
	public void setTid(long id) {
		this.id = id;
	}

	public void setShelfSortWeightIfNotSet(long sort) {
		// 0 counts as unset, so a weight set to 0 earlier is also replaced.
		if (shelfSortWeight == 0) {
			setShelfSortWeight(sort);
		}
	}

	public int getPresetMode() {
		return presetMode;
	}

	public void setPresetMode(int presetMode) {
		this.presetMode = presetMode;
	}
	
	public boolean isPresetBook() {
		return presetMode == PresetMode.PresetBook;
	}

	public long getLastDataUpdateTime() {
		return lastDataUpdateTime;
	}

	public void setLastDataUpdateTime(long lastDataUpdateTime) {
		this.lastDataUpdateTime = lastDataUpdateTime;
	}

	@Override
	public String getDataId() {
		return bookId;
	}

	public int getUpdateNotifyMode() {
		return updateNotifyMode;
	}

	public void setUpdateNotifyMode(int updateNotifyMode) {
		this.updateNotifyMode = updateNotifyMode;
	}
	
	public boolean isNeedNotifyUpdate() {
		// Only 1 counts as enabled; any other stored value reads as false.
		return this.updateNotifyMode == 1;
	}

	public void setNeedNotifyUpdate(boolean _isNeedNotifyUpdate) {
		this.updateNotifyMode = _isNeedNotifyUpdate ? 1 : 0;
	}
	/**
	 * These public fields bypass the getters and setters and are not written by toJsonObject.
	 */
	public long pv;                // 此书的播放频次
	public String update_time;     // 下次更新时间
	public String origi_price;     // 原价
	public String final_price;     // 现价
	public String create_time;     // 建立订阅时间（时间戳）
	public String limit_days;      // 过期时间（剩余天数）
}
