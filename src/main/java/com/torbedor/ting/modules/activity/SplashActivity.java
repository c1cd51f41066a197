/*
 * Shows the splash screen while start-up work runs on a background thread, then forwards its own
 * intent to MainFaceActivity. If the application and the main view are both initialized, it goes
 * straight to main without animation. Otherwise a worker thread runs the environment, update and
 * preset-book setup. It then waits until MIN_TIME has passed or the user taps the splash, and
 * navigates with an animation. A tap on a splash that has a type or value copies them into the
 * intent that is handed on, so the tap both ends the wait and carries a target.
 */
package com.torbedor.ting.modules.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.activity.TingActivityBase;
import com.torbedor.ting.base.log.LogRoot;
import com.torbedor.ting.base.startup.Environment;
import com.torbedor.ting.base.startup.EnvironmentInitializer;
import com.torbedor.ting.modules.AppUpdate;
import com.torbedor.ting.modules.data.PresetBooks;
import com.torbedor.ting.modules.maingui.SplashView;
import com.torbedor.ting.modules.recommend.PresetRecommendBooks;
import com.torbedor.ting.modules.sns.umeng.BehaviorCollector;

public class SplashActivity extends TingActivityBase {

    final Handler mHandler = new Handler();

    /**
     * Minimum splash time in milliseconds, counted from the start of onPostCreate's timing; 3000
     * means three seconds unless a tap ends it early.
     */
    private final long MIN_TIME = 3000;

    private SplashView mSplashView;

    /**
     * Set by the click listener on the UI thread and polled by the worker thread's wait loop.
     */
    private boolean mIsTap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        BehaviorCollector.initConfig(this);
        disableAutoInitialized = true;
        super.onCreate(savedInstanceState);
        LogRoot.debug("tr", "SplashActivity appinited:" + AppModule.hasApplicationInitialized() + "   maininited:" + AppModule.hasMainViewInitialized);
        // Both flags set means MainFaceActivity has already built its main view, so no splash is
        // shown.
        if (AppModule.hasApplicationInitialized() && AppModule.hasMainViewInitialized) {
            navigateToMain(false);
        } else {
            mSplashView = new SplashView(this);
            mSplashView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A splash with neither type nor value ignores taps, and the full MIN_TIME
                    // wait still applies.
                    if (TextUtils.isEmpty(mSplashView.type) && TextUtils.isEmpty(mSplashView.value))
                        return;
                    mIsTap = true;
                    // getIntent returns the same Intent that navigateToMain later retargets, so
                    // these extras reach MainFaceActivity.
                    Intent intent = getIntent();
                    intent.putExtra("intent_useage", "splash");
                    intent.putExtra("type", mSplashView.type);
                    intent.putExtra("value", mSplashView.value);
                }
            });
            setContentView(mSplashView);
            onPostCreate();
        }
    }

    public void onPostCreate() {
        // Application start-up runs here only if it has not happened yet, on the UI thread before
        // any worker starts.
        if (!AppModule.hasApplicationInitialized()) {
            AppModule.startupOnce(getApplicationContext());
        }

        // st is taken before the setup work, so that work counts toward MIN_TIME. If setup takes
        // 1200 ms, the loop waits about 1800 ms more.
        final long st = SystemClock.elapsedRealtime();
        if (!AppModule.hasMainViewInitialized) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    EnvironmentInitializer.initialize(SplashActivity.this);
                    AppUpdate.exec();
                    PresetBooks.autoInstall(SplashActivity.this);
                    PresetRecommendBooks.initialize(SplashActivity.this);
                    Environment.adjustConfiguration();
                    Environment.markThisVersion();

                    // 至少停留MIN_TIME，点击闪屏时立即跳转
                    long t = 0;
                    // Spins until the elapsed time reaches MIN_TIME or mIsTap turns true. t starts
                    // at 0, so the condition always runs at least once.
                    while (t < MIN_TIME && !mIsTap) {
                        t = SystemClock.elapsedRealtime() - st;
                    }
                    navigateToMain(true);
                }
            }, "SplashActivity app init").start();
        } else {
            // Reached when the main view was marked initialized but the application was not:
            // startupOnce has just run, and navigation skips the animation.
            navigateToMain(false);
        }
    }

    private void navigateToMain(final boolean isanim) {
        // Navigation is posted to the UI thread because the worker thread also calls this method.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reuses the launch intent, with any splash extras, so MainFaceActivity's
                // IntentService handling sees them.
                final Intent intent = getIntent();
                intent.setClass(SplashActivity.this, MainFaceActivity.class);
                AppModule.navigateToActivity(intent, isanim ? NAV_ANIM4 : NAV_ANIM_EMPTY);
                LogRoot.debug("tr", "SplashActivity navigationToMain");

                // The splash is finished one second after MainFaceActivity is started, not
                // immediately.
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        finish();
                    }
                }, 1000);
            }
        });
    }
}
