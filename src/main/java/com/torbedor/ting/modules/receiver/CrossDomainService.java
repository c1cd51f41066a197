/*
 * Keeps one shared instance that registers a CrossDomainServiceReceiver for the shelf-update
 * action on a given context, unregisters it, and sends plain broadcasts for any action string.
 */
package com.torbedor.ting.modules.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 跨域服务，负责注册接收器和发送广播消息
 */
public class CrossDomainService {
	private static volatile CrossDomainService mInstance = new CrossDomainService();

	private CrossDomainServiceReceiver mReceiver;

	public static CrossDomainService getInstance() {
		return mInstance;
	}

	public void register(Context ctx) {
		// Each call makes a new receiver and overwrites the field, so unregister reaches only the
		// most recent one.
		mReceiver = new CrossDomainServiceReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(CrossDomainServiceReceiver.Actions.UPDATE);
		ctx.registerReceiver(mReceiver, filter);
	}

	public void unregister(Context ctx) {
		if (mReceiver != null) {
			try {
				// Exceptions, such as the one thrown for a receiver not registered with this
				// context, are printed and ignored.
				ctx.unregisterReceiver(mReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void sendMessage(Context ctx, String action) {
		Intent intent = new Intent(action);
		ctx.sendBroadcast(intent);

	}
}
