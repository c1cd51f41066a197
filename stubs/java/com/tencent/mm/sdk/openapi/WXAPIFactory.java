// Stand-in for the WeChat open SDK. No WeChat client is reachable here: the client counts as
// installed only when the package manager knows its package (a test installs it); sendReq only
// keeps the request (getLastRequest reads it back) and never answers, so a payment stays unpaid;
// handleIntent hands the handler the response that the intent carries (as WeChat's own intent
// does: command type and fields in the extras) and nothing otherwise.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;

public final class WXAPIFactory {
	private static final String WECHAT_PACKAGE = "com.tencent.mm";
	private static BaseReq sLastRequest;

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, true);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new Api(context);
	}

	public static synchronized BaseReq getLastRequest() {
		return sLastRequest;
	}

	private static final class Api implements IWXAPI {
		private final Context mContext;

		Api(Context context) {
			mContext = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return appId != null;
		}

		@Override
		public boolean isWXAppInstalled() {
			if (mContext == null)
				return false;
			try {
				mContext.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		@Override
		public boolean isWXAppSupportAPI() {
			return isWXAppInstalled();
		}

		@Override
		public boolean sendReq(BaseReq req) {
			synchronized (WXAPIFactory.class) {
				sLastRequest = req;
			}
			return isWXAppInstalled();
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			Bundle extras = intent == null ? null : intent.getExtras();
			if (extras == null || handler == null || !extras.containsKey("_wxapi_command_type"))
				return false;
			BaseResp resp;
			switch (extras.getInt("_wxapi_command_type")) {
			case ConstantsAPI.COMMAND_SENDAUTH:
				resp = new SendAuth.Resp();
				break;
			case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
				resp = new SendMessageToWX.Resp();
				break;
			case ConstantsAPI.COMMAND_PAY_BY_WX:
				resp = new PayReq.Resp();
				break;
			default:
				return false;
			}
			resp.fromBundle(extras);
			handler.onResp(resp);
			return true;
		}
	}
}
