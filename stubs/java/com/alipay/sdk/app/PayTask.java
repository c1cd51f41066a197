// Stand-in for the Alipay SDK. No payment service is reachable here: pay keeps the order string
// (getLastOrderInfo reads it back) and always answers unpaid, as a payment the user left unfinished
// (resultStatus 6001).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static String sLastOrderInfo;

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		synchronized (PayTask.class) {
			sLastOrderInfo = orderInfo;
		}
		return "resultStatus={6001};memo={unpaid};result={}";
	}

	public static synchronized String getLastOrderInfo() {
		return sLastOrderInfo;
	}
}
