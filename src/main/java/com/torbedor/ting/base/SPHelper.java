/*
 * One lazily created instance wraps the default SharedPreferences. Every getter and setter goes
 * through prefs, which initialises from AppModule's context on first use if init has not run. Each
 * setter writes with commit, which is synchronous, so the caller waits until the value is on disk.
 */
package com.torbedor.ting.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The application's default preferences. init (or initialize) must run once with a context;
 * until then the application context of AppModule is used.
 */
public class SPHelper {
    private static SPHelper sInstance;

    private SharedPreferences mPreferences;

    private SPHelper() {
    }

    public static synchronized SPHelper getInstance() {
        if (sInstance == null) {
            sInstance = new SPHelper();
        }
        return sInstance;
    }

    public static void initialize(Context context) {
        getInstance().init(context);
    }

    public synchronized void init(Context context) {
        // Only the first non-null context takes effect; a null context and any later call change
        // nothing.
        if (mPreferences == null && context != null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        }
    }

    /**
     * Synchronized, so two threads hitting the first access do not both run the fallback init.
     */
    private synchronized SharedPreferences prefs() {
        if (mPreferences == null) {
            // If this context is null as well, mPreferences stays null and the calling getter or
            // setter throws NullPointerException.
            init(AppModule.getAppContext());
        }
        return mPreferences;
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public void setString(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    public int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public void setInt(String key, int value) {
        prefs().edit().putInt(key, value).commit();
    }

    public long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public void setLong(String key, long value) {
        prefs().edit().putLong(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).commit();
    }

    public void remove(String key) {
        prefs().edit().remove(key).commit();
    }
}
