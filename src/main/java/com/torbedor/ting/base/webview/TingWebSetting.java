package com.torbedor.ting.base.webview;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.ting.base.AppModule;

/**
 * String values that the web pages store through the page bridge, kept in their own preferences
 * file.
 */
public class TingWebSetting {
    private static final String FILE_NAME = "ting_web_setting";

    private static SharedPreferences getPreferences() {
        return AppModule.getAppContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored value, or "" when none is stored under key.
     */
    public static String getValue(String key) {
        return getPreferences().getString(key, "");
    }

    public static void setValue(String key, String value) {
        getPreferences().edit().putString(key, value).commit();
    }
}
