/*
 * Polls the broadcast endpoint and shows a notification for each notice whose begin and end window
 * contains the current time. The highest notice id shown so far is kept in the "notice_news"
 * setting under last_id, so a notice is shown once. Each notice also goes out as a system
 * broadcast of the same intent.
 */
package com.torbedor.ting.modules.fetchers;

import android.content.Intent;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.TingSetting;
import com.torbedor.ting.base.net.http.TingHttpUtils;
import com.torbedor.ting.modules.activity.SplashActivity;
import com.torbedor.ting.modules.notification.CustomNotification;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeNewsFetcher extends AbsFetcher {

	/**
	 * 30 minutes in milliseconds, that is 1800000.
	 */
	public static long UPDATE_INTERNAL = 30 * 60 * 1000;
    private static TingSetting mSetting = new TingSetting(AppModule.getAppContext(), "notice_news");

	@Override
	protected boolean isNeedFetch() {
		return true;
	}

	@Override
	protected void fetchImpl() throws Exception {
		String url = "http://audio-app.example/app/app.php?ca=Client_Sys.BroadCast";
		byte[] data = TingHttpUtils.getData(url);

		String jsonStr = new String(data);
		JSONObject json = new JSONObject(jsonStr);
		int code = json.getInt("code");

		if (code == 0) {
			JSONArray array = json.getJSONArray("body");
			long now = System.currentTimeMillis();

			for (int i = 0; i < array.length(); i++) {
				JSONObject tmp = array.getJSONObject(i);

				// The server sends seconds; they are scaled to milliseconds to compare with
				// currentTimeMillis.
				long beginTime = tmp.getLong("begin_time") * 1000;
				long endTime = tmp.getLong("end_time") * 1000;

				if (now <= endTime && now >= beginTime) {
					int id = tmp.getInt("id");
					int type = tmp.getInt("type");
					String title = tmp.getString("title");
					String content = tmp.getString("content");
					// Read again for each notice, so an id stored earlier in the same batch raises
					// the bar: with ids 5 then 3 and last_id 0, notice 5 is shown and stored and
					// notice 3 is skipped.
					final int lastId = mSetting.getInt("last_id", 0);

					if (id > lastId) {
						showBroadcast(id, title, content, type);
                        mSetting.setInt("last_id", id);
					}
				}
			}
		}

	}

	private void showBroadcast(int id, String title, String content, int type) {
		try {

			CustomNotification notification = new CustomNotification();
			Intent intent = new Intent(AppModule.getContext(), SplashActivity.class);
			intent.putExtra("intent_useage", "notice");
			intent.putExtra("notice_title", title);
			intent.putExtra("notice_content", content);
			intent.putExtra("type", type);
			intent.setAction(type + "");

			if (type == 0) {
				// The notification id is id * 100 + 100, so id 7 gives 800. Type 0 shows its own
				// title and content; other types show a fixed heading with the title as the text.
				notification.showNotification(id * 100 + 100, title, content,
						intent);
			} else {
				notification.showNotification(id * 100 + 100, "听书小广播", title,
						intent);
			}

			// Errors here are caught, so the caller still stores last_id and a notice that failed
			// to show is not retried.
			AppModule.getAppContext().sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
