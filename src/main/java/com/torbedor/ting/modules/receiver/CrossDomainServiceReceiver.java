/*
 * Handles only the shelf-update broadcast by telling BookDataService that book data changed. Other
 * actions are ignored.
 */
package com.torbedor.ting.modules.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torbedor.ting.modules.BookDataService;

public class CrossDomainServiceReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The constant comes first, so a null action simply fails the match.
		if (Actions.UPDATE.equals(action)) {
			BookDataService.getInstance().notifyBookDataChanged();
		}

	}

	public static class Actions {
		public static String UPDATE = "com.torbedor.tingreader.cdsa.notify_shelf_update";
	}
}
