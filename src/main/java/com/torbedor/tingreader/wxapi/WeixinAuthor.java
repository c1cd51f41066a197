/*
 * Static bridge for WeChat login and for turning WeChat responses into toasts and callbacks.
 * authorize stores the login listener and sends an auth request, and registerWeixinResultCallBack
 * stores the payment runnable. weixinResultCallBack later dispatches a response by error code and
 * command type. It hands an oauth URL built from the returned code to the stored listener, or runs
 * the stored runnable after a successful payment. Both stored callbacks are static, so each new
 * registration replaces the previous one.
 */
package com.torbedor.tingreader.wxapi;

import android.content.Context;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.torbedor.iReader.act.thirdplatform.AbsThirdPlatformLoginListener;
import com.torbedor.ting.base.AppModule;

public class WeixinAuthor {
	private static AbsThirdPlatformLoginListener mListener;
	private static Runnable mWxPayResult;
	
	/**
	 * 第三方登录授权，传送auth到微信服务器
	 */
	public static void authorize(Context activity,
			AbsThirdPlatformLoginListener listener) {
		mListener = listener;
		IWXAPI iwxapi = WXAPIFactory.createWXAPI(AppModule.getAppContext(), "YOUR_WEIXIN_APP_ID");
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_message,snsapi_userinfo,snsapi_friend";
		req.state = "authorize";
		iwxapi.sendReq(req);
	}
	
	/**
	 * 检测是否安装微信
	 */
	public static final boolean isWXAppInstalled() {
		IWXAPI iwxapi = WXAPIFactory.createWXAPI(AppModule.getAppContext(), "YOUR_WEIXIN_APP_ID");
		// A fresh API object is created for each check, and a null result counts as not installed.
		return iwxapi == null ? false : iwxapi.isWXAppInstalled();
	}
	
	/**
	 * 当前微信版本是否支持api
	 */
	public static final boolean isWXSupportAPI() {
		IWXAPI iwxapi = WXAPIFactory.createWXAPI(AppModule.getAppContext(), "YOUR_WEIXIN_APP_ID");
		return iwxapi == null ? false : iwxapi.isWXAppSupportAPI();
	}
	
	public static void registerWeixinResultCallBack(Runnable run){
		mWxPayResult = run;
	}

	 
	/**
	* 授权/分享/支付 结果回调
	*/
	public static void weixinResultCallBack(BaseResp baseResp) {
		// User cancellation is silent and an auth denial shows a toast whatever the command type;
		// other codes are judged per command below.
		switch (baseResp.errCode) {
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			AppModule.showToast("拒绝授权，请检查包是否正确");
			break;
		default:
			switch (baseResp.getType()) {
			case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
				if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
					AppModule.showToast("分享成功");
				} else {
					AppModule.showToast("分享失败");
				}
				break;
			case ConstantsAPI.COMMAND_SENDAUTH:
				if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
					Bundle bundle = new Bundle();
					baseResp.toBundle(bundle);
					String code = bundle
							.getString("_wxapi_sendauth_resp_token");
					String authorUrl = "YOUR_WEIXIN_APP_ID" +
							"://oauth?code="+code
							+"&state=ZY_Ting";
					if (mListener != null) {
						mListener.onComplete(authorUrl,authorUrl);
					}
				} else {
					AppModule.showToast("微信登录授权失败：" + baseResp.errCode);
				}
				break;
			case ConstantsAPI.COMMAND_PAY_BY_WX:
				// A successful pay response runs the stored runnable, so
				// registerWeixinResultCallBack must have been called first.
				if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
					mWxPayResult.run();
				} else {
					AppModule.showToast("微信支付失败：" + baseResp.errCode);
				}
			default:
				break;
			}
			break;
		}
	}
}
