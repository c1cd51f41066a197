/*
 * Pauses playback when a headset is unplugged: on a HEADSET_PLUG broadcast whose state extra is 0,
 * it pauses the player if it is preparing or playing.
 */
package com.torbedor.ting.modules.media.extra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.log.LogRoot;
import com.torbedor.ting.modules.media.TingPlayerController;

public class HeadSetPlugReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		LogRoot.debug("tr", "HeadSetPlugReceiver..." + intent.getAction());
		// Broadcasts that arrive before the application has initialized, or when there is no play
		// controller, are ignored; a plug-in event (nonzero state) or a missing state extra
		// changes nothing.
		if (AppModule.hasApplicationInitialized()) {
			TingPlayerController mediaCtrl = AppModule.getPlayController();
			if (mediaCtrl == null || intent == null)
				return;
			String action = intent.getAction();
			if (action != null
					&& action.equalsIgnoreCase("android.intent.action.HEADSET_PLUG")) {
				if (intent.hasExtra("state")) {
					if (intent.getIntExtra("state", 0) == 0) {
						// 耳机拔出暂停播放
						if (mediaCtrl.isPreparingOrPlaying())
							mediaCtrl.pause();
					}
				}
			}
		}
	}
}
