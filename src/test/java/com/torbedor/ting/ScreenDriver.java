package com.torbedor.ting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.modules.AppRun;
import com.torbedor.ting.modules.TingServiceHost;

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
        AppRun.open(launch);
        return openNext();
    }

    /** The next activity the program starts, opened; fails when none starts. */
    public static <T extends Activity> T openNext() {
        return AppRun.open(AppRun.nextStarted());
    }
}
