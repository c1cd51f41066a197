/*
 * Describes one book on the shelf, local or fetched online, with playback position, quality
 * choice, chapter map and shelf or download visibility. Play progress lives in lastPlayIndex,
 * where -1 means never played; the getter and the chapter navigation helpers turn that into 0.
 * Chapters are held in a transient map keyed by chapter index and filled through addChapterInfo,
 * loadChaptersFrom or setChapterList; the navigation methods read its size and need it non-null.
 * Static helpers rewrite media URLs between normal and high quality by adding or removing a /high
 * path segment.
 */
package com.torbedor.ting.modules.data.entity;

import android.text.TextUtils;

import com.torbedor.ting.base.data.model.Quality;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShelfItemData implements Serializable {
	public static final String UnknownAuthor = "contract_UnknownAuthor";
	
	/**
	 * Two books match only when both are non-null and share the same isFromOnline flag; online
	 * books then compare bookId and need equal chaptersNum, while local books compare getIdentity,
	 * which is the title.
	 */
	public static boolean isSameBook(ShelfItemData bookBak, ShelfItemData shelfBookData) {
		return bookBak != null && shelfBookData != null && 
				(!bookBak.isFromOnline || shelfBookData.isFromOnline()) &&
				(bookBak.isFromOnline || !shelfBookData.isFromOnline()) &&
				(bookBak.isFromOnline() && shelfBookData.isFromOnline() ? bookBak.getBookId().equals(shelfBookData.getBookId()) : bookBak.getIdentity().equals(
						shelfBookData.getIdentity())) &&
				(!bookBak.isFromOnline() || bookBak.getChaptersNum() == shelfBookData.getChaptersNum());
	}

	private static final long serialVersionUID = 8725148843485036804L;
	
	private transient boolean isTempFromOnline;
	public void setTempFromOnline(boolean isTempFromOnline) {
		this.isTempFromOnline = isTempFromOnline;
	}
	public boolean isTempFromOnline() {
		return isTempFromOnline;
	}

	private int knownMaxChapters;
	public int getKnownMaxChapters() {
		return knownMaxChapters;
	}
	public void setKnownMaxChapters(int knownMaxChapters) {
		this.knownMaxChapters = knownMaxChapters;
	}
	
	public int getUnknowMaxChapters() {
		// Counts chapters beyond those known, clamped at 0: chaptersNum 120 with 100 known gives
		// 20, and with 130 known gives 0.
		int result = chaptersNum - knownMaxChapters;
		return result <= 0 ? 0 : result;
	}
	
	public boolean hasUnknowChapters() {
		// Local books never report unknown chapters.
		return isFromOnline && (chaptersNum - knownMaxChapters) > 0;
	}
	
	/**
	 * Transient, and because this class's constructor does not run during Java deserialization,
	 * the field reads 0 rather than -1 afterwards.
	 */
	private transient int tid = -1;
	public int getTid() {
		return tid;
	}
	public void setTid(int tid) {
		this.tid = tid;
	}
	
	private boolean isFromOnline;
	public boolean isFromOnline() {
		return isFromOnline;
	}
	public void setFromOnline(boolean isFromOnline) {
		this.isFromOnline = isFromOnline;
	}
	
	private String title;
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	public boolean hasMetaPrepared() {
		// Local books count as ready at once; online ones need a non-empty title.
		return !TextUtils.isEmpty(title) || !isFromOnline;
	}
	
	private String songname;
	@Deprecated
	public String getSongname() {
		return songname;
	}
	@Deprecated
	public void setSongname(String songname) {
		this.songname = songname;
	}
	
	private long position;
	public long getPosition() {
		return position;
	}
	public void setPosition(long position) {
		this.position = position;
	}
	
	private String coverUrl;
	public String getCoverUrl() {
		return coverUrl;
	}
	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}
	
	private String author;
	public String getAuthor() {
		// The UnknownAuthor sentinel is stored as-is but read back as an empty string.
		return UnknownAuthor.equals(author) ? "" : author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	
	private int mUpdateState;
	public int getmUpdateState() {
		return mUpdateState;
	}
	public boolean isUpdating() {
		// State 1 means updating; setIsUpdating writes only 1 or 0, while setmUpdateState accepts
		// any value.
		return mUpdateState == 1;
	}
	public void setIsUpdating(boolean isUpdating) {
		this.mUpdateState = isUpdating ? 1 : 0;
	}
	public void setmUpdateState(int mUpdateState) {
		this.mUpdateState = mUpdateState;
	}
	
	private String introduce;
	public String getIntroduce() {
		return introduce;
	}
	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}
	
	private boolean isAutoUrl;
	public boolean isAutoUrl() {
		return isAutoUrl;
	}
	public void setAutoUrl(boolean isAutoUrl) {
		this.isAutoUrl = isAutoUrl;
	}
	
	private int songCount = 0;
	@Deprecated
	public int getSongCount() {
		return songCount;
	}
	@Deprecated
	public void setSongCount(int songCount) {
		this.songCount = songCount;
	}
	
	private String urlBaseTitle;
	public String getUrlBaseTitle() {
		return urlBaseTitle;
	}
	public void setUrlBaseTitle(String urlBaseTitle) {
		this.urlBaseTitle = urlBaseTitle;
	}
	
	private String urlBaseAddr;
	public String getUrlBaseAddr() {
		return urlBaseAddr;
	}
	public void setUrlBaseAddr(String urlBaseAddr) {
		this.urlBaseAddr = urlBaseAddr;
	}
	
	/**
	 * Transient, so it is null after deserialization until chapters are added again.
	 */
	private transient Map<Integer, Chapter> chapterList;
	public Map<Integer, Chapter> getChapterList() {
		return chapterList;
	}
	
	public void addChapterInfo(int chapterIndex, Chapter chapter) {
		if (chapterList == null) {
			chapterList = new HashMap<Integer, Chapter>();
		}
		chapterList.put(chapterIndex, chapter);
	}
	
	public Chapter getLastPlayedChapter() {
        Chapter part = null;
        Map<Integer, Chapter> parts = getChapterList();
        if (parts != null) {
            int partIndex = getLastPlayIndex();
            if (parts.size() == 0) {
                return part;
            }
            // When the saved index is absent, falls back to whichever entry the map's iterator
            // yields first, which for a HashMap is not ordered by index.
            if (!parts.containsKey(partIndex)) {
                part = parts.values().iterator().next();
            } else {
                part = parts.get(partIndex);
            }
        }
        return part;
    }
	
	public void setChapterList(Map<Integer, Chapter> parts) {
		this.chapterList = parts;
	}
	
	private long addedTime;
	public long getAddedTime() {
		return addedTime;
	}
	public void setAddedTime(long addedTime) {
		this.addedTime = addedTime;
	}
	
	private long lastPlayedTime;
	public long getLastPlayedTime() {
		return lastPlayedTime;
	}
	public void setLastPlayedTime(long lastPlayedTime) {
		// Only moves forward in time: an older timestamp is ignored and an equal one is accepted.
		if (lastPlayedTime >= this.lastPlayedTime) {
			this.lastPlayedTime = lastPlayedTime;
		}
	}
	
	private String pinyin;
	public String getPinyin() {
		return pinyin;
	}
	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
	
	@Deprecated
	private int chapterIndex;
	@Deprecated
	public int getChapterIndex() {
		return chapterIndex;
	}
	@Deprecated
	public void setChapterIndex(int chapterIndex) {
		this.chapterIndex = chapterIndex;
	}
	
	public int getLastPlayIndex() {
		return lastPlayIndex < 0 ? 0 : lastPlayIndex;
	}
	
	public boolean hasEverPlayed() {
		return lastPlayIndex >= 0;
	}
	
	public boolean hasEverPlayedCompatible() {
		// Also treats index 0 together with lastPlayedTime 0 as never played.
		return lastPlayIndex >= 0 && !(lastPlayIndex == 0 && lastPlayedTime == 0);
	}
	
	public boolean tryUseNextChapterIndex() {
		boolean result = false;
		// Turns the -1 sentinel into 0 as a side effect, even when no advance happens.
		if (lastPlayIndex < 0) {
			lastPlayIndex = 0;
		}
		// Bounded by the loaded map size, not chaptersNum. With 5 loaded chapters, index 3
		// advances to 4 and returns true, while index 4 stays put and returns false. chapterList
		// must be non-null.
		if (lastPlayIndex + 1 < chapterList.size()) {
			lastPlayIndex++;
			result = true;
		}
		return result;
	}
	
	public void setLastPlayIndex(int lastPlayIndex) {
		this.lastPlayIndex = lastPlayIndex;
	}
	
	private boolean hasDownloadedOrDownloading;
	private String classId;
	private String bookId;
	private String localPath;
	private int chaptersNum;
	public boolean hasDataNewest = true;
	public int lastPlayIndex = -1;
	private int lastPlayedQuality = -1;
	private int commentsNum;
	private boolean hasHighQuality;
	public String getIdentity() {
		return title;
	}
	public String getBookId() {
		return bookId;
	}
	public void setBookId(String bookId) {
		this.bookId = bookId;
	}
	public void setClassId(String classId) {
		this.classId = classId;
	}
	public String getClassId() {
		return classId;
	}
	public int getChaptersNum() {
		return chaptersNum;
	}

	public int getLoadedChaptersNum() {
		return chapterList == null ? 0 : chapterList.size();
	}

	public void setChaptersNum(int chaptersNum) {
		this.chaptersNum = chaptersNum;
	}
	
	public String getChapterName(int chapterIndex) {
		// The index is 0-based, so index 0 of title X yields X 1.
		return title + " " + (chapterIndex + 1);
	}
	
	private boolean shownInShelf;
	public boolean isShownInShelf() {
		return shownInShelf;
	}
	public void setShownInShelf(boolean shownInShelf) {
		this.shownInShelf = shownInShelf;
	}
	
	private boolean shownInDownload;
	public boolean isShownInDownload() {
		return shownInDownload;
	}
	public void setShownInDownload(boolean shownInDownload) {
		// Turning on the download view for the first time also puts the book on the shelf; turning
		// it off leaves shelf visibility as it is.
		if (shownInDownload && !shownInShelf && !this.shownInDownload) {
			shownInShelf = true;
		}
		this.shownInDownload = shownInDownload;
	}
	
	public void loadChaptersFrom(List<Chapter> parts) {
		if (chapterList == null) {
			chapterList = new HashMap<Integer, Chapter>();
		}
		for (Chapter part : parts) {
			// Keyed by each chapter's own index, so a later entry with a duplicate index replaces
			// an earlier one, and existing map entries are kept.
			chapterList.put(part.getChapterIndex(), part);
		}
	}
	
	public String combineRemoteUrl(Chapter part, int currentPlayQuality) {
		String url = part.getRemoteUrl();
		url = alterCurrentQualityMediaUrl(currentPlayQuality, url);
		return url;
	}

	public static String alterCurrentQualityMediaUrl(int currentPlayQuality, String url) {
		// Quality.S selects the normal URL; any other value selects the high-quality one.
		return currentPlayQuality == Quality.S ? alterToNormalQuality(url) : alterToHighQuality(url);
	}
	
	public Chapter getChapterAt(int chapterIndex) {
		return chapterList == null ? null : chapterList.get(chapterIndex);
	}
	
	public void setHasHighQuality(boolean hasHighQuality) {
		this.hasHighQuality = hasHighQuality;
	}
	
	public boolean getHasHighQuality() {
		return hasHighQuality;
	}
	
	public int getCommentsNum() {
		return commentsNum;
	}
	public void setCommentsNum(int commentsNum) {
		this.commentsNum = commentsNum;
	}
	
	public int getLastPlayedQuality() {
		return lastPlayedQuality;
	}
	
	public int getRealLastPlayedQuality() {
		return lastPlayedQuality < 0 ? 0 : lastPlayedQuality;
	}
	
	public void setLastPlayedQuality(int lastPlayedQuality) {
		this.lastPlayedQuality = lastPlayedQuality;
	}
	
	public boolean alterPlayedQuality(int currentPlayQuality) {
		// Returns true when the new quality differs from the stored one, then stores it; e.g.
		// stored -1 and current 0 gives true.
		boolean hasAlterPlayedQualityBefore = lastPlayedQuality != currentPlayQuality;
		lastPlayedQuality = currentPlayQuality;
		return hasAlterPlayedQualityBefore;
	}
	
	public void initQualitySetting() {
		if (getLastPlayedQuality() < 0) {
			setLastPlayedQuality(0);
		}
	}
	
	public boolean hasPlayToLastChapter() {
		boolean result = false;
		if (lastPlayIndex < 0) {
			lastPlayIndex = 0;
		}
		// Applies the same index handling as tryUseNextChapterIndex and returns true once the
		// index reaches the final loaded entry, e.g. index 4 of 5.
		if (lastPlayIndex + 1 >= chapterList.size()) {
			result = true;
		}
		return result;
	}
	
	public static String alterToHighQuality(String url) {
		if (!url.contains("/high/")) {
			// Inserts /high before the last path segment, so a/b/c.mp3 becomes a/b/high/c.mp3; the
			// URL needs at least one slash.
			int lastSplitIndex = url.lastIndexOf("/");
			url = url.substring(0, lastSplitIndex) + "/high" + url.substring(lastSplitIndex);
		}
		return url;
	}
	
	public static String alterToNormalQuality(String url) {
		if (url.contains("/high/")) {
			// Removes the last /high/ segment, so a/high/c.mp3 becomes a/c.mp3.
			int lastSplitIndex = url.lastIndexOf("/high/");
			int afterHighIndex = lastSplitIndex + "/high/".length();
			url = url.substring(0, lastSplitIndex) + "/" + url.substring(afterHighIndex);
		}
		return url;
	}

	public void setLocalPath(String savedPath) {
		this.localPath = savedPath;
	}
	
	public String getLocalPath() {
		return localPath;
	}
	
	public void setHasDownloadedOrDownloading(boolean value) {
		hasDownloadedOrDownloading = value;
	}
	
	public boolean hasDownloadedOrDownloading() {
		return hasDownloadedOrDownloading;
	}
	
	public String combineChapterName(Chapter part) {
		// Online auto-URL books get a built name of title plus number; other books use the
		// chapter's own name.
		return !isFromOnline ? part.getChapterName() : (isAutoUrl ? getChapterName(part.getChapterIndex()) : part.getChapterName());
	}
}
