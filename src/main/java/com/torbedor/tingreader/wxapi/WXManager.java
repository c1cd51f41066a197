/*
 * Wraps one eagerly created WeChat API instance for sharing and login requests. The constructor
 * creates the API from the application context and registers the app id, and registerApp repeats
 * that registration. share first checks that WeChat is installed and supports the API. It then
 * builds a webpage message for type 0 or a music message for a book, each with thumbnail bytes,
 * and sends it to the timeline or to a chat session. authorWeixin sends a userinfo-scope auth
 * request.
 */
package com.torbedor.tingreader.wxapi;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.BitmapUtil;
import com.torbedor.ting.base.io.FileUtils;
import com.torbedor.ting.modules.config.PATH;
import com.torbedor.ting.modules.sns.SocialData;
import com.torbedor.tingreader.R;

public class WXManager {
	/**
	 * Created at class load, so AppModule's application context must be available before
	 * getInstance is first called.
	 */
	private static WXManager mInstance = new WXManager();
	private IWXAPI mWXapi;

	public static WXManager getInstance() {
		return mInstance;
	}

	public WXManager() {
		mWXapi = WXAPIFactory.createWXAPI(AppModule.getAppContext(),
				"YOUR_WEIXIN_APP_ID", true);
		mWXapi.registerApp("YOUR_WEIXIN_APP_ID");
	}

	public void registerApp() {
		mWXapi.registerApp("YOUR_WEIXIN_APP_ID");
	}

	public IWXAPI getApi() {
		return mWXapi;
	}

	public void share(SocialData info, boolean timeline) {
		if (isWXSupported(timeline)) {
			// Type 0 shares the app itself with the bundled icon; any other type shares info.book
			// and its cover.
			if (info.type == 0) {
				final Resources resources = AppModule.getResources();
				Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.icon);
				shareApp("示例电台", "示例电台，打造听觉盛宴！", bitmap, info.targetUrl, timeline);
			} else {
				shareBook(info.book.getTitle(), "示例电台，打造听觉盛宴！",
						PATH.getCoverPath(info.book.getCoverUrl()),
						info.targetUrl, info.mediaUrl, timeline);
			}
		}
	}

	private void shareApp(String title, String desc, Bitmap thumb,
			String targetUrl, boolean timeline) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = targetUrl;
		WXMediaMessage msg = new WXMediaMessage();
		msg.title = title;
		msg.thumbData = BitmapUtil.toByteArray(thumb);
		msg.description = desc;
		msg.mediaObject = webpage;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = msg;
		// The timestamp suffix gives each request a distinct transaction id.
		req.transaction = "share_weixin_app" + System.currentTimeMillis();
		req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		mWXapi.sendReq(req);
	}

	private void shareBook(String title, String desc, String thumbPath,
			String targetUrl, String mediaUrl, boolean timeline) {
		WXMusicObject music = new WXMusicObject();
		music.musicDataUrl = mediaUrl;
		music.musicUrl = targetUrl;
		WXMediaMessage msg = new WXMediaMessage();
		msg.title = title;
		msg.mediaObject = music;
		msg.description = desc;
		// Falls back to the default cover image when read returns null for the cached cover file.
		byte[] thumbData = FileUtils.read(thumbPath);
		if (thumbData == null) {
			thumbData = BitmapUtil.toByteArray(BitmapFactory.decodeResource(
					AppModule.getResources(), R.drawable.default_cover_image));
		}
		msg.thumbData = thumbData;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = msg;
		req.transaction = "share_weixin_app" + System.currentTimeMillis();
		req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		mWXapi.sendReq(req);
	}

	/**
	 * The timeline argument is not consulted; the check shows a toast and returns false when
	 * WeChat is missing or its API is unsupported.
	 */
	private boolean isWXSupported(boolean timeline) {
		boolean flag = false;
		if (!mWXapi.isWXAppInstalled()) {
			AppModule.showToast("未安装微信");
		} else if (!mWXapi.isWXAppSupportAPI()) {
			AppModule.showToast("微信版本过低，不支持分享");
		} else {
			flag = true;
		}
		return flag;
	}

	public void authorWeixin() {
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "abckdeg";
		mWXapi.sendReq(req);
	}
}
