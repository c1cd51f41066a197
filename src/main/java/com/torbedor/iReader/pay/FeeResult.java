/*
 * Carries a payment outcome to IFeeResult: a status, a message and free-form string attributes
 * held in a map.
 */
package com.torbedor.iReader.pay;

import java.util.HashMap;
import java.util.Map;

public class FeeResult {
	public final Map<String, String> mAttr = new HashMap<String, String>();

	public FeeStatus.Status mPayStatus;
	public String mMsg;

	public void put(String key, String val) {
		mAttr.put(key, val);
	}

	public String get(String key) {
		return mAttr.get(key);
	}
}
