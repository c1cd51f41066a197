/*
 * Declares what a third-party login provider supplies: authorization and client-installed checks,
 * starting authorization with a listener, handling the activity result, and clearing or saving
 * credentials.
 */
package com.torbedor.iReader.account;

import android.content.Intent;

import com.torbedor.iReader.act.thirdplatform.AbsThirdPlatformLoginListener;

/**
 * 第三方授权和认证抽象
 */
public abstract class AbsThirdPlatormAuthorize {
	public abstract boolean isAuthorised();

	public abstract boolean isClientInstalled();

	public abstract void onAuthorize(AbsThirdPlatformLoginListener listener);

	public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);

	public abstract void clear();

	public abstract void save(String usr, String token, String switchState);
}
