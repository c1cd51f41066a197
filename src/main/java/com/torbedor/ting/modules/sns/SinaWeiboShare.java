package com.torbedor.ting.modules.sns;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.data.model.Book;

/**
 * Posts the rendered share image with its text to Sina Weibo. App and book shares take the same
 * path, uploading the file that AbsWeiboShare.share has just drawn.
 */
public class SinaWeiboShare extends AbsWeiboShare
{
	private RequestListener mListener = new RequestListener()
	{
		@Override
		public void onWeiboException(WeiboException e)
		{
			AppModule.showToast("分享失败");
		}

		@Override
		public void onComplete(String response)
		{
			AppModule.showToast("分享成功");
		}
	};

	@Override
	protected void shareApp(String text)
	{
		postImage(AppModule.getCurrentActivity(), text, getImagePath());
	}

	@Override
	protected void shareBook(String text, Book book)
	{
		postImage(AppModule.getCurrentActivity(), text, getImagePath());
	}

	private void postImage(Context context, String message, String picPath)
	{
		Bitmap bitmap = BitmapFactory.decodeFile(picPath);
		// A token saved by SinaWeiboAuth is required here, since getToken is called on whatever
		// AccessTokenKeeper returns.
		String accessToken = AccessTokenKeeper
				.readAccessToken(AppModule.getCurrentActivity()).getToken();
		WeiboParameters mParam = new WeiboParameters(accessToken);
		mParam.put("access_token", accessToken);
		mParam.put("status", message);
		mParam.put("pic", bitmap);
		AsyncWeiboRunner weiboRunner = new AsyncWeiboRunner(
				AppModule.getCurrentActivity());
		String url = "https://api.weibo.com/2/statuses/upload.json";
		// The upload runs asynchronously, and mListener shows a success or failure toast when it
		// finishes.
		weiboRunner.requestAsync(url, mParam, "POST", mListener);
	}

	@Override
	protected String getLink()
	{
		// This mention is inserted just before the text excerpt in the post.
		return "@示例账号 ";
	}
}
