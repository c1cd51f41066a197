/*
 * Sets up call-state listening and owns the app's audio focus helper through static fields.
 * initialize registers a TeleListener with TelephonyManager and, on API 8 and up, creates the
 * TingAudioFocus that requestAudioFocus and dispose use, so initialize must run first. dispose
 * stops call-state callbacks with LISTEN_NONE and abandons focus.
 */
package com.torbedor.ting.modules.media.extra;

import android.content.Context;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * @Description 负责电话状态的监听和AudioFocus的申请和释放
 */
public class PhoneStateHandler {

	private static TingAudioFocus tingAudioFocusMgr;
	private static TelephonyManager sTelephonyMgr;
	private static PhoneStateListener sTeleListener;

	public static void initialize(Context ctx) {
		TelephonyManager mTelephonyMgr;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			tingAudioFocusMgr = new TingAudioFocus(ctx);
			mTelephonyMgr = (TelephonyManager) ctx
					.getSystemService(Context.TELEPHONY_SERVICE);
			sTelephonyMgr = mTelephonyMgr;
			sTeleListener = new TeleListener();
			mTelephonyMgr.listen(sTeleListener,
					PhoneStateListener.LISTEN_CALL_STATE);
		} else {
			mTelephonyMgr = (TelephonyManager) ctx
					.getSystemService(Context.TELEPHONY_SERVICE);
			sTelephonyMgr = mTelephonyMgr;
			sTeleListener = new TeleListener();
			mTelephonyMgr.listen(sTeleListener,
					PhoneStateListener.LISTEN_CALL_STATE);
		}
	}

	public static void requestAudioFocus() {
		tingAudioFocusMgr.requestAudioFocus();
	}

	public static void dispose() {
		if (sTelephonyMgr != null && sTeleListener != null) {
			// Clearing the listener afterwards makes a second dispose skip the unregister step.
			sTelephonyMgr.listen(sTeleListener, PhoneStateListener.LISTEN_NONE);
			sTeleListener = null;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			tingAudioFocusMgr.abandonAudioFocus();
		}
	}
}
