/*
 * Asks a server for its time stamp and passes it to aac.setMemTimeUtil, recording success in
 * isTimeOk. uniformTime resets the flag and starts the request. The listener sets the flag true
 * only after the reply parses, so isTimeUnity returns false while a request is pending or after
 * one has failed.
 */
package com.torbedor.ting.modules.authorize;

import com.torbedor.iReader.JNI.aac;
import com.torbedor.iReader.http.HttpChannel;
import com.torbedor.iReader.http.OnHttpEventListener;
import com.torbedor.ting.base.log.LogRoot;

import org.json.JSONException;
import org.json.JSONObject;

public class CalibrateTime {

	private static volatile boolean isTimeOk = false;

	public synchronized static void uniformTime() {
		HttpChannel httpChannel = new HttpChannel();
		CalibrateTime.OnHttpGetTime httpGetTime = new CalibrateTime.OnHttpGetTime();
		httpChannel.setOnHttpEventListener(httpGetTime);
		isTimeOk = false;
		httpChannel.getUrlString("http://api.example/r/drm/getTimeStamp");
	}
	
	public static boolean isTimeUnity() {
		return isTimeOk;
	}

	private static class OnHttpGetTime implements OnHttpEventListener {
		@Override
		public void onHttpEvent(HttpChannel httpClient, int eventType, Object data) {
			// Only event type 5, marked in the code as the end of the request, is handled. Other
			// events leave the flag unchanged.
			switch (eventType) {
			// 请求结束
			case 5:
				String buffer = new String();
				String time = null;
				try {
					buffer = String.valueOf(data);
					JSONObject temp = new JSONObject(buffer);
					// The reply is parsed, turned back into a string and parsed again by
					// getTimeFromJson. A missing body or timeStamp throws and leaves isTimeOk
					// false.
					time = getTimeFromJson(String.valueOf(temp));
				} catch (Exception e) {
					LogRoot.error("tr", "CalibrateTime fatal get time from server:" + e);
					isTimeOk = false;
					break;
				}
				aac.setMemTimeUtil(time);
				isTimeOk = true;
				break;
			}
		}
	}

	/**
	 * Returns null for null input. Otherwise it reads body.timeStamp as a string, and getString
	 * throws JSONException when either key is missing.
	 */
	public static String getTimeFromJson(String time) throws JSONException {
		if (time == null) {
			return null;
		}
		JSONObject object = new JSONObject(time);
		String body = object.getJSONObject("body").getString("timeStamp");
		return body;
	}

}
