package com.torbedor.ting.base;

import android.os.Build;

public class VersionUtil {
    /**
     * True when the running system has at least the given API level.
     */
    public static boolean supportVer(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }
}
