package com.torbedor.ting.modules;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.componments.suck.BASE64;
import com.torbedor.iReader.account.Account;
import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.InternetStateMgr;
import com.torbedor.tingreader.R;

import java.lang.reflect.Field;
import java.security.KeyPairGenerator;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** The host's part for the screen tests: start the program as the launcher does, open the screens it starts. */
public final class AppRun {
    private AppRun() {
    }

    /** Launcher intent -> splash screen -> the main screen it starts. */
    public static Activity startMain() {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                for (StackTraceElement e : new Throwable().getStackTrace()) {
                    if (e.getClassName().startsWith("com.torbedor.ting.base.AppModule")) throw new SecurityException("exit " + status);
                }
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        if (AppModule.hasApplicationInitialized()) {
            // a fresh process for each test: the program's statics outlive Robolectric's per-test reset
            AppModule.onAppExit();
            AppModule.hasMainViewInitialized = false;
        }
        // a device with its card mounted (downloads go there) and free space on it
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(120000, 0));
        Context ctx = RuntimeEnvironment.getApplication();
        network(ConnectivityManager.TYPE_WIFI);
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        open(launch);
        return open(nextStarted());
    }

    /**
     * Makes the active network Wi-Fi or mobile (ConnectivityManager.TYPE_*), or none for -1, as seen by
     * this test's application and by the program's InternetStateMgr (which keeps the context of the
     * first application of this JVM).
     */
    public static void network(int type) {
        NetworkInfo info = type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        List<Context> contexts = new ArrayList<>();
        contexts.add(RuntimeEnvironment.getApplication());
        try {
            Field instance = InternetStateMgr.class.getDeclaredField("sInstance");
            instance.setAccessible(true);
            Object mgr = instance.get(null);
            if (mgr != null) {
                Field held = InternetStateMgr.class.getDeclaredField("mContext");
                held.setAccessible(true);
                contexts.add((Context) held.get(mgr));
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        for (Context c : contexts) {
            shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        }
    }

    /** Builds and shows the activity the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            T a = (T) Robolectric.buildActivity(cls, intent).setup().get();
            idle(0);
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next activity the program starts, moving the clock and letting background threads run; fails when none starts. */
    public static Intent nextStarted() {
        idle(0);
        final Intent[] next = new Intent[1];
        waitFor("an activity to start", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Runs the main looper, moving its clock by ms. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Polls (up to 20 s real time) with short sleeps while the main looper runs and its clock moves. */
    public static void waitFor(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 20000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                Thread.getAllStackTraces().forEach((t, st) -> {
                    if (st.length > 0 && java.util.Arrays.toString(st).contains("com.torbedor")) {
                        System.out.println("THREAD " + t.getName() + " " + java.util.Arrays.toString(st));
                    }
                });
                fail("timed out waiting for " + what + " (last toast: " + toast() + ")");
            }
            idle(200);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle(0);
    }

    /** Every view under root that matches, depth first. */
    @SuppressWarnings("unchecked")
    public static <V extends View> List<V> all(View root, Class<V> type, Predicate<V> test) {
        List<V> out = new ArrayList<>();
        if (type.isInstance(root) && test.test((V) root)) out.add((V) root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(all(((ViewGroup) root).getChildAt(i), type, test));
            }
        }
        return out;
    }

    /** The first shown TextView under root whose text is text. */
    public static TextView text(View root, String text) {
        List<TextView> l = all(root, TextView.class, v -> text.contentEquals(v.getText()) && v.isShown());
        if (l.isEmpty()) fail("no view shows \"" + text + "\"");
        return l.get(0);
    }

    /** Whether a TextView under root has the text, shown or not. */
    public static boolean shows(View root, String text) {
        return !all(root, TextView.class, v -> text.contentEquals(v.getText())).isEmpty();
    }

    /** Taps the view showing text: the click goes to it or its nearest clickable parent, as a touch would. */
    public static void tap(View root, String text) {
        View v = text(root, text);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        idle(0);
    }

    /** Presses OK on the message box now showing, after checking its text. */
    public static void confirm(String contains) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) fail("no message box");
        TextView content = d.findViewById(R.id.tvMessageBoxContent);
        if (!content.getText().toString().contains(contains)) fail("message box says " + content.getText());
        d.findViewById(R.id.btnOk).performClick();
        idle(0);
    }

    /**
     * The account's token fields as a login leaves them (a session id and the user's signing key), or
     * cleared again: the sign-in stand-in can't seal a token with the vendor's key, so the program keeps none.
     */
    public static void tokenAsALoginLeavesIt(boolean present) throws Exception {
        String key = null;
        if (present) {
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
            gen.initialize(1024);
            key = BASE64.encode(gen.generateKeyPair().getPrivate().getEncoded());
        }
        for (String[] field : new String[][] {{"mUserSSID", present ? "sid-test" : null}, {"mUserKey", key}}) {
            Field f = Account.class.getDeclaredField(field[0]);
            f.setAccessible(true);
            f.set(Account.getInstance(), field[1]);
        }
    }

    /** The text of the last toast shown (the program's toasts carry their text in their own view), or null. */
    public static String toast() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.tvToast)).getText().toString();
    }
}
