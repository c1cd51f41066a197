package com.torbedor.ting.base;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the program from its launcher intent as the device does. The test JVM runs many tests in
 * one class loader, so the start-once flag and the 2-minute account throttles of an earlier test
 * are cleared first.
 */
public final class ProgramStart {
    private ProgramStart() {
    }

    /** Builds the launcher activity and moves the clock until the next screen is started and done holds. */
    public static Intent launch(BooleanSupplier done) throws Exception {
        return launch(new Intent(), done);
    }

    /** The same, with extras added to the launcher intent (as another app launching the program does). */
    public static Intent launch(Intent extras, BooleanSupplier done) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        setStatic(AppModule.class, "hasInitialized", false);
        setStatic(AppModule.class, "hasMainViewInitialized", false);
        clearAccountThrottles();
        Context ctx = RuntimeEnvironment.getApplication();
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName()).putExtras(extras);
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        Intent next = null;
        for (int i = 0; i < 100 && (next == null || !done.getAsBoolean()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (next == null) next = shadowOf(splash).getNextStartedActivity();
            Thread.sleep(20);
        }
        return next;
    }

    /** Clears the 2-minute throttles of AccountRegister and AccountFixer, which outlive a test. */
    public static void clearAccountThrottles() throws Exception {
        setStatic(com.torbedor.iReader.account.AccountRegister.class, "mLastRegisterTime", 0L);
        setStatic(com.torbedor.iReader.account.AccountFixer.class, "mLastRegisterTime", 0L);
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
