/*
 * Loads the slide menu items, using a cache file younger than 12 hours or else the network, and
 * passes the parsed list to the listener. The listener can receive null, either when the response
 * code is nonzero or when any exception occurs.
 */
package com.torbedor.ting.modules.fetchers;

import com.torbedor.ting.base.Action;
import com.torbedor.ting.base.io.FileUtils;
import com.torbedor.ting.base.net.http.TingHttpUtils;
import com.torbedor.ting.modules.ThreadService;
import com.torbedor.ting.modules.config.PATH;
import com.torbedor.ting.modules.slidemenu.SlideMenuItemData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineSlideMenuFetcher {
	/**
	 * Must be set before fetchImpl runs, because every path calls it, including the error path.
	 */
	private Action<List<SlideMenuItemData>> mListener;

	/**
	 * Runs fetchImpl through ThreadService.runOnAnyThread instead of on the calling thread.
	 */
	public void beginFetchSync() {
        ThreadService.runOnAnyThread(new Runnable() {

			@Override
			public void run() {
				fetchImpl();
			}
		});
	}

	public void fetchImpl() {
		try {
			String filePath = PATH.getSlideMenuPath();
			File file = new File(filePath);
			// 是否缓存过期
			if (!isExpired(file)) {
				// 缓存没有过期
				byte[] slideDatas = FileUtils.read(file.getAbsolutePath());
				// If the cached JSON carries a nonzero code, parse returns null and the listener
				// gets null.
				String jsonStr = new String(slideDatas);
				mListener.execute(parse(jsonStr));

			} else {
				// This path still passes through TingHttpUtils' own cache, in addition to the file
				// cache.
				byte[] dataBytes = TingHttpUtils
						.getDataWithCache(
								"http://audio-app.example/app/app.php?ca=Client_Sys.Menu",
								true);
				String jsonStr = new String(dataBytes);
				List<SlideMenuItemData> items = parse(jsonStr);
				mListener.execute(items);
				// The listener is called before the file is written. The bytes are written
				// only when parse returned a list, that is when the code is zero.
				if (items != null) {
					FileUtils.write(file.getAbsolutePath(), dataBytes);// 缓存
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			// The listener must accept null, since this is how failures reach it.
			mListener.execute(null);
		}
	}

	/**
	 * Returns null for a nonzero code and throws JSONException for bad structure, leaving
	 * fetchImpl to handle both.
	 */
	private List<SlideMenuItemData> parse(String jsonStr) throws JSONException {
		SlideMenuItemData mItemData;

		List<SlideMenuItemData> result = new ArrayList<SlideMenuItemData>();
		JSONObject resultJson = new JSONObject(jsonStr);
		String str, icon, redirectUrl;
		int code = resultJson.getInt("code");
		if (code != 0) {
			result = null;
		} else {
			JSONArray bodyJson = resultJson.getJSONArray("body");
			for (int i = 0; i < bodyJson.length(); i++) {
				JSONObject tmpJson = bodyJson.getJSONObject(i);
				str = tmpJson.getString("title");
				icon = tmpJson.getString("icon");
				redirectUrl = tmpJson.getString("url");
				mItemData = new SlideMenuItemData(str, icon, redirectUrl);
				result.add(mItemData);
			}
		}
		return result;
	}

	private boolean isExpired(File file) {
		if (!file.exists()) {
			return true;
		}
		if (!file.isFile()) {
			return true;
		}

		// Twelve hours in milliseconds is 43200000.
		if ((System.currentTimeMillis() - file.lastModified()) >= (12 * 60 * 60 * 1000)) {
			return true;
		}

		return false;
	}

	public void setOnFetcherListener(Action<List<SlideMenuItemData>> listener) {
		mListener = listener;
	}
}
