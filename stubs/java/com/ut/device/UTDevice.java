// Stand-in for the UTDID SDK: a random 24-character id, made on the first call and kept in the
// app's private preferences, so it stays the same for this install on this device.
package com.ut.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

public class UTDevice {
	private static final String PREFS = "ut_device";
	private static final String KEY = "utdid";

	public static synchronized String getUtdid(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = prefs.getString(KEY, null);
		if (id == null) {
			byte[] bytes = new byte[18];
			new SecureRandom().nextBytes(bytes);
			id = Base64.encodeToString(bytes, Base64.NO_WRAP);
			prefs.edit().putString(KEY, id).commit();
		}
		return id;
	}
}
