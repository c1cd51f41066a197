/*
 * Fills in playback or download URLs for chapters of books whose source value is not 0. It fetches
 * an order reply from the server and checks it with PayBase.verification. It then appends audio
 * type, book id, chapter index and quality to each returned URL and stores the result on the
 * chapter. The pay overloads are synchronized on the single instance and return true without a
 * request when the source is 0, or, for one chapter, when that chapter already has a URL.
 */
package com.torbedor.ting.modules.pay;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.Chapter;
import com.torbedor.ting.base.net.http.HttpUtils_2;
import com.torbedor.ting.base.webview.TingWebSetting;
import com.torbedor.ting.modules.config.URL;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayService extends PayBase {
	private static PayService mIntance = new PayService();

	public static PayService getIntance() {
		return mIntance;
	}

	private PayService() {
	}

	public synchronized boolean pay(Book book, Chapter chapter) {
		if (book.getFrom() != 0
				&& (chapter.getUrl() == null || chapter.getUrl().length() == 0)) {
			return asset(book, chapter, 0);
		}
		return true;
	}

	/**
	 * Action 0 requests play and any other value requests down; the action is also passed on to
	 * the order page.
	 */
	public synchronized boolean pay(Book book, Chapter chapter, int action) {
		// 非在线直接退出
		if (book.getFrom() != 0
				&& (chapter.getUrl() == null || chapter.getUrl().length() == 0)) {
			return asset(book, chapter, action);
		} else {
			return true;
		}
	}

	/**
	 * Range form used for downloads; it rewrites every chapter's URL, even ones that are already
	 * set.
	 */
	public synchronized boolean pay(Book book, List<Chapter> chapters,
			int startIndex, int endIndex, int bitRateType) {
		if (book.getFrom() != 0) {
			String bookid = book.getBookId();
			return asset(book, chapters, bookid, startIndex, endIndex,
					bitRateType);
		}
		return true;
	}

	private final String ORDER_LOADING_MSG = "正在获取章节信息";

	/**
	 * Verifies with action 1, then pairs chapters with downurls by position, so the reply needs at
	 * least one URL per chapter, in list order.
	 */
	public boolean asset(Book book, List<Chapter> chapters, String bookId,
			int startIndex, int endIndex, int bitRateType) {
		OrderObject orderObject = requestOrder(book, chapters);
		if (!verification(orderObject, 1, bookId, startIndex,
				endIndex, bitRateType)) {
			return false;
		}
		for (int i = 0; i < chapters.size(); i++) {
			Chapter chapter = chapters.get(i);
			String url = orderObject.downurls[i];
			String params = "audioType=" + orderObject.audiotype + "&bookid="
					+ chapter.getBookId() + "&chapterindex="
					+ chapter.getChapterIndex() + "&quality="
					+ chapter.getQuality();
			// Example: x?k=1 becomes x?k=1&audioType=..., while x becomes x?audioType=....
			if (url.contains("?"))
				url += "&" + params;
			else
				url += "?" + params;
			chapter.setUrl(url);
		}
		return true;
	}

	public boolean asset(Book book, Chapter chapter, int action) {
		String method = action == 0 ? "play" : "down";
		OrderObject orderObject = requestOrder(book, chapter, method);
		if (!verification(orderObject, chapter.getBookId(),
				chapter.getChapterIndex(), chapter.getQuality(), action))
			return false;
		String url = orderObject.downurl;
		String params = "audioType=" + orderObject.audiotype + "&bookid="
				+ chapter.getBookId() + "&chapterindex="
				+ chapter.getChapterIndex() + "&quality="
				+ chapter.getQuality();
		if (url.contains("?"))
			url += "&" + params;
		else
			url += "?" + params;
		chapter.setUrl(url);
		return true;
	}

	/**
	 * The chapter index sent is the stored index plus one, the title is URL-encoded with the
	 * platform default charset, and a stored autobuy_<bookId> value goes along as the auth code.
	 */
	private OrderObject requestOrder(Book book, Chapter chapter, String method) {
		String bookId = book.getBookId();
		String authcode = TingWebSetting.getValue("autobuy_" + bookId);
		String bookUrl = URL.getPayResultJson(book.getBookId(),
				chapter.getChapterIndex() + 1, chapter.getQuality(),
				URLEncoder.encode(chapter.getChapterTitle()), authcode);
		bookUrl += "&action=" + method;
		// 显示进度条
		AppModule.showProgressDialog(ORDER_LOADING_MSG);
		OrderObject orderObject = new OrderObject();
		try {
			// 网络请求创建订单
			byte[] datas = HttpUtils_2.getData(bookUrl);
			// A cancel during the blocking download yields null, which verification treats as a
			// silent refusal.
			if (AppModule.isCancel()) {
                return null;
            }
			String jsonStr = new String(datas);
			JSONObject jsonObject = new JSONObject(jsonStr);
			// Body fields are read only for code 0; any network or parse exception becomes code
			// -1, which verification reports as a network failure.
			orderObject.code = jsonObject.getInt("code");
			orderObject.msg = jsonObject.getString("msg");
			if (orderObject.code == 0) {
				JSONObject body = jsonObject.getJSONObject("body");
				orderObject.isfree = body.getBoolean("isFree");
				orderObject.islogin = body.getBoolean("isLogin");
				orderObject.asset = body.getBoolean("asset");
				orderObject.downurl = body.getString("downUrl");
				orderObject.orderurl = body.getString("orderUrl");
				orderObject.audiotype = body.getString("audioType");
			}
		} catch (Exception e) {
			e.printStackTrace();
			orderObject.code = -1;
		}
		AppModule.hideIndicator();
		return orderObject;
	}

	/**
	 * Start, end and quality come from the first and last chapters, so the list must not be empty;
	 * unlike the single-chapter request, indices are sent without adding one.
	 */
	public OrderObject requestOrder(Book book, List<Chapter> chapters) {
		int startIndex = chapters.get(0).getChapterIndex();
		int endIndex = chapters.get(chapters.size() - 1).getChapterIndex();
		int bitRateId = chapters.get(0).getQuality();

		String bookUrl = URL.getPayResultJson(book.getBookId(), startIndex,
				endIndex, bitRateId);
		bookUrl += "&action=down";
		// 显示进度条
		AppModule.showProgressDialog(ORDER_LOADING_MSG);
		OrderObject orderObject = new OrderObject();
		try {
			// 网络请求创建订单
			byte[] datas = HttpUtils_2.getData(bookUrl);
			if (AppModule.isCancel()) {
                return null;
            }
			String jsonStr = new String(datas);
			JSONObject jsonObject = new JSONObject(jsonStr);
			orderObject.code = jsonObject.getInt("code");
			orderObject.msg = jsonObject.getString("msg");
			if (orderObject.code == 0) {
				JSONObject body = jsonObject.getJSONObject("body");
				orderObject.isfree = body.getBoolean("isFree");
				orderObject.islogin = body.getBoolean("isLogin");
				orderObject.asset = body.getBoolean("asset");
				orderObject.audiotype = body.getString("audioType");
				orderObject.orderurl = body.getString("orderUrl");
				JSONArray bodyArray = body.getJSONArray("downUrl");
				// An empty downUrl array leaves downurls null.
				if (bodyArray.length() != 0) {
					int length = bodyArray.length();
					orderObject.downurls = new String[length];
					for (int i = 0; i < length; i++) {
						orderObject.downurls[i] = bodyArray.getString(i);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			orderObject.code = -1;
		}
		AppModule.hideIndicator();
		return orderObject;
	}
}
