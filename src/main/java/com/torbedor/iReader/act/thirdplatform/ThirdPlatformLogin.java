/*
 * Concrete login listener. A successful authorisation selects and saves credentials for that
 * platform, then hands them to the AccountBundler if one was given. Any error is shown as a toast.
 */
package com.torbedor.iReader.act.thirdplatform;

import com.torbedor.iReader.account.AccountBundler;
import com.torbedor.ting.base.AppModule;

public class ThirdPlatformLogin extends AbsThirdPlatformLoginListener {
	
	private AccountBundler mBundler;

	public ThirdPlatformLogin(AccountBundler bundler) {
		mBundler = bundler;
	}

	@Override
	protected final void onAuthorSuccess(String platformName, String openId,
			String token, String expires_time) {
		ThirdPlatormAuthor auth = ThirdPlatormAuthor.getInstance();
		// init must come before save so that save targets the authoriser for platformName.
		auth.init(platformName);
		auth.save(openId, token, expires_time);
		if (mBundler != null) {
			mBundler.bunding(platformName, 0, openId, token, expires_time);
		}
	}

	@Override
	protected final void onAuthorError(String paltformName, String error) {
		AppModule.showToast(error);
	}

}
