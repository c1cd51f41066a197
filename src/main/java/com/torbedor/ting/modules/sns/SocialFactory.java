/*
 * Singleton that drives sharing of either the app or a book chapter. openShare stores the
 * SocialData and shows the picker dialog, whose clicks land in mOnShareListener. Each choice first
 * posts a share report, then takes one of two paths. Most choices fetch book media urls on a
 * worker thread and run the share on the UI thread. The Weibo choice authorizes and then opens
 * WeiboUI. mData and WeiboType are shared state that WeiboUI reads back from this singleton, so
 * openShare must run before any listener fires.
 */
package com.torbedor.ting.modules.sns;

import android.content.Context;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHandler;
import com.torbedor.iReader.http.HttpsChannel;
import com.torbedor.iReader.http.OnHttpsEventListener;
import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.Chapter;
import com.torbedor.ting.base.net.http.TingHttpUtils;
import com.torbedor.ting.modules.ThreadService;
import com.torbedor.ting.modules.config.URL;
import com.torbedor.tingreader.wxapi.WXManager;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class SocialFactory {
	public int WeiboType;
	/**
	 * Created eagerly at class load, so getInstance never returns null and every caller sees the
	 * same mData.
	 */
	private static SocialFactory mInstance = new SocialFactory();
	public SocialData mData;

	private SocialFactory() {
	}

	public static SocialFactory getInstance() {
		return mInstance;
	}

	public void openShare(Context context, SocialData data) {
		// Stored before the dialog appears because every listener callback and postShareStatus
		// dereference mData.
		mData = data;
		showDialog(context);
	}

	private void showDialog(Context context) {
		TingShareDialog dialog = new TingShareDialog(context);
		dialog.setOnShareListener(mOnShareListener);
		dialog.show();
	}

	// App shares (type 0) need no media info; book shares fetch play and target urls
	private boolean updateMediaUrl() {
		// Does a blocking network read, so it must stay off the UI thread, which
		// fetcherMediaUrlAndShare ensures. A non-zero code shows the server's msg and returns
		// false. A missing key, bad JSON or failed read lands in the catch, which shows a generic
		// toast and also returns false.
		try {
			if (mData.type != 0) {
				Book book = mData.book;
				Chapter chapter = mData.chapter;
				String url = URL.getBookShareInfo(book.getBookId(), chapter
						.getChapterIndex(), chapter.getQuality());
				byte[] data = TingHttpUtils.getData(url);
				String json = new String(data);
				JSONObject object = new JSONObject(json);
				int code = object.getInt("code");
				if (code != 0) {
					String msg = object.getString("msg");
					AppModule.showToast(msg);
					return false;
				}
				JSONObject body = object.getJSONObject("body");
				// Only on code 0 are both urls written into mData, so the later share call sees
				// them.
				mData.setMediaUrl(body.getString("play_url"));
				mData.setTargetUrl(body.getString("target_url"));
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			AppModule.showToast("获取分享信息失败");
		}
		return false;
	}

	private void fetcherMediaUrlAndShare(final Runnable runnable) {
		AppModule.showProgressDialog("正在获取分享信息");
		ThreadService.runOnAnyThread(new Runnable() {
			public void run() {
				// On failure the share runnable is dropped, since updateMediaUrl has already shown
				// the reason. Only success hands it to the UI thread.
				final boolean sucess = updateMediaUrl();
				AppModule.hideIndicator();
				if (sucess) {
					ThreadService.runOnUiThread(runnable);
				}
			}
		});
	}

	private final TingShareDialog.OnShareListener mOnShareListener = new TingShareDialog.OnShareListener() {
		@Override
		public void onWeChatQuan() {
			postShareStatus("weixin");
			fetcherMediaUrlAndShare(new Runnable() {
				public void run() {
					WXManager.getInstance().share(mData, true);
				}
			});
		}

		@Override
		public void onWeChat() {
			postShareStatus("weixin_friend");
			fetcherMediaUrlAndShare(new Runnable() {
				public void run() {
					WXManager.getInstance().share(mData, false);
				}
			});
		}

		@Override
		public void onSinaWeibo() {
			// Set before navigating so that WeiboUI.bingData, reading the singleton, picks the
			// matching header and share handler.
			WeiboType = 1;
			postShareStatus("weibo");
			// This path skips the media url fetch and hands auth a runnable that opens WeiboUI.
			SinaWeiboAuth.getInstance().auth(new Runnable() {
				public void run() {
					AppModule.navigateToActivity(WeiboUI.class);
				}
			});
		}

		@Override
		public void onQQoze() {
			postShareStatus("qq_qzone");
			fetcherMediaUrlAndShare(new Runnable() {
				@Override
				public void run() {
					QQManager.getInstance().shareMessageToQzone(mData);
				}
			});
		}

		@Override
		public void onQQ() {
			postShareStatus("qq");
			fetcherMediaUrlAndShare(new Runnable() {
				@Override
				public void run() {
					QQManager.getInstance().shareMessageToFrined(mData);
				}
			});
		}

		@Override
		public void onQQWeibo() {
			WeiboType = 0;
		}
	};

	public void postShareStatus(String way) {
		HttpsChannel channel = null;
		// The report is posted before any media fetch, so it is sent even if the share later
		// fails. Type 0 data reports as app, and anything else as book.
		String type = "book";
		if (mData.type == 0)
			type = "app";
		Map<String, String> postData = buildSharePostData(way, type);
		channel = new HttpsChannel(new OnHttpsEventListener() {
			// The reply is only printed and changes no state here.
			public void onHttpEvent(int connId, Object obj) {
				switch (connId) {
				case 5:
					String result = (String) obj;
					System.out.println(result);
					break;
				}
			}
		});
		channel.onPost(URL
				.appendURLParamNoSign("https://uc.share-report.example/user/scomm/share_report"),
				postData);
	}

	protected Map<String, String> buildSharePostData(String way, String type) {
		// A TreeMap keeps the keys in alphabetical order when the map is handed to
		// AccountHandler.addSignParam.
		SortedMap<String, String> postMap = new TreeMap<String, String>();
		postMap.put("user_name", Account.getInstance().getUserName());
		postMap.put("session_id", Account.getInstance().getUserSSID());

		postMap.put("timestamp", String.valueOf(System.currentTimeMillis()));

		postMap.put("type", type);
		postMap.put("platform_type", "listen");
		postMap.put("pos", "bookshelf");
		postMap.put("way", way);
		postMap.put("open_uid", "YOUR_OPEN_UID");
		postMap.put("attr", "{}");

		AccountHandler.addSignParam(postMap);
		return postMap;
	}
}
