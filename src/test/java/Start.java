/*
 * Launches the app's first screens under Robolectric and prints their view trees to standard
 * output for inspection. start brackets run with StubServers.start and stop. run builds each
 * activity in turn, and waitForNext advances the looper clock until that activity starts another.
 * print walks the view tree recursively.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the program in its host: Robolectric stands in for the device. It takes the launcher
 * intent from the package manager, builds that activity, moves the clock until the next activity
 * is started, launches that one the same way, and prints each screen's view tree. The stand-ins for the
 * outside servers (stubs/server) run meanwhile.
 * Run it with {@code mvn -q test -Dtest=Start}.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // stop sits in finally, so a failure in run still shuts the servers down.
        stubs.server.StubServers.start();
        try {
            run();
        } finally {
            stubs.server.StubServers.stop();
        }
    }

    private void run() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        android.provider.Settings.System.putInt(context.getContentResolver(), "screen_brightness", 128);
        PackageManager pm = context.getPackageManager();
        Intent launch = pm.getLaunchIntentForPackage(context.getPackageName());
        System.out.println("application: " + context.getClass().getName());
        System.out.println("launcher intent: " + launch);
        Intent next = launch;
        // The loop covers at most two screens: the launcher activity and the one it starts. It
        // ends early when no next intent arrives.
        for (int screen = 0; screen < 2 && next != null; screen++) {
            String name = next.getComponent().getClassName();
            Class<?> cls;
            try {
                // A class named by the intent but absent from the build ends the run with a
                // message instead of an error.
                cls = Class.forName(name);
            } catch (ClassNotFoundException e) {
                System.out.println("not in the build yet: " + name);
                return;
            }
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<? extends Activity>) cls, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== screen " + name);
            print(activity.getWindow().getDecorView(), "");
            next = waitForNext(activity, 40);
        }
    }

    /**
     * Each step runs pending main-looper tasks, checks for a started activity, then moves the
     * clock 500 ms. Forty steps cover 20 seconds of app time, and the short real sleep lets
     * background threads progress. The result is null if nothing starts.
     */
    private static Intent waitForNext(Activity from, int maxSteps) throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int k = 0; k < maxSteps; k++) {
            main.idle();
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            main.idleFor(Duration.ofMillis(500));
            Thread.sleep(5);
        }
        return null;
    }

    /**
     * Prints one line per view with its class, id name, TextView text, and visibility when not
     * visible; each nesting level adds two spaces of indent.
     */
    private static void print(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getName());
        if (view.getId() != View.NO_ID) {
            try {
                // getResourceEntryName throws for an id that has no resource entry, and the hex id
                // is printed instead.
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                line.append(" #").append(Integer.toHexString(view.getId()));
            }
        }
        if (view instanceof TextView) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view.getVisibility() != View.VISIBLE) {
            line.append(view.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
