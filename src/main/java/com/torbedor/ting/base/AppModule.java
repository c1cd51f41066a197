/*
 * Keeps process-wide static state: the application context, the activity now in front, the bound
 * service host, a player controller, start and exit flags, and a Handler. Activities register
 * through setCurrentActivity and drop out through releaseCurrentActivity. The dialog, message box
 * and navigation helpers act on that activity, cast to TingActivityBase, and do nothing when none
 * is set. startupOnce and onAppExit run BootStrap.initialize and BootStrap.onExit, and flip the
 * two flags so each runs once per start and exit cycle.
 */
package com.torbedor.ting.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.ting.base.activity.AnimationActivity;
import com.torbedor.ting.base.activity.TingActivityBase;
import com.torbedor.ting.base.log.LogRoot;
import com.torbedor.ting.controls.TingToast;
import com.torbedor.ting.modules.NavigateService;
import com.torbedor.ting.modules.ThreadService;
import com.torbedor.ting.modules.TingServiceHost;
import com.torbedor.ting.modules.media.TingPlayerController;
import com.torbedor.ting.modules.online.OnlineSingleActivity;

/**
 * 应用上下文
 *         <p>
 *         getAppContext()得到的Context对象的生命周期是整个应用的生命周期，
 *         不受Activity生命周期的影响。
 */
public class AppModule {
    /**
     * Set by setContext, or taken from the first registered activity's application context.
     * getResources, getString and getColor read from it and throw a NullPointerException while it
     * is null.
     */
    private static Context appCtx;

    private static Activity activity;

    public static TingServiceHost tingServiceHost;

    private static boolean hasInitialized;

    private static boolean hasAppExit;

    private static TingPlayerController playController;

    public static boolean hasMainViewInitialized;

    /**
     * The no-argument Handler binds to the Looper of the thread that first initializes this class,
     * so posted runnables run on that thread. That thread must have a Looper, or the constructor
     * throws.
     */
    private static Handler dispatcher = new Handler();

    /**
     * Writes the same context into APP.mAppContext so both holders agree.
     */
    public static void setContext(Context ctx) {
        APP.mAppContext = ctx;
        AppModule.appCtx = ctx;
    }

    /**
     * 如果 activity为null，将返回appCtx
     * 
     * @return
     */
    public static Context getContext() {
        return AppModule.activity != null ? AppModule.activity : AppModule.appCtx;

    }

    /**
     * The application context is filled in only if none is set yet. A null act clears the current
     * activity and leaves the context as it is.
     */
    public static void setCurrentActivity(Activity act) {
        if (AppModule.appCtx == null && act != null) {
            AppModule.setContext(act.getApplicationContext());
        }

        AppModule.activity = act;
    }

    /**
     * 建议在activity的onDestroy中调用此方法，将activity的实例从应用上下文释放掉
     * <p>
     * 传入的actToRelease对象必须严格地和当前的实例相同才会释放，也即相同的引用才会释放
     * </p>
     * 
     * @param actToRelease
     */
    public static void releaseCurrentActivity(Activity actToRelease) {
        // Compared by reference, so if activity B registers before activity A is destroyed, A's
        // onDestroy leaves B in place.
        if (AppModule.activity == actToRelease) {
            AppModule.activity = null;
        }
    }

    /**
     * 将Runnable对象投归UI线程运行
     * 
     * @param runnable
     * @return
     */
    public static boolean runOnDispatcher(Runnable runnable) {
        // Returns false only when the runnable could not be handed off. Without an activity it
        // goes through the Handler. With one it uses runOnUiThread, which runs it at once if the
        // caller is already on the UI thread.
        boolean ok = true;

        if (AppModule.activity == null) {
            if (AppModule.dispatcher != null) {
                AppModule.dispatcher.post(runnable);
            } else {
                ok = false;
            }
        } else {
            try {
                AppModule.activity.runOnUiThread(runnable);
            } catch (NullPointerException e) {
                LogRoot.error("tr", "activity is null but invoked by AppModule.runOnDispatcher!");
                ok = false;
            } catch (Exception ex) {
                LogRoot.error("tr", ex);
                ok = false;
            }
        }

        return ok;
    }

    /**
     * 启动并且执行一次，且只有一次
     */
    public synchronized static void startupOnce(Context ctx) {
        // Synchronized together with onAppExit, so the flag check and startup cannot interleave.
        // After onAppExit resets the flag, the next call starts up again.
        if (!AppModule.hasInitialized) {
            AppModule.onStartup(ctx);
        }
    }

    /**
     * 初始化
     * 
     * @param ctx
     */
    private static void onStartup(Context ctx) {
        // The flag is raised before BootStrap.initialize runs, so an exception inside it still
        // leaves the flag set, and later startupOnce calls do not retry.
        AppModule.hasInitialized = true;
        AppModule.hasAppExit = false;
        AppModule.playController = new TingPlayerController();
        BootStrap.initialize(ctx);
    }

    public synchronized static void onAppExit() {
        // Runs BootStrap.onExit at most once per startup. It clears hasInitialized so startupOnce
        // can run again, and onStartup clears hasAppExit so exit can run again.
        if (!AppModule.hasAppExit) {
            BootStrap.onExit();
            AppModule.hasAppExit = true;
            AppModule.hasInitialized = false;
        }
    }

    public static Resources getResources() {
        return AppModule.appCtx.getResources();
    }

    public static int getPixelsOfDimens(int demensId)
    {
		return AppModule.getResources().getDimensionPixelSize(demensId);
    }
    public static Context getAppContext() {
        return AppModule.appCtx;
    }

    /**
     * Created on demand when requested before startup; onStartup later replaces it with a new
     * instance.
     */
    public static TingPlayerController getPlayController() {
        if (AppModule.playController == null) {
            AppModule.playController = new TingPlayerController();
        }

        return AppModule.playController;
    }

    public static boolean hasApplicationInitialized() {
        return AppModule.hasInitialized;
    }

    public static String getPackageName() {
        return AppModule.getContext().getPackageName();
    }

    public static void runOnDispatcherViaHandler(Runnable runnable) {
        AppModule.runOnDispatcherViaHandler(runnable, 0);
    }

    /**
     * Always goes through the Handler, even when an activity is registered. delayMs is in
     * milliseconds, and 0 still queues the runnable rather than running it inline.
     */
    public static void runOnDispatcherViaHandler(Runnable runnable, long delayMs) {
        AppModule.dispatcher.postDelayed(runnable, delayMs);
    }

    /**
     * 使用浏览器打开一个URL 如果当前正好没有活动的Activity，该方法不会启动任何东西
     * 
     * @param url
     */
    public static synchronized void openURLByBrowser(String url) {
        // The intent is built before the activity check and is dropped when no activity is
        // registered.
        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        if (AppModule.activity != null) {
            AppModule.activity.startActivity(it);
        }
    }

    public static Activity getCurrentActivity() {
        return AppModule.activity;
    }

    public static void startActivityForResult(final Intent intent, final int requestCode) {
        ThreadService.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The activity is read when the runnable runs, not when it is posted. The cast
                // requires a TingActivityBase, or a ClassCastException is thrown.
                TingActivityBase act = (TingActivityBase) AppModule.getCurrentActivity();
                if (act != null) {
                    // Always forces anim_mode NAV_ANIM_DEFAULT for activities started for a result.
                    intent.putExtra("anim_mode", AnimationActivity.NAV_ANIM_DEFAULT);
                    act.startActivityForResult(intent, requestCode);
                }
            }
        });

    }

    public static boolean navigateToActivity(Class<? extends Activity> actClass) {
        // Without an activity nothing is started and false is returned.
        if (AppModule.activity == null) {
            return false;
        }

        return AppModule.navigateToActivity(actClass, AnimationActivity.NAV_ANIM_DEFAULT);
    }

    public static boolean navigateToActivity(Class<? extends Activity> actClass, int animMode) {
        if (AppModule.activity == null) {
            return false;
        }

        Intent intent = new Intent(AppModule.activity, actClass);
        AppModule.navigateToActivity(intent, animMode);

        return true;
    }

    public static void navigateToActivity(final Intent intent) {
        navigateToActivity(intent, AnimationActivity.NAV_ANIM_DEFAULT);
    }

    public static void navigateToActivity(final Intent intent, final int anim) {
        // With no activity but an application context, the intent is started from that context
        // with FLAG_ACTIVITY_NEW_TASK, which Android requires outside an activity; setFlags
        // replaces any flags the caller had set. Otherwise the start is posted to the UI thread
        // and skipped if no activity is registered by then.
        if (AppModule.getCurrentActivity() == null && AppModule.getAppContext() != null) {
            intent.putExtra("anim_mode", anim);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppModule.getAppContext().startActivity(intent);
        } else {
            ThreadService.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TingActivityBase act = (TingActivityBase) AppModule.getCurrentActivity();
                    if (act != null) {
                        intent.putExtra("anim_mode", anim);
                        act.startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * useCache is stored under the refresh key as passed, and the page opens through
     * startActivityForResult with request code 0. The one-argument overload passes true.
     */
    public static void navigateToActivity(String url, boolean useCache) {
        Intent intent = new Intent(AppModule.getCurrentActivity(), OnlineSingleActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("refresh", useCache);
        AppModule.startActivityForResult(intent, 0);
    }

    public static void navigateToActivity(String url) {
        AppModule.navigateToActivity(url, true);
    }

    public static void navigateToActivityWithAppContext(final Intent intent) {
        // No flags are added here, so the caller must put FLAG_ACTIVITY_NEW_TASK on the intent to
        // start it from the application context.
        AppModule.getAppContext().startActivity(intent);
    }

    public static int getColor(int id) {
        return AppModule.getResources().getColor(id);
    }

    public static void exitApp() {
        // Records the close event, shuts modules down through onAppExit, and destroys activities.
        // Only then does it call System.exit, which ends the process so no later code runs.
        BEvent.eventClose();
        AppModule.onAppExit();

        // stop all activities...
        NavigateService.destroyAllActivies();

        System.exit(0);
    }

    public static String getString(int stringId) {
        return AppModule.getResources().getString(stringId);
    }

    public static TingServiceHost getServiceHost() {
        return AppModule.tingServiceHost;
    }

    public static void showProgressDialog(String text) {
        AppModule.showProgressDialog(text, true);
    }

    /**
     * 通知progress text
     * 
     * @param text
     */
    public static void notifyProgressText(String text) {
        // Like the other dialog and message helpers, this does nothing when no activity is
        // registered. It calls the activity directly, without switching threads.
        TingActivityBase activity = (TingActivityBase) getCurrentActivity();
        if (activity != null) {
            activity.setProgressText(text);

        }

    }

    public static void showProgressDialog(int resId) {
        AppModule.showProgressDialog(AppModule.getString(resId));
    }

    public static void showProgressDialog(int resId, boolean canCancel) {
        AppModule.showProgressDialog(AppModule.getString(resId), canCancel);
    }

    public static void hideIndicator() {
        TingActivityBase activity = (TingActivityBase) AppModule.getCurrentActivity();
        if (activity != null) {
            activity.hideProgressDialog();
        }
    }

    /**
     * 显示indicator
     * 
     * @param text
     */

    public static void showProgressDialog(final String text, final boolean isCanCancel) {
        TingActivityBase activity = (TingActivityBase) AppModule.getCurrentActivity();
        if (activity != null) {
            activity.showProgressDialog(text, isCanCancel);

        }
    }

    /**
     * 获得是否取消progress操作
     * 
     * @return
     */
    public static boolean isCancel() {
        TingActivityBase activity = (TingActivityBase) AppModule.getCurrentActivity();
        if (activity == null) {
            return false;
        }
        return activity.isCancel;
    }

    /**
     * 显示alert消息
     * 
     * @param title
     * @param msg
     * @param l
     */

    public static void showMessageBox(String title, String msg, View.OnClickListener l) {
        TingActivityBase activity = (TingActivityBase) AppModule.getCurrentActivity();
        if (activity != null) {
            activity.showMessageBox(title, msg, l);

        }

    }

    public static void showMessageBox(String msg, View.OnClickListener l) {
        TingActivityBase activity = (TingActivityBase) AppModule.getCurrentActivity();
        if (activity != null) {
            activity.showMessageBox("提示", msg, l);

        }

    }

    public static void showMessageBox(String title, String msg) {

        TingActivityBase activity = (TingActivityBase) AppModule.getCurrentActivity();
        if (activity != null) {
            activity.showMessageBox(title, msg);
        }

    }

    /**
     * 隐藏提示
     */
    public static void hideMessageBox() {

        TingActivityBase activity = (TingActivityBase) AppModule.getCurrentActivity();
        if (activity != null) {
            activity.hideMessageBox();

        }

    }

    /**
     * 弹出taost
     * 
     * @param str
     */
    public static void showToast(final String str) {
        AppModule.runOnDispatcher(new Runnable() {
            @Override
            public void run() {
                // The toast is created inside the runnable, on the thread that runs it. It uses
                // the activity if one is registered at that moment, and the application context
                // otherwise.
                Toast toast = new TingToast(AppModule.getContext());
                toast.setText(str);
                toast.show();
            }
        });
    }

    public static void showToast(final int str) {
        AppModule.showToast(AppModule.getString(str));
    }
}
