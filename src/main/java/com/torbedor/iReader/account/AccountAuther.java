/*
 * Fetches an authorization code for an app by posting a request signed with the shared Account
 * session, and blocks the caller until the reply arrives. getAuthCode resets the result under
 * mLocker, posts through an HttpsChannel, and waits. The listener parses the reply and calls
 * notifyFinish, which sets mHasAuthInfo and wakes the waiter. A failed request, a non-zero code or
 * a parse error all end with a null code.
 */
package com.torbedor.iReader.account;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.http.HttpsChannel;
import com.torbedor.iReader.http.OnHttpsEventListener;
import com.torbedor.iReader.tools.Util;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class AccountAuther {
	String mAuthCode;
	int mErrno;
	Object mLocker = new Object();
	boolean mHasAuthInfo;
	ITorbedorAuthCallback mAuthCallback;
	HttpsChannel mChannel;

	class RequestJson {
		final static String USER_SSID = "session_id";
		final static String USER_NAME = "user_name";
		final static String TIMESTAMP = "timestamp";
		final static String APP_ID = "app_id";
		final static String SIGN = "sign";
	}

	class ResponseJson {
		final static String CODE = "code";
		final static String MSG = "msg";
		final static String BODY = "body";
		final static String AUTH_CODE = "authorization_code";
	}

	public AccountAuther() {
	}

	/**
	 * Blocks the calling thread with no timeout until the listener reports event 0 or 5. The reset
	 * comes before the post, and the flag is checked before waiting, so a reply that lands before
	 * wait() is still seen. An interrupt returns null and restores the thread's interrupt flag.
	 */
	public String getAuthCode(final String appId) {
		synchronized (mLocker) {
			mHasAuthInfo = false;
			mAuthCode = null;
		}
		Map<String, String> data = buildPostData(appId);
		HttpsChannel channel = new HttpsChannel(new OnHttpsEventListener() {

			@Override
			public void onHttpEvent(int event, Object data) {
				switch (event) {
				case 0: // 请求出错
					notifyFinish();
					break;
				case 5: // 返回字符串
					String jsonStr = (String) data;
					parseResponse(jsonStr);
					notifyFinish();
					break;
				default:
					break;
				}
			}
		});
		channel.onPost(URL.appendURLParamNoSign("https://uc.account.example/open/authcode/generate"), data);
		// wait
		synchronized (mLocker) {
			if (!mHasAuthInfo) {
				try {
					mLocker.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
					return null;
				}
			}
		}
		return mAuthCode;
	}

	private void notifyFinish() {
		synchronized (mLocker) {
			mHasAuthInfo = true;
			mLocker.notifyAll();
		}
	}

	/**
	 * TreeMap keeps the keys sorted (app_id, session_id, timestamp, user_name), so
	 * getSortedParamStr sees a fixed order. The signature covers those four entries and is added
	 * only afterwards.
	 */
	protected Map<String, String> buildPostData(String appId) {
		SortedMap<String, String> postMap = new TreeMap<String, String>();
		postMap.put(RequestJson.USER_NAME, Account.getInstance().getUserName());
		postMap.put(RequestJson.USER_SSID, Account.getInstance().getUserSSID());
		postMap.put(RequestJson.TIMESTAMP, String.valueOf(System.currentTimeMillis()));
		postMap.put(RequestJson.APP_ID, appId);
		String js = Util.getSortedParamStr(postMap);
		String sign = Account.getInstance().sign(js);
		postMap.put(RequestJson.SIGN, sign);
		return postMap;
	}

	/**
	 * Sets mAuthCode only when code is 0 and body holds authorization_code; otherwise it stays
	 * null from the reset in getAuthCode. mErrno keeps the last code read.
	 */
	protected boolean parseResponse(String jsonStr) {
		boolean result = false;
		try {
			JSONObject js = new JSONObject(jsonStr);
			mErrno = js.getInt(ResponseJson.CODE);
			if (mErrno == 0) {
				JSONObject body = js.getJSONObject(ResponseJson.BODY);
				mAuthCode = body.getString(ResponseJson.AUTH_CODE);
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
