/*
 * A lazily created shared instance keeps an application context and, on each query, asks the
 * ConnectivityManager for the active network afresh, so nothing is cached. With no active network,
 * or no ConnectivityManager, all three checks return false.
 */
package com.torbedor.ting.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The current network state from the ConnectivityManager.
 */
public class InternetStateMgr {
    private static InternetStateMgr sInstance;

    private Context mContext;

    public InternetStateMgr(Context context) {
        // Prefers the application context, so a passed activity is not held by the shared
        // instance.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static InternetStateMgr getInstance() {
        return getInstance(AppModule.getAppContext());
    }

    /**
     * Only the first call's context counts; once the instance exists, later contexts are ignored.
     */
    public static synchronized InternetStateMgr getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new InternetStateMgr(context);
        }
        return sInstance;
    }

    private NetworkInfo getActiveNetwork() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public boolean hasInternet() {
        NetworkInfo info = getActiveNetwork();
        return info != null && info.isConnected();
    }

    public boolean hasWifi() {
        NetworkInfo info = getActiveNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public boolean hasMobile() {
        NetworkInfo info = getActiveNetwork();
        // Other connected types, such as ethernet, make hasInternet true but both hasWifi and
        // hasMobile false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
