package com.torbedor.ting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.modules.TingServiceHost;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The host's part for the job tests: starts the program from its launcher intent, opens the
 * activities it starts, and moves Robolectric's clock while background threads work.
 */
public final class ScreenDriver {
    private ScreenDriver() {
    }

    /**
     * From the launcher to the main screen, as the program goes there. A run left by an earlier
     * test (statics outlive Robolectric's application) is ended first by the program's own exit
     * path, so the start-up registers its parts with this test's application.
     */
    public static Activity launch() throws Exception {
        if (AppModule.hasApplicationInitialized()) {
            // The service host was bound in an earlier application: unbinding it here fails (as it
            // does on a device for a connection this context did not bind) instead of calling
            // onServiceDisconnected, which a device never does on unbind.
            shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceShouldThrowIllegalArgument(true);
            AppModule.onAppExit();
        }
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        // The device's storage has room (Robolectric's StatFs reports none by default).
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
        // The device's part of bindService: the program binds its own service host.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(ctx, TingServiceHost.class),
                Robolectric.buildService(TingServiceHost.class).create().get().onBind(null));
        open(launch);
        return openNext();
    }

    /** Builds the activity an intent names (created, started, resumed, visible). */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** The next activity the program starts, opened; fails when none starts. */
    public static <T extends Activity> T openNext() throws Exception {
        return open(nextStarted());
    }

    /** The next activity the program starts, not opened; fails when none starts. */
    public static Intent nextStarted() throws Exception {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper and moves the clock until the condition holds; fails after ~10 s. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int k = 0; k < 400; k++) {
            idle();
            if (condition.call()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached");
    }
}
