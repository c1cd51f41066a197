// Stand-in for the QQ open SDK. No QQ client is reachable here: login and the shares only keep
// what they are handed (getLastRequest reads the share Bundle back) and answer nothing by
// themselves. The login listener is answered when the app passes the login activity result on
// (onActivityResult with request code 11101): RESULT_OK with a "key_response" JSON extra gives
// onComplete(JSONObject), any other result onCancel.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	private static final int REQUEST_LOGIN = 11101;
	private static Bundle sLastRequest;

	private final String mAppId;
	private String mAccessToken;
	private String mOpenId;
	private long mExpiresAt;
	private IUiListener mLoginListener;

	private Tencent(String appId) {
		mAppId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public static synchronized Bundle getLastRequest() {
		return sLastRequest;
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		mLoginListener = listener;
		return 0;
	}

	public void logout(Context context) {
		mAccessToken = null;
		mOpenId = null;
		mExpiresAt = 0;
	}

	/**
	 * expiresIn is in seconds from now.
	 */
	public void setAccessToken(String accessToken, String expiresIn) {
		mAccessToken = accessToken;
		mExpiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public void setOpenId(String openId) {
		mOpenId = openId;
	}

	public boolean isSessionValid() {
		return mAccessToken != null && mAccessToken.length() > 0 && mOpenId != null
				&& System.currentTimeMillis() < mExpiresAt;
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		IUiListener listener = mLoginListener;
		if (requestCode != REQUEST_LOGIN || listener == null)
			return false;
		mLoginListener = null;
		String response = data == null ? null : data.getStringExtra("key_response");
		if (resultCode == Activity.RESULT_OK && response != null) {
			try {
				listener.onComplete(new JSONObject(response));
			} catch (JSONException e) {
				listener.onError(new UiError(-4, e.getMessage(), response));
			}
		} else {
			listener.onCancel();
		}
		return true;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		keep(params);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		keep(params);
	}

	private static synchronized void keep(Bundle params) {
		sLastRequest = params;
	}
}
