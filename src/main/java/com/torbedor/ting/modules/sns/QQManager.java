/*
 * Sends app or book shares to QQ friends or to Qzone through one Tencent SDK instance that is
 * created with the class. Each public method picks the title and image from SocialData: the book
 * title and cover for type 1, and the fixed app title and imageUrl otherwise. It packs them into a
 * Bundle and passes the shared static listener, which shows an error or success toast.
 */
package com.torbedor.ting.modules.sns;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.torbedor.ting.base.AppModule;

import java.util.ArrayList;

public class QQManager
{
	private Tencent mTencent;

	/**
	 * The instance is created eagerly when the class loads, so AppModule's context must already be
	 * available by then.
	 */
	private static QQManager mInstance = new QQManager();

	public static QQManager getInstance()
	{
		return mInstance;
	}

	private QQManager()
	{
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", AppModule.getContext());
	}

	public final void shareMessageToFrined(SocialData shareData)
	{
		if (shareData.type == 1)
		{
			shareToQQ(shareData.book.getTitle(), "掌阅听书，打造听觉盛宴！", shareData.targetUrl, shareData.book.getCoverUrl(), null, 1);
		} else
		{
			shareToQQ("掌阅听书", "掌阅听书，打造听觉盛宴！", shareData.targetUrl, shareData.imageUrl, null, 1);
		}
	}

	public final void shareMessageToQzone(SocialData shareData)
	{
		if (shareData.type == 1)
		{
			shareToQzone(shareData.book.getTitle(), "掌阅听书，打造听觉盛宴！", shareData.targetUrl,shareData.book.getCoverUrl());
		} else
		{
			shareToQzone("掌阅听书", "掌阅听书，打造听觉盛宴！", shareData.targetUrl, shareData.imageUrl);
		}
	}

	private void shareToQQ(String title, String summary, String targeturl, String imageUrl,
			String mediaUrl, int qqShareType)
	{

		Bundle bundle = new Bundle();
		bundle.putInt("req_type", qqShareType);
		bundle.putString("title", title);
		bundle.putString("summary", summary);
		bundle.putString("targetUrl", targeturl);
		bundle.putString("imageUrl", imageUrl);
		bundle.putString("appName", "掌阅听书");
		// The audio URL is added only for share type 2. Both callers pass type 1 with a null media
		// URL.
		if (qqShareType == 2)
		{
			bundle.putString("audio_url", mediaUrl);
		}
		bundle.putInt("cflag", 0);
		// The context is cast to Activity, so AppModule.getContext() must return an Activity here
		// or a ClassCastException is thrown.
		mTencent.shareToQQ((Activity) AppModule.getContext(), bundle, mUIListener);
	}

	private void shareToQzone(String title, String summary, String targeturl,
			String imageUrl)
	{
		Bundle bundle = new Bundle();
		bundle.putInt("req_type", 1);
		bundle.putString("title", title);
		bundle.putString("summary", summary);
		bundle.putString("targetUrl", targeturl);
		// Qzone takes a list of image URLs, so the single image is wrapped in a one-element list.
		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add(imageUrl);
		bundle.putStringArrayList("imageUrl", imageUrls);

		mTencent.shareToQzone((Activity) AppModule.getContext(), bundle, mUIListener);
	}

	private static final IUiListener mUIListener = new IUiListener()
	{
		public void onCancel()
		{
		}

		public void onError(UiError error)
		{
			AppModule.showToast(error.errorMessage);
		}

		@Override
		public void onComplete(Object response)
		{
			AppModule.showToast("分享成功");
		}
	};
}
