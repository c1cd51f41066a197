/*
 * Wraps one SharedPreferences file, named by the constructor and opened in private mode on every
 * access, with typed getters and setters. Getters return the given default when the key is absent;
 * each setter commits its single value before returning.
 */
package com.seldato.util.io;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in one named preferences file of the application.
 */
public class Setting {

	private Context mContext;
	private String mName;

	public Setting(Context context, String configCacheFile) {
		mContext = context;
		mName = configCacheFile;
	}

	protected SharedPreferences getPreferences() {
		return mContext.getSharedPreferences(mName, Context.MODE_PRIVATE);
	}

	public String getString(String key, String defValue) {
		return getPreferences().getString(key, defValue);
	}

	public void setString(String key, String value) {
		// commit writes to storage on the calling thread, and its success flag is dropped.
		getPreferences().edit().putString(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return getPreferences().getBoolean(key, defValue);
	}

	public void setBoolean(String key, boolean value) {
		getPreferences().edit().putBoolean(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return getPreferences().getInt(key, defValue);
	}

	public void setInt(String key, int value) {
		getPreferences().edit().putInt(key, value).commit();
	}

	public long getLong(String key, long defValue) {
		return getPreferences().getLong(key, defValue);
	}

	public void setLong(String key, long value) {
		getPreferences().edit().putLong(key, value).commit();
	}
}
