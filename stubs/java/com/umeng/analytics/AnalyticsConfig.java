// Stand-in for the Umeng analytics SDK: settings are accepted and nothing is recorded or sent.
package com.umeng.analytics;

public class AnalyticsConfig {
	public static void setAppkey(String appkey) {
	}

	public static void setChannel(String channel) {
	}
}
