/*
 * Weibo authoriser. A new SsoHandler is created for each authorisation and receives the activity
 * result. The token is kept through AccessTokenKeeper and the user id under the SinaOpenId
 * preference. The expiry passed to save goes to Oauth2AccessToken exactly as received.
 */
package com.torbedor.iReader.act.thirdplatform;

import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.torbedor.ting.base.SPHelper;
import com.torbedor.iReader.account.AbsThirdPlatormAuthorize;
import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.modules.sns.AccessTokenKeeper;

public class ThirdPlatorm_Sina extends AbsThirdPlatormAuthorize {

	private SsoHandler mSsoHandler;
	private AuthInfo mAuthInfo;

	public ThirdPlatorm_Sina() {
		// AuthInfo is bound to the activity current at construction, whereas SsoHandler uses the
		// one current when onAuthorize runs.
		mAuthInfo = new AuthInfo(AppModule.getCurrentActivity(),
				"YOUR_SINA_APP_KEY", "http://listen.example",
				"follow_app_official_microblog");
	}

	@Override
	public void onAuthorize(AbsThirdPlatformLoginListener thirdPlat) {
		mSsoHandler = new SsoHandler(AppModule.getCurrentActivity(), mAuthInfo);
		mSsoHandler.authorize(thirdPlat);
	}

	@Override
	public boolean isAuthorised() {
		Oauth2AccessToken accessToken = AccessTokenKeeper
				.readAccessToken(AppModule.getAppContext());
		return accessToken.isSessionValid();
	}

	@Override
	public boolean isClientInstalled() {
		return true;
	}

	@Override
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		// The handler is discarded after one result, so later activity results are ignored until
		// onAuthorize runs again.
		mSsoHandler=null;
	}

	@Override
	public void clear() {
		// The openid is reset to an empty string here, whereas the QQ clear sets its keys to null.
		AccessTokenKeeper.clear(AppModule.getAppContext());
		SPHelper.getInstance().setString("SinaOpenId", "");
	}

	@Override
	public void save(String openId, String token, String expires_time) {
		Oauth2AccessToken accessToken = new Oauth2AccessToken(token,
				expires_time);
		AccessTokenKeeper.writeAccessToken(
				AppModule.getCurrentActivity(), accessToken);
		SPHelper.getInstance().setString("SinaOpenId", openId);

	}

}
