/*
 * Weixin authoriser that only starts authorisation through WeixinAuthor and checks for the client.
 * Saving, clearing and activity results do nothing, and isAuthorised always returns false.
 */
package com.torbedor.iReader.act.thirdplatform;

import android.content.Intent;

import com.torbedor.iReader.account.AbsThirdPlatormAuthorize;
import com.torbedor.ting.base.AppModule;
import com.torbedor.tingreader.wxapi.WeixinAuthor;

public class ThirdPlatorm_Weixin extends AbsThirdPlatormAuthorize {

	@Override
	public void onAuthorize(AbsThirdPlatformLoginListener thirdPlat) {
		WeixinAuthor.authorize(AppModule.getCurrentActivity(), thirdPlat);
	}

	@Override
	public boolean isAuthorised() {
		return false;
	}

	@Override
	public boolean isClientInstalled() {
		boolean isInstalled = false;
		// Requires both an installed app and API support. If either is missing, the user sees a
		// toast and false is returned, which stops ThirdPlatormAuthor.tryAuthor.
		if (!WeixinAuthor.isWXAppInstalled()
				|| !WeixinAuthor.isWXSupportAPI()) {
			AppModule.showToast("未安装微信，或微信版本过低！");
		} else {
			isInstalled = true;
		}
		return isInstalled;
	}

	@Override
	public void save(String openId, String token, String expires_time) {

	}

	@Override
	public void clear() {

	}


	@Override
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {

	}
	
	
}
