// Stand-in for the Sina Weibo SDK. No Weibo client is reachable here: authorize only keeps the
// listener (getLastAuthInfo reads the request back). The listener is answered when the app passes
// the activity result on (authorizeCallBack with request code 32973): RESULT_OK gives
// onComplete(the result's extras), RESULT_CANCELED onCancel, anything else onWeiboException.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {
	private static final int REQUEST_SSO = 32973;
	private static AuthInfo sLastAuthInfo;

	private final AuthInfo mAuthInfo;
	private WeiboAuthListener mListener;

	public SsoHandler(Activity activity, AuthInfo authInfo) {
		mAuthInfo = authInfo;
	}

	public static synchronized AuthInfo getLastAuthInfo() {
		return sLastAuthInfo;
	}

	public void authorize(WeiboAuthListener listener) {
		mListener = listener;
		synchronized (SsoHandler.class) {
			sLastAuthInfo = mAuthInfo;
		}
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		WeiboAuthListener listener = mListener;
		if (requestCode != REQUEST_SSO || listener == null)
			return;
		mListener = null;
		if (resultCode == Activity.RESULT_OK) {
			Bundle values = data == null ? null : data.getExtras();
			listener.onComplete(values == null ? new Bundle() : values);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			listener.onCancel();
		} else {
			listener.onWeiboException(new WeiboException("authorize failed: " + resultCode));
		}
	}
}
