/*
 * Thin static wrappers that forward analytics calls to the Umeng MobclickAgent: key setup,
 * activity pause/resume tracking, one-shot and timed events, and error reports. Each method passes
 * its arguments straight through and keeps no state of its own.
 */
package com.torbedor.ting.modules.sns.umeng;

import android.app.Activity;
import android.content.Context;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class BehaviorCollector {
	
	/**
	 * Sets the app key and the channel on the global AnalyticsConfig; the context argument is not
	 * used.
	 */
	public static void initConfig(Context context){
		AnalyticsConfig.setAppkey("YOUR_UMENG_APP_KEY");
		AnalyticsConfig.setChannel("118008");
	}
	
	public static void onActivityPause(Activity sender) {
		MobclickAgent.onPause(sender);
	}

	public static void onActivityResume(Activity sender) {
		MobclickAgent.onResume(sender);
	}
	
	public static void onEventRaised(Context ctx, String key) {
		MobclickAgent.onEvent(ctx, key);
	}
	
	public static void onEventRaised(Context ctx, String key, String value) {
		MobclickAgent.onEvent(ctx, key, value);
	}

	/**
	 * The map holds extra attributes for the event, sent along with the key.
	 */
	public static void onEventRaised(Context ctx, String key,
			HashMap<String, String> params) {
		MobclickAgent.onEvent(ctx, key, params);
	}
	
	public static void onEventBegin(Context ctx, String key, String value) {
		MobclickAgent.onEventBegin(ctx, key, value);
	}
	
	public static void onEventEnd(Context ctx, String key, String value) {
		MobclickAgent.onEventEnd(ctx, key, value);
	}
	
	public static void onError(Context ctx, Exception err){	
		// A null exception is reported as the literal text "null" so that the report is still sent
		// without a NullPointerException.
		if(err == null)
			MobclickAgent.reportError(ctx, "null");
		else
			MobclickAgent.reportError(ctx, err.toString());
	}
	
	public static void onError(Context ctx, String error){
		MobclickAgent.reportError(ctx, error);
	}
}
