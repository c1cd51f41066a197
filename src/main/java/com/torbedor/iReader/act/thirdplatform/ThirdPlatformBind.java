/*
 * Sends a third-party account payload to the server to bind it, and stores the resulting account
 * on success. tryBundling rejects an empty payload; onBundling then encrypts it with a fresh
 * random DES key, wraps that key with RSA, and posts the JSON. The request runs over an
 * HttpChannel kept in mChannel, so cancel can stop it. onParserBundling parses the response,
 * updating Account on "ok" or clearing the saved third-party credentials otherwise. Either way it
 * reports a numeric code to the IThirdPlatformAV callback. initThirdPlatformUsr builds a JSON
 * string of platform credentials.
 */
package com.torbedor.iReader.act.thirdplatform;

import android.text.TextUtils;

import com.torbedor.componments.suck.BASE64;
import com.torbedor.componments.suck.DES;
import com.torbedor.componments.suck.RSA;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.http.HTTP;
import com.torbedor.iReader.http.HttpChannel;
import com.torbedor.iReader.http.OnHttpEventListener;
import com.torbedor.iReader.thirdplatform.IThirdPlatformAV;
import com.torbedor.ting.base.log.LogRoot;
import com.torbedor.ting.base.SPHelper;

import java.security.SecureRandom;

import org.json.JSONObject;

public class ThirdPlatformBind {

	private HttpChannel mChannel;
	private static ThirdPlatformBind mInstanceAccount;

	private ThirdPlatformBind() {
	}

	public static ThirdPlatformBind getInstance() {
		if (mInstanceAccount == null) {
			synchronized (ThirdPlatformBind.class) {
				mInstanceAccount = new ThirdPlatformBind();
			}
		}
		return mInstanceAccount;
	}

	/**
	 * Reads only the "AT" preference and returns true when it equals the empty string.
	 */
	public synchronized boolean isBinding() {
		return (SPHelper.getInstance().getString("AT", "").equals("")) ? true
				: false;
	}

	/**
	 * The reference is dropped after cancelling, and only the most recent request can be reached
	 * this way.
	 */
	public void cancel() {
		if (mChannel != null) {
			mChannel.cancel();
		}
		mChannel = null;
	}

	synchronized public void tryBundling(String account,
			IThirdPlatformAV oAv, String ActionType) {
		if (TextUtils.isEmpty(account)) {
			LogRoot.info("LOG", "---OnBundlingThirdPlatformAccount is Null---"
					+ account);
			return;
		} else {
			onBundling(account, oAv, ActionType);
		}
	}

	private void onBundling(String account, final IThirdPlatformAV iAv, String actionType) {
		if (!TextUtils.isEmpty(account)) {
			final HttpChannel channel = new HttpChannel();
			mChannel = channel;
			channel.setOnHttpEventListener(new OnHttpEventListener() {

				@Override
				public void onHttpEvent(HttpChannel httpClient, int eventType,
						Object data) {

					// An error reports code 5, and a finished string response goes to the parser;
					// other event types are ignored.
					switch (eventType) {
					case HTTP.EVENT_ON_ERROR:
						if (iAv != null) {
							iAv.onThirdPlatform(5, null);
						}
						break;
					case HTTP.EVENT_ON_FINISH_STRING:
						ThirdPlatformBind.this.onParserBundling((String) data, iAv);
						break;
					}
				}
			});
			// nextInt(89999999) yields 0 to 89999998, and adding 10000000 gives a key from
			// 10000000 to 99999998, always eight digits. The payload is DES-encrypted with the
			// plain key and Base64-encoded into Data.
			try {
				// 8-digit DES key, sent RSA-encrypted
				String key = String
						.valueOf(new SecureRandom().nextInt(89999999) + 10000000);
				String key_t = RSA
						.encrypt(
								key,
								"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCAqSnnZ9BVOZjIMTkATIn29nM0hLOsQsXlPbqrGE4CUmDCncVBHdkfEIF73tSKjhYfLuPH1gDtHRKeCC1DQ4uYJL83oeHtXSldGUlfuv9rh0Q/2Hxl3iG8TUc1drTKTZFfkQWWseTb3vAx8Ggse9xZNTjI6enOEjNyGlAIF+RKrwIDAQAB");
				JSONObject object = new JSONObject();
				object.put("DesKey", key_t);
				object.put("ActionType", actionType);
				object.put("Data", BASE64
						.encode(DES.encryptIPS(
								account.getBytes("UTF-8"), key)));

				LogRoot.info("LOG", "Result:" + object.toString()
						+ " key_t:" + key_t);

				byte[] result = object.toString().getBytes("UTF-8");
				channel.getUrlString(URL.appendURLParam("https://auth.example/book/u/p/api.php?Act=userSdkAuthPost"),
						result);
			} catch (Exception e) {

			}

		}
	}

	private void onParserBundling(String result, IThirdPlatformAV iAv) {
		try {
			JSONObject obj = new JSONObject(result);
			// Status is compared case-insensitively. On success the name and signature update
			// Account and the token is stored separately before code 17 is reported.
			if (obj.optString("status", "").equalsIgnoreCase("ok")) {
				String name = obj.optString("usr", "");
				String paw = obj.optString("password", "000000");
				String usrSign = obj.optString("rgt", "");
				Account.getInstance().updateAccount(name, usrSign);
				Account.getInstance().setAccountToken(obj.optString("token"));
				if (iAv != null) {
					iAv.onThirdPlatform(17, null);
				}
			} else {
				String error = obj.optString("msg", "");
				LogRoot.info("LOG", "Bundling failed:" + error);
				// Re-creates the authoriser for the current platform and clears its saved
				// credentials before reporting code 2.
				ThirdPlatormAuthor thirdPlat = ThirdPlatormAuthor.getInstance();
				thirdPlat.init(thirdPlat.getCurrentThirdPlat());
				thirdPlat.clear();
				if (iAv != null) {
					iAv.onThirdPlatform(2, null);
				}
			}

		} catch (Exception e) {
			if (iAv != null) {
				iAv.onThirdPlatform(2, null);
			}
		}
	}

	/**
	 * 初始化第三方登录信息 pkgName, platform, uid, access_token, expires_in
	 * 
	 * @param thirdplaformType
	 * @param uid
	 * @param access_token
	 * @param expires_in
	 * @return
	 */
	public String initThirdPlatformUsr(String thirdplaformType, String uid,
			String access_token, String expires_in) {
		
		JSONObject obj = new JSONObject();
		try {
			obj.put("pkg_name", DeviceInfor.getApkPackageName());
			obj.put("platform", thirdplaformType);
			obj.put("uid", uid);
			obj.put("access_token", access_token);
			obj.put("expires_in", expires_in);
		} catch (Exception e) {

		}
		return obj.toString();
	}
}
