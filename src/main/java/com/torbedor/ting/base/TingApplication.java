/*
 * On process start, logs creation, then hands the application context first to AppModule and then
 * to SPHelper's shared instance, in that order.
 */
package com.torbedor.ting.base;

import android.app.Application;
import android.content.res.Configuration;

import com.torbedor.ting.base.log.LogRoot;

public class TingApplication extends Application {

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        LogRoot.debug("tr", "application...created");
        super.onCreate();
        AppModule.setContext(getApplicationContext());
        SPHelper.getInstance().init(getApplicationContext());
    }

}
