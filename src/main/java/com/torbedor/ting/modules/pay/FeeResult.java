/*
 * Holds one payment outcome: a FeeStatus, a message and a string map of extra attributes that put
 * and get access directly.
 */
package com.torbedor.ting.modules.pay;

import java.util.HashMap;
import java.util.Map;

public class FeeResult {
    public FeeStatus mPayStatus;
    public String mMsg;
    public final Map<String, String> mAttr = new HashMap<String, String>();

    public void put(String name, String value) {
        mAttr.put(name, value);
    }

    public String get(String name) {
        return mAttr.get(name);
    }
}
