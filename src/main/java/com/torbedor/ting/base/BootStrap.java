/*
 * Starts and stops the app-wide modules that AppModule.startupOnce and onAppExit trigger. In
 * builds without the debuggable flag, initialize turns debug logging off and runs a package
 * signature check that ends the process on failure. It then sets up preferences, device info,
 * time, account and push, and starts the background fetcher when online. Outside the cron service
 * process it also starts the proxy, the media module, the service host and the cross-domain
 * receiver. The service host reaches AppModule.tingServiceHost only through mediaSrvConnection,
 * and onExit releases these modules using the application context.
 */
package com.torbedor.ting.base;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.os.IBinder;

import com.torbedor.iReader.Platform.Collection.behavior.BConfig;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHandler;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.ting.base.log.LogRoot;
import com.torbedor.ting.base.net.http.TingLocalSrvProxyModule;
import com.torbedor.ting.base.security.AntiRepack;
import com.torbedor.ting.modules.TingServiceHost;
import com.torbedor.ting.modules.authorize.CalibrateTime;
import com.torbedor.ting.modules.config.PATH;
import com.torbedor.ting.modules.fetchers.CrontabService;
import com.torbedor.ting.modules.media.MediaModule;
import com.torbedor.ting.modules.notification.NotificationDownload;
import com.torbedor.ting.modules.push.PushManager;
import com.torbedor.ting.modules.receiver.CrossDomainService;
import com.torbedor.ting.modules.widget.WidgetService;

public class BootStrap {
    /**
     * Shared by launchServiceHost and releaseServiceHost. After a disconnect, both this field and
     * the host are null, so releaseServiceHost then skips unbinding.
     */
    protected static ServiceConnection mediaSrvConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componmentName, IBinder binder) {
            if (binder != null) {
                // The cast holds only for the local binder that TingServiceHost returns in this
                // process; a null binder leaves the host unset.
                AppModule.tingServiceHost = ((TingServiceHost.LocalBinder) binder).getService();
                LogRoot.debug("tr", "ting service host connected");
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogRoot.debug("tr", "ting service host disconnected");
            AppModule.tingServiceHost = null;
            mediaSrvConnection = null;

        }
    };

    public static synchronized void initialize(Context ctx) {
        // Debuggable builds keep debug logging and skip the signature check.
        if (!isApkDebugable(ctx)) {
            LogRoot.setAllowDebug(false);
            signSelf();
        }

        SPHelper.initialize(ctx.getApplicationContext());
        Device.init();
        CalibrateTime.uniformTime();

        Account.getInstance().loadAccount(ctx, null);

        AccountHandler.tryFixAccount();

        InternetStateMgr netMgr = InternetStateMgr.getInstance(ctx);
        PushManager.init(ctx.getApplicationContext());
        if (netMgr.hasInternet()) {
            launchBackgroundFetcher(ctx);
        }

        // When CrontabService reports that this process is its own, startup skips these four
        // modules and runs only the common setup.
        if (!CrontabService.isCurrentCronServiceProcess(ctx)) {
            TingLocalSrvProxyModule.onStartUp(ctx);
            MediaModule.onStartUp(ctx);
            BootStrap.launchServiceHost(ctx);
            CrossDomainService.getInstance().register(ctx); // 注册第三方应用协议
        }
        // Creates the directory whose path BConfig.init is given next.
        FILE.createDir(PATH.getAppDataBaseDir() + "/tingtmp/");
        BConfig.init(Account.getInstance().getUserID(), PATH.getAppDataBaseDir() + "/tingtmp/", "816233");
        // The payload joins the account and device URL parameters with &, so a=1 and b=2 give
        // a=1&b=2.
        BEvent.event("open", Account.getInstance().getUrlParam() + "&" + Device.getUrlParam());

    }

    public static synchronized void onExit() {
        // Relies on AppModule having an application context, since the unregister and stopService
        // calls use it directly.
        Context ctx = AppModule.getAppContext();

        if (AppModule.getPlayController() != null) {
            AppModule.getPlayController().dispose();
        }

        TingLocalSrvProxyModule.shutdown();

        releaseServiceHost(ctx);

        MediaModule.onExit();

        CrossDomainService.getInstance().unregister(ctx);
        NotificationDownload.getInstance().cancelNotification();
        ctx.stopService(new Intent(ctx, WidgetService.class));
    }

    private static void releaseServiceHost(Context ctx) {
        // Unbinding needs both the host and the connection. The host is disposed even when
        // unbinding is skipped, and AppModule.tingServiceHost is left as it is.
        if (AppModule.tingServiceHost != null && mediaSrvConnection != null) {
            BootStrap.secureUnbindService(ctx, mediaSrvConnection);
        }
        if (AppModule.tingServiceHost != null) {
            AppModule.tingServiceHost.dispose();
        }
    }

    public static void signSelf() {
        // Ends the process with status 0 when signCurrentPackage reports false.
        if (!AntiRepack.signCurrentPackage("66906C06798F560955A6E84B7FDZ89Z9")) {
            System.exit(0);
        }
    }

    /**
     * 启动TingServiceHost
     * 
     * @param ctx
     */
    private static void launchServiceHost(Context ctx) {
        // The service is started before binding, so it keeps running after a later unbind.
        // bindService connects asynchronously, so the host may still be null when the log line
        // below runs.
        Intent intent = new Intent(ctx, TingServiceHost.class);
        ctx.startService(intent);
        if (AppModule.tingServiceHost == null) {
            Intent mediaService = new Intent(ctx, TingServiceHost.class);
            ctx.startService(mediaService);

            Intent serviceIntent = new Intent(ctx, TingServiceHost.class);
            ctx.bindService(serviceIntent, mediaSrvConnection, Context.BIND_AUTO_CREATE);

            LogRoot.debug("tr", AppModule.tingServiceHost == null ? "TingServiceHost play service is still null" : "TingServiceHost playservice has instance");
        }
    }

    /**
     * 启动后台抓取数据
     * 
     * @param ctx
     */
    public static void launchBackgroundFetcher(Context ctx) {
        Intent intent = new Intent(ctx, CrontabService.class);
        ctx.startService(intent);
    }

    /**
     * 采用安全方式unbind
     * 
     * @param ctx
     * @param conn
     */
    public static void secureUnbindService(Context ctx, ServiceConnection conn) {
        try {
            // unbindService throws when the connection was not bound; the error is logged and
            // swallowed.
            ctx.unbindService(conn);
        } catch (Exception ex) {
            LogRoot.error("tr", "fatal exception... bad operation of unbind service");
            LogRoot.error("tr", ex);
        }
    }

    /**
     * 采用安全方式关闭注册的监听
     * 
     * @param ctx
     * @param receiver
     */
    public static void secureUnregisterReceiver(Context ctx, BroadcastReceiver receiver) {
        try {
            // Same for a receiver that was never registered, but only a fixed message is logged.
            ctx.unregisterReceiver(receiver);
        } catch (Exception e) {
            LogRoot.error("tr", "fatal exception... bad operation of unregister receiver");
        }
    }

    public static boolean isApkDebugable(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            // Tests the FLAG_DEBUGGABLE bit. Any exception counts as not debuggable, which sends
            // initialize down the release path.
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {

        }
        return false;
    }
}
