/*
 * Holds the authoriser for the platform chosen by init and forwards login, credential storage,
 * clearing and activity results to it. init must first be called with a recognised platform name.
 * tryAuthor, save, clear and isClientInstalled use the authoriser without a null check; only
 * authorizeCallBack tolerates none being set.
 */
package com.torbedor.iReader.act.thirdplatform;

import android.content.Intent;

import com.torbedor.iReader.account.AbsThirdPlatormAuthorize;
import com.torbedor.iReader.thirdplatform.ThirdPlatform;

public class ThirdPlatormAuthor {

	private static ThirdPlatormAuthor mInstance;
	private AbsThirdPlatormAuthorize mThirdPlatorm;
	private String mCurrentThirdPlat = "";

	public static ThirdPlatormAuthor getInstance() {
		if (mInstance == null) {
			synchronized (ThirdPlatormAuthor.class) {
				mInstance = new ThirdPlatormAuthor();
			}
		}
		return mInstance;
	}

	/**
	 * Each call builds a new authoriser. A name matching no platform leaves both the previous
	 * authoriser and mCurrentThirdPlat unchanged. Matching ignores case, but mCurrentThirdPlat
	 * stores the constant's own spelling.
	 */
	synchronized public void init(String thirdPlatorm) {
		if (thirdPlatorm.equalsIgnoreCase(ThirdPlatform.THIRD_ACCOUNT_QQ)) {
			mThirdPlatorm = new ThirdPlatorm_QQ();
			mCurrentThirdPlat = ThirdPlatform.THIRD_ACCOUNT_QQ;
		} else if (thirdPlatorm.equalsIgnoreCase(ThirdPlatform.THIRD_ACCOUNT_SINA)) {
			mThirdPlatorm = new ThirdPlatorm_Sina();
			mCurrentThirdPlat = ThirdPlatform.THIRD_ACCOUNT_SINA;
		} else if (thirdPlatorm.equalsIgnoreCase(ThirdPlatform.THIRD_ACCOUNT_Weixin)) {
			mThirdPlatorm = new ThirdPlatorm_Weixin();
			mCurrentThirdPlat = ThirdPlatform.THIRD_ACCOUNT_Weixin;
		}
	}

	public String getCurrentThirdPlat() {
		return mCurrentThirdPlat;
	}

	public void tryAuthor(AbsThirdPlatformLoginListener thirdPlat) {
		// Starts authorisation only when the platform reports its client available; otherwise the
		// listener is never called.
		if (isClientInstalled()) {
			mThirdPlatorm.onAuthorize(thirdPlat);
		}
	}

	public void save(String uid, String access_token,
			String expires_in) {
		mThirdPlatorm.save(uid, access_token, expires_in);
	}

	public void clear() {
		mThirdPlatorm.clear();
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (mThirdPlatorm != null) {
			mThirdPlatorm.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	public boolean isClientInstalled() {
		return mThirdPlatorm.isClientInstalled();
	}

}
