/*
 * Receives WeChat's callbacks. onCreate and onNewIntent hand the intent to the API held by
 * WXManager, which calls back onReq or onResp on this activity. A response goes to
 * WeixinAuthor.weixinResultCallBack. The activity finishes after either callback, and also when
 * handleIntent does not handle the intent.
 */
package com.torbedor.tingreader.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * WeChat starts this activity with the result of a login, share or payment.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!WXManager.getInstance().getApi().handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the latest delivery.
		setIntent(intent);
		if (!WXManager.getInstance().getApi().handleIntent(intent, this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
		// Incoming requests are not acted on; the activity just closes.
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		WeixinAuthor.weixinResultCallBack(resp);
		finish();
	}
}
