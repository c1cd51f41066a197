/*
 * Supplies book recommendations as list items, either fetched online or read from a JSON file in
 * the app's assets. acquireRecommendData chooses between the two by connectivity. The online path
 * falls back to the asset file when the fetch reports a nonzero code, and shows that message as a
 * toast. Both paths wrap each Book in a ListItemData. A shared-preference flag records that
 * initialization has happened.
 */
package com.torbedor.ting.modules.recommend;

import android.content.Context;
import android.content.res.AssetManager;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.InternetStateMgr;
import com.torbedor.ting.base.SPHelper;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.ListItemData;
import com.torbedor.ting.modules.fetchers.MediaDataFetcher;
import com.torbedor.ting.modules.fetchers.Result;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class PresetRecommendBooks {
	public static final String TAG = "PresetRecommendBooks";

	public static final String RecommendFile = "preset_books.txt";
	public static final String RecommendBookDir = "preset_recommend_books";
	/**
	 * Preference key for the initialization flag. It reads as false when unset.
	 */
	public static final String RecommendBooksInitKey = "has_recommend_books_initilizer";

	private static boolean isGuessBooksInitilizer() {
		return SPHelper.getInstance().getBoolean(RecommendBooksInitKey, false);
	}

	private static void setGuessBooksInitilizer(boolean initilizer) {
		SPHelper.getInstance().setBoolean(RecommendBooksInitKey, initilizer);
	}

	/**
	 * Reads the whole stream as UTF-8 in chunks of up to 512 chars and stops when read returns -1
	 * at end of stream. The caller still owns and closes the stream.
	 */
	private static String parseToString(InputStream in) throws Exception {
		InputStreamReader reader = new InputStreamReader(in, "utf-8");
		StringBuilder builder = new StringBuilder();
		char buffer[] = new char[512];
		int len;
		while (((len = reader.read(buffer)) > 0)) {
			builder.append(new String(buffer, 0, len));
		}
		return builder.toString();
	}

	public static void initialize(Context context) {
		// Sets the flag only if it is unset. Later calls change nothing.
		if (!isGuessBooksInitilizer()) {
			setGuessBooksInitilizer(true);
		}
	}

	public static List<ListItemData<Book>> acquireRecommendFromOnline(Context context) {
		String url = "http://books.example/app/app.php?ca=Client_User.GuessLike";
		// The result is used on the next line, so the caller waits for the fetch.
		// RecommendGridView calls this method from a worker thread.
		Result<List<Book>> result = MediaDataFetcher.getInstance().fetchBooks(url);
		List<ListItemData<Book>> datas = null;
		// Any nonzero code counts as failure. For example, code 1 toasts result.msg and returns
		// the asset list instead.
		if (result.code != 0) {
			AppModule.showToast(result.msg);
			datas = acquireRecommendFromPreset(context);
		} else {
			List<Book> books = result.body;
			datas = new ArrayList<ListItemData<Book>>();
			for (Book book : books) {
				ListItemData<Book> viewData = new ListItemData<Book>(book);
				datas.add(viewData);
			}
		}

		return datas;
	}

	/**
	 * Never returns null. On any failure while opening, reading or parsing, the exception is
	 * printed and the items added so far, usually none, are returned.
	 */
	public static List<ListItemData<Book>> acquireRecommendFromPreset(Context context) {
		AssetManager am = context.getAssets();
		InputStream in = null;
		List<ListItemData<Book>> datas = new ArrayList<ListItemData<Book>>();
		try {
			in = am.open(RecommendBookDir + "/" + RecommendFile);
			String json = parseToString(in);
			Result<List<Book>> result = MediaDataFetcher.getInstance().jsonToBooks(json);
			List<Book> books = result.body;
			for (Book book : books) {
				ListItemData<Book> viewData = new ListItemData<Book>(book);
				datas.add(viewData);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// The stream is closed in finally so it is released on both paths. Errors from close
			// are ignored.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return datas;
	}

	// 加载推荐数据，无网络时使用预置数据
	public static List<ListItemData<Book>> acquireRecommendData(Context context) {
		// Without internet the asset list is used and no request is made.
		if (!InternetStateMgr.getInstance(context).hasInternet()) {
			return acquireRecommendFromPreset(context);
		}

		return acquireRecommendFromOnline(context);
	}
}
