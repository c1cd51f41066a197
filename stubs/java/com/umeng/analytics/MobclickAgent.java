// Stand-in for the Umeng analytics SDK: every call is accepted and nothing is sent; the screen whose
// session was last resumed and last paused is kept (getLastResumed/getLastPaused read it back).
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {
	private static Context sLastResumed;
	private static Context sLastPaused;

	public static synchronized void onResume(Context context) {
		sLastResumed = context;
	}

	public static synchronized void onPause(Context context) {
		sLastPaused = context;
	}

	public static synchronized Context getLastResumed() {
		return sLastResumed;
	}

	public static synchronized Context getLastPaused() {
		return sLastPaused;
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onEvent(Context context, String eventId, String label) {
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
	}

	public static void onEventBegin(Context context, String eventId, String label) {
	}

	public static void onEventEnd(Context context, String eventId, String label) {
	}

	public static void reportError(Context context, String error) {
	}
}
