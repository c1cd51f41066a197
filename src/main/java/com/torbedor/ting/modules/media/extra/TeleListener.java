/*
 * Pauses playback for incoming or active calls and resumes it afterwards. Ringing or off-hook sets
 * the director's telephony flag, which makes MediaButtonsReceiver ignore keys. It marks the player
 * interrupted only if the player was preparing or playing. Idle resumes only when that mark is
 * set, then clears the telephony flag.
 */
package com.torbedor.ting.modules.media.extra;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.modules.media.MediaBackgroundDirector;
import com.torbedor.ting.modules.media.TingPlayerController;

class TeleListener extends PhoneStateListener {

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		super.onCallStateChanged(state, incomingNumber);

		TingPlayerController mediaCtl = AppModule.getPlayController();
		MediaBackgroundDirector director = MediaBackgroundDirector
				.getInstance();

		switch (state) {
		case TelephonyManager.CALL_STATE_OFFHOOK:
		case TelephonyManager.CALL_STATE_RINGING:
			director.setIsTelephonyUsing(true);

			if (mediaCtl.isPreparingOrPlaying()) {
				director.setHasInterruptedByOtherApps(true);
				mediaCtl.pause();
			}
			break;
		case TelephonyManager.CALL_STATE_IDLE:
			if (director.isHasInterruptedByOtherApps()) {
				director.setHasInterruptedByOtherApps(false);
				mediaCtl.resume();
			}
			director.setIsTelephonyUsing(false);
			break;
		}
	}
}
