/*
 * Builds file system paths for covers, downloaded chapters, caches, config files and library
 * files, on top of the base PATH class and its PATH_BASE_APP root. Most getters create the
 * directory they return, or the one that holds the returned file, so callers can write at once.
 * Names taken from book titles, book ids or chapter titles pass through toFileName. Names taken
 * from urls are hashed with MD5.getMD5 or guessed from the url.
 */
package com.torbedor.ting.modules.config;

import android.webkit.URLUtil;

import com.seldato.util.MD5;
import com.torbedor.ting.base.TingUrlUtils;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.Chapter;
import com.torbedor.ting.base.data.model.Quality;
import com.torbedor.ting.modules.setting.PlayerBehavior;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PATH extends com.torbedor.ting.base.PATH {
	/**
	 * app/data/cover 目录
	 */
	public static String getCoverPath(Book book) {
		String path = getAppDataBaseDir() + "/covers/";
		createDirectoryIfNotExist(path);

		// Covers are keyed by book id. A cover saved under the title-based name is renamed to the
		// id-based name once, and only when no id-based file exists yet.
		String coverPath = path + toFileName(book.getBookId());
		File newCoverFile = new File(coverPath);
		File lastCoverFile = new File(path + toFileName(book.getTitle()));
		if (!newCoverFile.exists() && lastCoverFile.exists()) {
			lastCoverFile.renameTo(newCoverFile);
		}
		return coverPath;
	}

	/**
	 * app/data/cover 目录
	 */
	public static String getCoverPath(String href) {
		String path = getAppDataBaseDir() + "/covers";
		createDirectoryIfNotExist(path);
		return path + "/" + MD5.getMD5(href);
	}

	public static String getChapterPath(Book book, Chapter chapter) {
		String bookDir = getBookDir(book);
		createDirectoryIfNotExist(bookDir);

		String url = chapter.getUrl();

		String extension = getExtension(url);

		String path = "";
		// quality 1 is the high-quality version
		if (chapter.getQuality() == Quality.H) {
			path = bookDir + "/" + toFileName(chapter.getChapterTitle() + "_h." + extension);
		} else {
			path = bookDir + "/" + toFileName(chapter.getChapterTitle() + "_s." + extension);
		}
		return path;
	}

	/**
	 * Slashes and backslashes become underscores, so a name cannot add path levels. A bare . or ..
	 * becomes _ or __, and null is returned as null.
	 */
	private static String toFileName(String name) {
		if (name == null) {
			return null;
		}
		String fileName = name.replace('/', '_').replace('\\', '_');
		if (fileName.equals(".") || fileName.equals("..")) {
			fileName = fileName.replace('.', '_');
		}
		return fileName;
	}

	public static String getExtension(String url) {
		String lowerCasedHref = TingUrlUtils.parserUrl(url).toLowerCase();
		String extension = "";

		// Only three suffixes are recognised on the lowercased parsed url. Anything else falls
		// back to parserUrl with the audiotype key, so the result is whatever that call returns.
		if (lowerCasedHref.endsWith(".mp3")) {
			extension = "mp3";
		} else if (lowerCasedHref.endsWith(".abk")) {
			extension = "abk";
		} else if (lowerCasedHref.endsWith(".m4a")) {
			extension = "m4a";
		} else {
			extension = TingUrlUtils.parserUrl(url.toLowerCase(), "audiotype");
		}

		return extension;
	}

	public static String getBookDir(Book book) {
		return PlayerBehavior.getDownloadDir() + "/" + toFileName(book.getTitle());
	}

	public static List<String> getBookUseDirs(Book book) {
		List<String> allDirs = new ArrayList<String>();
		// Online books list, in order, two quality-labelled subfolders inside the book folder and
		// then the book folder itself. Other books list only their book id as the path.
		if (book.getFrom() == Book.BookFrom.ONLINE) {
			allDirs.add(getBookDir(book) + "/" + toFileName(book.getTitle() + "（流畅版）"));
			allDirs.add(getBookDir(book) + "/" + toFileName(book.getTitle() + "（高品质）"));
			allDirs.add(getBookDir(book));
		} else {
			allDirs.add(book.getBookId());
		}
		return allDirs;
	}

	public static String getAppDataBaseDir() {
		String baseDataPath = PATH_BASE_APP;
		createDirectoryIfNotExist(baseDataPath);
		return baseDataPath;
	}

	public static String getWebHomeTabsPath() {
		String tabsDir = getAppDataBaseDir() + "/config/";
		createDirectoryIfNotExist(tabsDir);
		return tabsDir + "home_web_tabs";
	}

	public static String getSlideMenuPath() {
		String tabsDir = getAppDataBaseDir() + "/config/";
		createDirectoryIfNotExist(tabsDir);
		return tabsDir + "slide_menu_config";
	}

	public static String getApkFilePath(String href) {
		// With a null content disposition and mime type, guessFileName derives the file name from
		// the url alone.
		return getAppDataBaseDir() + "/" + URLUtil.guessFileName(href, null, null);
	}

	public static String getProxyCacheDir() {
		String dir = PATH_BASE_APP + "/cache";
		createDirectoryIfNotExist(dir);
		return dir;
	}

	public static String getTempFile(String url) {
		String dir = PATH_BASE_APP + "/temp";
		createDirectoryIfNotExist(dir);
		// Hashing the url means the same url yields the same temp file path.
		return dir + "/" + MD5.getMD5(url);
	}

	/**
	 * AbkCache 缓存目录
	 */
	public static String getAbkCacheDir() {
		String dir = getAppDataBaseDir() + "/AbkCache";
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		return dir;
	}

	public static String getTokenDir() {
		String dir = getAppDataBaseDir() + "/token";
		createDirectoryIfNotExist(dir);
		return dir;
	}

	public static String getPushDir() {
		String dir = getAppDataBaseDir() + "/push";
		createDirectoryIfNotExist(dir);
		return dir;
	}

	public static String getPushPath() {
		return getPushDir() + "/push";
	}
	
	public static String getAutoCompleteThesaurus() {
		String dir = getAppDataBaseDir() + "/libs";
		createDirectoryIfNotExist(dir);
		return dir + "/autocomplete.csv";
	}
	
	public static String getLibsDir() {
		String dir = getAppDataBaseDir() + "/libs";
		createDirectoryIfNotExist(dir);
		return dir;
	}
}
