// Stand-in for the Sina Weibo SDK. The Weibo API is not reachable here: requestAsync only keeps
// the request (getLastUrl/getLastParameters/getLastMethod read it back) and never answers.
package com.sina.weibo.sdk.net;

import android.content.Context;

public class AsyncWeiboRunner {
	private static String sLastUrl;
	private static WeiboParameters sLastParameters;
	private static String sLastMethod;

	public AsyncWeiboRunner(Context context) {
	}

	public void requestAsync(String url, WeiboParameters params, String httpMethod, RequestListener listener) {
		synchronized (AsyncWeiboRunner.class) {
			sLastUrl = url;
			sLastParameters = params;
			sLastMethod = httpMethod;
		}
	}

	public static synchronized String getLastUrl() {
		return sLastUrl;
	}

	public static synchronized WeiboParameters getLastParameters() {
		return sLastParameters;
	}

	public static synchronized String getLastMethod() {
		return sLastMethod;
	}
}
