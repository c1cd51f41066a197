package com.torbedor.ting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.InternetStateMgr;
import com.torbedor.ting.base.SPHelper;
import com.torbedor.ting.modules.TingServiceHost;
import com.torbedor.tingreader.R;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServers;

/** The host's part shared by the tests of the main screens: the main looper, started screens, toasts. */
public final class Host {

    private static boolean trusted;

    private Host() {
    }

    /**
     * The device's state the program expects, as after a fresh install: a mounted card, a system
     * brightness, and the system binding the playback service the program starts (Robolectric binds
     * none by itself).
     */
    public static void device() {
        Application app = RuntimeEnvironment.getApplication();
        // a fresh install: SPHelper keeps the preferences of the first application of this JVM
        try {
            Field prefs = SPHelper.class.getDeclaredField("mPreferences");
            prefs.setAccessible(true);
            prefs.set(SPHelper.getInstance(), null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        SPHelper.initialize(app);
        // the device trusts the servers' certificate from the start (the stand-in makes it on its
        // first start; the program's https client keeps the trust it finds at its first call)
        if (!trusted) {
            trusted = true;
            try {
                if (!StubServers.isRunning()) {
                    StubServers.start();
                    StubServers.stop();
                }
            } catch (IllegalStateException portsTaken) {
                // another process holds the ports; the tests that need the servers will say so
            }
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Settings.System.putInt(app.getContentResolver(), "screen_brightness", 128);
        TingServiceHost host = Robolectric.buildService(TingServiceHost.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TingServiceHost.class), host.onBind(null));
        if (AppModule.hasApplicationInitialized() && AppModule.tingServiceHost == null) {
            // the program started earlier in this JVM, when no service was bound: connect it now
            AppModule.tingServiceHost = host;
        }
    }

    /** The device's active network (a ConnectivityManager.TYPE_*), as seen by the program's InternetStateMgr. */
    public static void network(int type) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        try {
            // InternetStateMgr keeps the context of the first application of this JVM
            Field held = InternetStateMgr.class.getDeclaredField("mContext");
            held.setAccessible(true);
            Context[] contexts = {RuntimeEnvironment.getApplication(), (Context) held.get(InternetStateMgr.getInstance())};
            for (Context c : contexts) {
                shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper (and lets worker threads run) until the condition holds; false after ~4 s. */
    public static boolean idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** The next screen the program started, after the main looper has run. */
    public static Intent nextStarted() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The text of the program's last toast (TingToast puts it into its own view). */
    public static String lastToast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvToast)).getText().toString();
    }

    /** Runs the action with System.exit trapped; true when the program asked to exit. */
    @SuppressWarnings("removal")
    public static boolean exits(Runnable action) {
        SecurityManager before = System.getSecurityManager();
        final boolean[] exited = {false};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                exited[0] = true;
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkPermission(java.security.Permission perm, Object context) {
            }
        });
        try {
            action.run();
        } catch (SecurityException e) {
            if (!exited[0]) {
                throw e;
            }
        } finally {
            System.setSecurityManager(before);
        }
        return exited[0];
    }
}
