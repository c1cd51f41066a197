/*
 * Holds the server endpoint constants, plus builders that append query parameters to them, on top
 * of the inherited URL class. Builders concatenate ids and values as given; only
 * getKeywordSearchUrl encodes its input. Both getPayResultJson variants finish with the inherited
 * appendURLParam, while the other builders return bare urls. The comment screens shown here add
 * those parameters themselves.
 */
package com.torbedor.ting.modules.config;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class URL extends com.torbedor.iReader.app.URL {

	/**
	 * Each endpoint picks a server action through its ca query value. Constants not built from
	 * this base repeat the same host in full.
	 */
	public static final String URL_BASE_PHP = "http://audio.example";
	public static final String DATA_Recommend_BOOKS = "http://audio.example/app/app.php?ca=Client_User.GuessLike";
	/** 首页网页Tabs **/
	public static final String URL_HOME_WEB = URL_BASE_PHP + "/app/app.php?ca=Client_Sys.Nav";
	/** 下载 token */
	public static final String URL_DRM_TOKEN = URL_BASE_PHP + "/app/app.php?ca=Down.GetToken";
	/** 侧滑栏-菜单 */
	public static final String URL_DATA_SLIDE_MENU = URL_BASE_PHP + "/app/app.php?ca=Client_Sys.Menu";
	/** 更新 */
	public static final String URL_DATA_UPDATE = URL_BASE_PHP + "/app/app.php?ca=Client_Sys.Update";
	/** 开屏图片 */
	public static final String URL_DATA_PULLPIC = URL_BASE_PHP + "/app/app.php?ca=Client_Sys.StartScreen";
	/** 公告 */
	public static final String URL_DATA_NOTICE = URL_BASE_PHP + "/app/app.php?ca=Client_Sys.BroadCast";
	/** 网页搜索接口 */
	public static final String URL_WEB_SEARCH = URL_BASE_PHP + "/app/app.php?ca=Search.Index";
	/** 用户中心网页h5 */
	public static final String URL_USER_INDEX = URL_BASE_PHP + "/app/app.php?ca=User.Index";
	/** 礼品网址 */
	public static final String URL_WEB_GIFT = URL_BASE_PHP + "/app/app.php?ca=Gift.Index";
	/** 搜索关键词联想接口 */
	public static final String URL_FILE_KEYWORD = "http://audio.example/app/app.php?ca=Search.GetSuggestion";

	/** 发布评论 */
	public static final String URL_POST_COMMENT = "http://audio.example/app/app.php?ca=Client_Comment.Add";

	/**
	 * 获得图书详情
	 */
	public static String getBookDetailJsonUrl(String bookId) {
		return "http://audio.example/app/app.php?ca=Client_Book.Detail&id=" + bookId;
	}

	public static String getChapterList(String bookid, int begin, int end, boolean checkAsset) {
		String url = URL_BASE_PHP + "/app/app.php?ca=Client_Book.ChapterList";
		url += "&id=" + bookid;
		url += "&begin=" + begin;
		url += "&end=" + end;
		// The flag is sent as 1 or 0 rather than true or false.
		url += "&checkAsset=" + (checkAsset ? 1 : 0);
		return url;
	}

	public static String getMediaDetailUrl(String bookId) {
		return "http://audio.example/app/app.php?ca=Book.GetBookInfo&id=" + bookId;
	}

	public static String getKeywordSearchUrl(String keyword) {
		try {
			// UTF-8 is always available on Java, so the raw keyword is kept only in theory.
			// Encoding turns spaces into + and reserved or non-ASCII characters into %XX escapes.
			keyword = URLEncoder.encode(keyword, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "http://audio.example/app/app.php?ca=Search.Result&keyword=" + keyword;
	}

	public static String getCommentPageUrl(String bookId) {
		return "http://audio.example/app/app.php?ca=comment.List&bookId=" + bookId;
	}

	public static String getCommentReplyPageUrl(String cmntId) {
		return "http://audio.example/app/app.php?ca=Comment.Detail&cmntId=" + cmntId;
	}

	public static String getBookShareInfo(String bookId, int chapterIndex, int quality) {
		return URL_BASE_PHP + "/app/app.php?ca=Client_Book.Share&bookId=" + bookId + "&" + "chapterIndex=" + chapterIndex + "&" + "quality=" + quality;
	}

	public static String getPayResultJson(String bookId, int beginChapterIndex, int endChapterIndex, int quality) {
		String url = URL_BASE_PHP + "/app/app.php?ca=Down.BatchDownloadChapter";
		url += "&id=" + bookId;
		// Zero-based chapter indexes are sent one-based: begin 0 and end 9 send scid=1 and
		// ecid=10.
		url += "&scid=" + (beginChapterIndex + 1);
		url += "&ecid=" + (endChapterIndex + 1);
		url += "&hq=" + quality;
		url = appendURLParam(url);
		return url;
	}

	/**
	 * chapterId is sent unchanged, without the +1 shift the batch variant applies.
	 */
	public static String getPayResultJson(String bookId, int chapterId, int quality, String title, String autobuy) {
		String url = URL_BASE_PHP + "/app/app.php?ca=Down.DownloadChapter";
		url += "&id=" + bookId;
		url += "&cid=" + chapterId;
		url += "&hq=" + quality;
		url += "&title=" + title;
		url += "&autobuy=" + autobuy;
		url = appendURLParam(url);
		return url;
	}

	public static String getBookUpdatedQueryUrl(List<String> bookIds) {
		StringBuilder ret = new StringBuilder();
		ret.append(URL_BASE_PHP + "/app/app.php?ca=Client_Book.ChapterCount");
		ret.append("&bookIds=");
		// Ids are joined by commas with none after the last one: [a, b, c] yields bookIds=a,b,c.
		// An empty list leaves bookIds= with no value.
		for (int i = 0; i < bookIds.size(); i++) {
			String bookId = bookIds.get(i);
			ret.append(bookId);
			if (i != bookIds.size() - 1) {
				ret.append(",");
			}
		}
		return ret.toString();
	}

	public static String getRecommend(String bookId) {
		return URL_BASE_PHP + "/app/app.php?ca=Client_Book.Recommend&id=" + bookId;
	}

	public static String getCorrelationUrl(String bookId, int num) {
		return URL_BASE_PHP + "/app/app.php?ca=Client_Book.CustomBooks&bookId=" + bookId + "&num=" + num;
	}

	/** 评论 */
	public static String getCommentJsonUrl(String bookId, String type) {
		return "http://audio.example/app/app.php?ca=Client_Comment.List" + "&bookId=" + bookId + "&type=" + type;
	}

	/**
	 * Always sends agree=1; there is no parameter for sending another value.
	 */
	public static String getPostAgreeUrl(String bookId, String id) {
		return URL_BASE_PHP + "/app/app.php?ca=Comment.ClickLike&bookId=" + bookId + "&cmntId=" + id + "&agree=1";
	}

}
