/*
 * QQ authoriser backed by the Tencent SDK. It persists the openid, token and absolute expiry time
 * in preferences and mirrors them into the SDK session. isAuthorised reloads any saved values into
 * the SDK before asking whether the session is valid.
 */
package com.torbedor.iReader.act.thirdplatform;

import android.content.Intent;
import android.text.TextUtils;

import com.tencent.tauth.Tencent;
import com.torbedor.ting.base.SPHelper;
import com.torbedor.iReader.account.AbsThirdPlatormAuthorize;
import com.torbedor.ting.base.AppModule;

public class ThirdPlatorm_QQ extends AbsThirdPlatormAuthorize {

	private Tencent mTencent;

	public ThirdPlatorm_QQ() {
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				AppModule.getAppContext());
	}

	@Override
	public boolean isAuthorised() {
		String access_token = SPHelper.getInstance().getString("QQAccess_token", "");
		// The session is restored only when a token was saved; otherwise the SDK's current state
		// decides the result.
		if(!TextUtils.isEmpty(access_token)){
			save(SPHelper.getInstance().getString("QQOpenId", ""), access_token,  SPHelper.getInstance().getString("QQExpires_in", "0"));
		}
		return mTencent.isSessionValid();
	}

	@Override
	public boolean isClientInstalled() {
		return true;
	}

	@Override
	public void save(String openId, String token, String expires_time) {
		SPHelper.getInstance().setString("QQOpenId", openId);
		SPHelper.getInstance().setString("QQAccess_token", token);
		SPHelper.getInstance().setString("QQExpires_in", expires_time);
		// expires_time is an absolute time in milliseconds, while the SDK takes remaining seconds;
		// for example, now + 7,200,000 becomes 7200. A non-numeric value throws
		// NumberFormatException.
		mTencent.setAccessToken(token, String
				.valueOf((Long.parseLong(expires_time) - System
						.currentTimeMillis()) / 1000));
		mTencent.setOpenId(openId);
	}

	@Override
	public void clear() {
		SPHelper.getInstance().setString("QQOpenId", null);
		SPHelper.getInstance().setString("QQAccess_token", null);
		SPHelper.getInstance().setString("QQExpires_in", null);
		mTencent.logout(AppModule.getAppContext());
	}

	@Override
	public void onAuthorize(AbsThirdPlatformLoginListener thirdPlat) {
		mTencent.login(AppModule.getCurrentActivity(), "get_user_info", thirdPlat);
	}

	@Override
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		// Forwards the activity result to the SDK, which completes the login started in
		// onAuthorize.
		if (mTencent != null) {
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
	}
}
