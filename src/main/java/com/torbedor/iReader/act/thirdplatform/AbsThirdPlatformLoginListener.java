/*
 * Adapts the QQ and Weibo SDK callbacks, plus two Weixin entry points, into one pair of abstract
 * results, onAuthorSuccess and onAuthorError, each tagged with the platform name. The SDK-facing
 * methods are final, so subclasses handle only the normalised results. Expiry values differ by
 * platform: QQ's is turned into an absolute time, Weibo's is passed on as received, and Weixin
 * always gets "0".
 */
package com.torbedor.iReader.act.thirdplatform;

import android.os.Bundle;

import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.torbedor.iReader.thirdplatform.ThirdPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsThirdPlatformLoginListener implements WeiboAuthListener, IUiListener {

	@Override
	public final void onComplete(Object object) {
		try {
			// QQ signals success with ret "0". expires_in is in seconds, so it becomes an absolute
			// millisecond time; for example, 7200 becomes now + 7,200,000. A missing key raises
			// JSONException, which is reported as an error.
			JSONObject res = (JSONObject) object;
			String ret = res.getString("ret");
			if ("0".equals(ret)) {
				String openid = res.getString("openid");
				String access_token = res.getString("access_token");
				String expires_in = res.getString("expires_in");
				String expires_time = String.valueOf(System
						.currentTimeMillis() + (Long.parseLong(expires_in))
						* 1000);
				onAuthorSuccess(ThirdPlatform.THIRD_ACCOUNT_QQ, openid, access_token, expires_time);
			} else {
				String msg = res.getString("msg");
				onAuthorError(ThirdPlatform.THIRD_ACCOUNT_QQ, msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			onAuthorError(ThirdPlatform.THIRD_ACCOUNT_QQ, e.getMessage());
		}
	}

	@Override
	public final void onError(UiError e) {
		onAuthorError(ThirdPlatform.THIRD_ACCOUNT_QQ, e == null ? null : e.errorMessage);
	}

	@Override
	public final void onCancel() {
	}

	@Override
	public final void onComplete(Bundle values) {
		String uid = values.getString("uid");
		String token = values.getString("access_token");
		String expires_in = values.getString("expires_in");
		onAuthorSuccess(ThirdPlatform.THIRD_ACCOUNT_SINA, uid, token, expires_in);
	}

	@Override
	public final void onWeiboException(WeiboException e) {
		onAuthorError(ThirdPlatform.THIRD_ACCOUNT_SINA, e == null ? null : e.getMessage());
	}
	
	public final void onComplete(String uid, String token){
		// weixin
		onAuthorSuccess(ThirdPlatform.THIRD_ACCOUNT_Weixin, uid, token, "0");
	}
	
	public final void onWeixinError(String message){
		onAuthorError(ThirdPlatform.THIRD_ACCOUNT_Weixin, message);
	}

	protected abstract void onAuthorSuccess(String platformName, String openId,
			String token, String expires_time);

	protected abstract void onAuthorError(String paltformName, String error);

}
