/*
 * Re-registers the app id with the shared WeChat API whenever this broadcast is received.
 */
package com.torbedor.tingreader.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WXAppRegister extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		WXManager.getInstance().registerApp();
	}

}
