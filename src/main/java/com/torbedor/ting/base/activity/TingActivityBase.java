/*
 * Ties each screen's lifecycle to app-wide services and offers shared dialog helpers. Create,
 * start, restart, resume and result callbacks mark the activity as current in AppModule, and
 * create and configuration changes record the display size in ScreenInfo. Unless
 * disableAutoInitialized is set, the hooks also run startup, apply brightness, register with
 * NavigateService and drain queued actions. Actions posted through runOnlyWhenActive wait in a
 * queue until the activity is started again. The dialog helpers post to the UI thread and create
 * each dialog lazily, then reuse it.
 */
package com.torbedor.ting.base.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.CONSTANTS;
import com.torbedor.ting.base.ScreenInfo;
import com.torbedor.ting.base.log.LogRoot;
import com.torbedor.ting.controls.dialog.TingMessageBox;
import com.torbedor.ting.controls.dialog.TingOneMessage;
import com.torbedor.ting.controls.dialog.TingProgressDialog;
import com.torbedor.ting.modules.NavigateService;
import com.torbedor.ting.modules.setting.PlayerBehavior;
import com.torbedor.ting.modules.sns.SinaWeiboAuth;
import com.torbedor.ting.modules.sns.umeng.BehaviorCollector;

import java.util.LinkedList;
import java.util.Queue;

public class TingActivityBase extends AnimationActivity {

	/**
	 * Actions deferred by runOnlyWhenActive; they run in insertion order on the next onStart or
	 * onRestart.
	 */
	private Queue<Runnable> activeActions = new LinkedList<Runnable>();

    /**
     * When true, the lifecycle hooks skip startup, brightness, NavigateService registration and
     * draining of deferred actions; a subclass must set it before calling super.onCreate for
     * onCreate to honour it. onDestroy still unregisters from NavigateService either way.
     */
    protected boolean disableAutoInitialized;

    /**
     * Activity已经执行onStart方法, 还没执行onStop方法
     */
    protected boolean isActivityActive;

    private TingProgressDialog mDrogressDialog;

    private TingMessageBox mTwoDialog;

    private TingMessageBox mOneDialog;

    /**
     * Cancelable flag from the latest showProgressDialog call; onStop hides the progress dialog
     * only when it is true.
     */
    private boolean mCancelable;

    /**
     * Reset to false by showProgressDialog and set to true when the user cancels the dialog or
     * hideProgressDialog runs, so callers can check whether the current progress has ended.
     */
    public boolean isCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogRoot.debug("tr", "TingActivity " + getClass().getSimpleName() + " onCreate " + toString());
        AppModule.setCurrentActivity(this);
        // Measured outside the guarded block, so ScreenInfo holds the size even when auto
        // initialization is disabled.
        initScreenInfo();
        if (!disableAutoInitialized) {
            AppModule.startupOnce(getApplicationContext());
            refreshScreenBrightness();
            NavigateService.addActivity(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppModule.setCurrentActivity(this);
        LogRoot.debug("tr", "TingActivity " + getClass().getSimpleName() + " onNewIntent " + toString());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A rotation swaps the dimensions, for example 1080x1920 becoming 1920x1080, so the stored
        // size is measured again.
        initScreenInfo();
    }

    @Override
    protected void onResume() {
        LogRoot.debug("tr", "TingActivity " + getClass().getSimpleName() + " onResume");
        super.onResume();
        AppModule.setCurrentActivity(this);
        BehaviorCollector.onActivityResume(this);
        if (!disableAutoInitialized) {
            AppModule.startupOnce(this);
            refreshScreenBrightness();
        }
    }

    @Override
    protected void onStart() {
        LogRoot.debug("tr", "TingActivity " + getClass().getSimpleName() + " onStart");
        super.onStart();
        isActivityActive = true;
        AppModule.setCurrentActivity(this);
        if (!disableAutoInitialized) {
            AppModule.startupOnce(this);
            runAllActiveActions();
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs before onStart, so after a restart the queue is drained here and onStart
        // finds it empty.
        isActivityActive = true;
        AppModule.setCurrentActivity(this);
        if (!disableAutoInitialized) {
            runAllActiveActions();
        }
    }

    @Override
    protected void onStop() {
        LogRoot.debug("tr", "TingActivity " + getClass().getSimpleName() + " onStop");
        super.onStop();
        // A non-cancelable progress dialog is kept across the stop, so it is still shown when the
        // screen returns.
        hideMessageBox();
        if (mCancelable) {
            hideProgressDialog();
        }
        isActivityActive = false;
    }

    @Override
    protected void onDestroy() {
        LogRoot.debug("tr", "TingActivity " + getClass().getSimpleName() + " onDestroy");
        AppModule.releaseCurrentActivity(this);
        NavigateService.removeActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        LogRoot.debug("tr", "TingActivity " + getClass().getSimpleName() + " onPause");
        super.onPause();
        BehaviorCollector.onActivityPause(this);
    }

    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Set before super because a returned result means this activity is back in front.
        AppModule.setCurrentActivity(this);
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result with request code SINA_WEIBO_AUTH is passed to SinaWeiboAuth.
        if(resultCode == RESULT_OK && requestCode == CONSTANTS.ActivityRequestCode.SINA_WEIBO_AUTH){
            SinaWeiboAuth.getInstance().onAuthCallBack(requestCode, resultCode, data);
        }
    }

    private void initScreenInfo() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        ScreenInfo.setScreenWidth(metrics.widthPixels);
        ScreenInfo.setScreenHeight(metrics.heightPixels);
    }

    /**
     * Runs the action at once on the calling thread while the activity is started; otherwise it
     * queues the action, which then runs on the main thread during the next onStart or onRestart.
     */
    protected void runOnlyWhenActive(Runnable runnable) {
        if (isActivityActive) {
            runnable.run();
        } else {
            activeActions.offer(runnable);
        }
    }

    private void runAllActiveActions() {
        Runnable action;
        while ((action = activeActions.poll()) != null) {
            action.run();
        }
    }

    /**
     * 根据夜间模式和系统设置更新当前屏幕亮度
     */
    public void refreshScreenBrightness() {
        // Night mode pins the window brightness to 0.1. Otherwise the system setting, from 0 to
        // 255, is scaled to 0 to 1; for example, 128 gives about 0.502. If the setting is missing,
        // the exception is logged and the window attributes stay unchanged.
        try {
            boolean nightlyMode = PlayerBehavior.isNightlyMode();
            Window window = getWindow();
            WindowManager.LayoutParams params = getWindow().getAttributes();
            if (nightlyMode) {
                params.screenBrightness = 0.1F;
            } else {
                params.screenBrightness = getSystemBrightness() / 255f;
            }
            window.setAttributes(params);
        } catch (Settings.SettingNotFoundException e) {
            LogRoot.error("tr", e);
        }
    }

    public void showProgressDialog(String text) {
        showProgressDialog(text, true);
    }

    public void showProgressDialog(final String text, final boolean cancelable) {
        // These flags change on the calling thread at once, while the dialog itself is created and
        // shown later on the UI thread.
        mCancelable = cancelable;
        isCancel = false ;
        LogRoot.debug("tr", "ProgressDialog cancel:"+isCancel+"   "+getClass().getSimpleName());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDrogressDialog == null) {
                    mDrogressDialog = new TingProgressDialog(TingActivityBase.this);
					mDrogressDialog
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									isCancel = true;
								}
							});
                }
                mDrogressDialog.setText(text);
                mDrogressDialog.show(cancelable);
            }
        });
    }

    public void setProgressText(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Does nothing if no progress dialog has been shown yet.
                if (mDrogressDialog != null) {
                    mDrogressDialog.setText(text);
                }
            }
        });
    }

    public void hideProgressDialog() {
        // Set before the dismiss is posted, so isCancel reads true immediately even though the
        // dialog closes later on the UI thread.
        isCancel = true;
        LogRoot.debug("tr", "ProgressDialog cancel:"+isCancel);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDrogressDialog != null) {
                    mDrogressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Only the two-button box is dismissed; the one-button box from showMessageBox(title, message)
     * is left showing.
     */
    public void hideMessageBox() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mTwoDialog != null) {
                    if (mTwoDialog.isShowing()) {
                        mTwoDialog.dismiss();
                    }
                }
            }
        });

    }

    /**
     * Returns a new box without showing or storing it, so hideMessageBox and onStop never dismiss
     * it.
     */
    public TingMessageBox buildMessageBox(String title, String message, View.OnClickListener okListener, View.OnClickListener cancelListener) {
        TingMessageBox box = new TingMessageBox(this);
        box.setTitle(title);
        box.setContent(message);
        box.setOnOkClickListener(okListener);
        box.setOnCancelListener(cancelListener);
        return box;
    }

    public void showMessageBox(String title, String message, View.OnClickListener okListener) {
        showMessageBox(title, message, okListener, null, true);
    }

    public void showMessageBox(final String title, final String message, 
                            final View.OnClickListener okListener,
                            final View.OnClickListener cancelListener, final boolean cancelalbe) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The box is shared, so every field, including both listeners, is set again on
                // each call and none carries over from the previous message.
                if (mTwoDialog == null) {
                    mTwoDialog = new TingMessageBox(TingActivityBase.this);
                }

                mTwoDialog.setTitle(title);
                mTwoDialog.setContent(message);
                mTwoDialog.setOnOkClickListener(okListener);
                mTwoDialog.setOnCancelListener(cancelListener);
                mTwoDialog.setCancelable(cancelalbe);

                mTwoDialog.show();
            }
        });
    }

    public void showMessageBox(final String title, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mOneDialog == null) {
                    // The constructor arguments only matter on the first call; later calls update
                    // the title and content through the setters below.
                    mOneDialog = new TingOneMessage(TingActivityBase.this, title, message);
                }
                mOneDialog.setTitle(title);
                mOneDialog.setContent(message);
                mOneDialog.show();
            }
        });
    }

    /**
     * Reads the system brightness setting, normally 0 to 255, and throws SettingNotFoundException
     * when it is absent.
     */
    private int getSystemBrightness() throws Settings.SettingNotFoundException {
        return Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
    }

}
