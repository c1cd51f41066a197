package com.torbedor.ting.modules.sns;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo access token in preferences. The expiry is stored as an absolute time, so a
 * token read back later is no longer valid once that time has passed.
 */
public class AccessTokenKeeper
{
	private static final String PREFERENCES_NAME = "sina_weibo_token";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_EXPIRES_TIME = "expires_time";

	public static void writeAccessToken(Context context, Oauth2AccessToken token)
	{
		if (context == null || token == null)
			return;
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE).edit();
		editor.putString(KEY_ACCESS_TOKEN, token.getToken());
		editor.putLong(KEY_EXPIRES_TIME, token.getExpiresTime());
		editor.commit();
	}

	/**
	 * Never null for a non-null context: with nothing stored the token is empty and not valid.
	 */
	public static Oauth2AccessToken readAccessToken(Context context)
	{
		if (context == null)
			return null;
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		String token = pref.getString(KEY_ACCESS_TOKEN, "");
		long expiresTime = pref.getLong(KEY_EXPIRES_TIME, 0);
		long expiresIn = (expiresTime - System.currentTimeMillis()) / 1000;
		return new Oauth2AccessToken(token, String.valueOf(expiresIn));
	}

	public static void clear(Context context)
	{
		if (context == null)
			return;
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.commit();
	}
}
