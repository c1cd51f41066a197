/*
 * Thin static facade over DeviceInfor that fixes the customer, update-version and platform ids
 * used in request parameters, and fills in the AppModule context for callers that pass none.
 */
package com.torbedor.iReader.app;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.torbedor.ting.base.AppModule;

public class Device {
    public static final String CUSTOMER_ID = "118008";
    public static final String APP_UPDATE_VERSION = "816233"; // 软件更新的版本，不是apk里面的版本
    public static final String PLATFORM_ID = "501633";

    /**
     * getApkPackage returns null until this has run, because DeviceInfor caches the package name
     * during init.
     */
    public static void init() {
        DeviceInfor.init(AppModule.getAppContext());
    }

    public static String getUrlParam() {
        return DeviceInfor.getURL(AppModule.getAppContext());
    }

    public static String getUrlParam(Context context) {
        return DeviceInfor.getURL(context);
    }

    public static String getApkPackage() {
        return DeviceInfor.getApkPackageName();
    }

    public static int getNetType(Context context) {
        // Probes ConnectivityManager on every call instead of reading DeviceInfor's cached type.
        return DeviceInfor.getNetTypeImmediately(context);
    }

    public static int getNetType() {
        return DeviceInfor.getNetTypeImmediately(AppModule.getAppContext());
    }

    public static boolean isSDCardMounted() {
        // True only for the MEDIA_MOUNTED state, so a read-only mount counts as not mounted.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getModelNumber() {
        return Build.MODEL;
    }

}
