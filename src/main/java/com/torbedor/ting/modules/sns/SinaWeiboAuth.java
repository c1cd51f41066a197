/*
 * Obtains and stores a Sina Weibo OAuth token through SSO, then runs a caller's Runnable. auth
 * reuses a stored valid token and runs the Runnable at once. Otherwise authorize keeps the
 * Runnable and starts SSO, and the listener saves the returned token before running it.
 */
package com.torbedor.ting.modules.sns;

import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.torbedor.ting.base.AppModule;

public class SinaWeiboAuth
{
	private SsoHandler mSsohandler;

	private static SinaWeiboAuth mInstance = new SinaWeiboAuth();

	private Runnable mAuthListener;

	private AuthInfo mAuthInfo;

	public static SinaWeiboAuth getInstance()
	{
		return mInstance;
	}

	public void authorize(Runnable authListenenr)
	{
		mAuthListener = authListenenr;
		mAuthInfo = new AuthInfo(AppModule.getCurrentActivity(), "YOUR_WEIBO_APP_KEY",
				"http://listen.share-app.example", "follow_app_official_microblog");
		mSsohandler = new SsoHandler(AppModule.getCurrentActivity(), mAuthInfo);
		mSsohandler.authorize(mListener);
	}

	/**
	 * The activity result must be passed in here. Only request code 32973 reaches the handler, and
	 * the handler is dropped after one use, so later results are ignored until authorize runs
	 * again.
	 */
	public void onAuthCallBack(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == 32973)
		{
			if (mSsohandler != null)
				mSsohandler.authorizeCallBack(requestCode, resultCode, data);
			mSsohandler = null;
		}
	}

	public void auth(Runnable authListener)
	{
		Oauth2AccessToken mAccessToken = AccessTokenKeeper.readAccessToken(AppModule
				.getCurrentActivity());
		if (mAccessToken != null && mAccessToken.isSessionValid())
		{
			if (authListener != null)
				authListener.run();
		} else
		{
			authorize(authListener);
		}
	}

	private WeiboAuthListener mListener = new WeiboAuthListener()
	{
		@Override
		public void onWeiboException(WeiboException e)
		{
			AppModule.showToast(e.getMessage());
		}

		@Override
		public void onComplete(Bundle values)
		{
			// The token and its expiry arrive as strings and are persisted through
			// AccessTokenKeeper, which auth reads on later calls.
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			Oauth2AccessToken accessToken = new Oauth2AccessToken(token, expires_in);
			AccessTokenKeeper.writeAccessToken(AppModule.getContext(), accessToken);
			AppModule.showToast("授权成功");
			if (mAuthListener != null)
			{
				mAuthListener.run();
			}
		}

		@Override
		public void onCancel()
		{
			System.out.println();
		}
	};
}
