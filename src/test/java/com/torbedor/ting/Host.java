package com.torbedor.ting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.SPHelper;
import com.torbedor.ting.modules.TingServiceHost;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The host's part shared by the tests of the main screens: the device's state, the main looper, exits. */
public final class Host {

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
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Settings.System.putInt(app.getContentResolver(), "screen_brightness", 128);
        TingServiceHost host = Robolectric.buildService(TingServiceHost.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TingServiceHost.class), host.onBind(null));
        if (AppModule.hasApplicationInitialized() && AppModule.tingServiceHost == null) {
            // the program started earlier in this JVM, when no service was bound: connect it now
            AppModule.tingServiceHost = host;
        }
    }

    /**
     * Runs the main looper (without moving its clock) and lets worker threads run until the condition
     * holds; false after ~5 s.
     */
    public static boolean idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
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
