/*
 * Opens the main screen through the splash before each test, then replays intents the splash
 * forwards and checks where the main screen sends them. route builds a SplashActivity intent from
 * intent_useage and extras and takes the intent the splash starts. It delivers that intent to the
 * running main screen through pause, newIntent and resume. It returns the next activity the
 * application starts, or null when the route only moves the main screen or shows a dialog. The
 * last test installs a security manager that turns System.exit into an exception, so the exit path
 * can be checked without ending the JVM.
 */
package com.torbedor.ting.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.startup.Environment;
import com.torbedor.ting.modules.activity.MainFaceActivity;
import com.torbedor.ting.modules.activity.SplashActivity;
import com.torbedor.ting.modules.bookdetail.BookDetailActivity;
import com.torbedor.ting.modules.data.PresetBooks;
import com.torbedor.ting.modules.download.DownloadFrameActivity;
import com.torbedor.ting.modules.guide.ExitAppDialog;
import com.torbedor.ting.modules.maingui.MainFrameView;
import com.torbedor.ting.modules.media.PlayTask;
import com.torbedor.ting.modules.notice.NoticeView;
import com.torbedor.ting.modules.online.OnlineSingleActivity;
import com.torbedor.ting.modules.play.PlayFrameActivity;
import com.torbedor.ting.modules.playlist.PlayListFrameActivity;
import com.torbedor.tingreader.R;

import java.security.Permission;
import java.time.Duration;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.server.StubServers;

/**
 * What the main screen does with the intents that reach it through the splash (notification taps,
 * shortcuts, the widget, other screens): the intent_useage routes of IntentService, the notice
 * dialog, and Back asking to exit.
 */
@RunWith(RobolectricTestRunner.class)
public class IntentServiceTest {

    /**
     * Controller of the running main screen, built in openMainScreen; route drives its lifecycle
     * to hand it new intents.
     */
    private ActivityController<MainFaceActivity> main;
    /**
     * The main screen's root view, read by the tests for its pager and shelf.
     */
    private MainFrameView frame;

    @BeforeClass
    public static void servers() {
        StubServers.start();
    }

    @AfterClass
    public static void stopServers() {
        StubServers.stop();
    }

    /**
     * Runs before each test, so every test starts from a newly launched main screen.
     */
    @Before
    public void openMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the device is on Wi-Fi (Robolectric's default network is mobile data); its player plays any source
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(95000, 0));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // a program that ran before (this version), with the preset books on its shelf
        Environment.markThisVersion();
        PresetBooks.install(app, "preset_books");
        PresetBooks.install(app, "preset_one_books");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The splash starts with the launcher intent, as on a cold start.
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent next = null;
        // Polls at most 40 rounds, each moving the main clock 500 ms (20 s of clock time) with a
        // short real sleep for background threads, until the splash starts its next screen.
        for (int k = 0; k < 40 && next == null; k++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            next = shadowOf(splash).getNextStartedActivity();
            Thread.sleep(5);
        }
        // The intent the splash started is used as-is to build the main screen, so its extras
        // reach it.
        main = Robolectric.buildActivity(MainFaceActivity.class, next).setup();
        // The first child of android.R.id.content is the layout the main screen set as its
        // content.
        frame = (MainFrameView) ((ViewGroup) main.get().findViewById(android.R.id.content)).getChildAt(0);
        idle();
        // Clears the starts made during launch, so the first started activity a test reads is one
        // that a route caused.
        shadowOf(app).clearNextStartedActivities();
    }

    /** Hands an intent to the splash as a notification, shortcut or widget does; returns the screen the main screen then starts. */
    private Intent route(String useage, Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
        intent.putExtra("intent_useage", useage);
        // Extras alternate between name and value. An Integer value is put as an int, and any
        // other value is cast to String, so other types throw ClassCastException. An odd-length
        // array runs past its end.
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) {
                intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
            } else {
                intent.putExtra((String) extras[i], (String) extras[i + 1]);
            }
        }
        Activity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        idle();
        // The splash must forward every routed intent to the main screen, or this assertion fails.
        Intent toMain = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainFaceActivity.class.getName(), toMain.getComponent().getClassName());
        // Pause, newIntent and resume mirror how the system hands a new intent to a running
        // activity, and the main screen acts on it during these calls.
        main.pause().newIntent(toMain).resume();
        idle();
        // Null when the route started no activity.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A null bookId skips the book_id check, for screens that take no book.
     */
    private static void assertOpens(Class<?> screen, String bookId, Intent started) {
        assertNotNull(screen.getSimpleName() + " not started", started);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        if (bookId != null) {
            assertEquals(bookId, started.getStringExtra("book_id"));
        }
    }

    @Test
    public void routesOpenTheirScreens() {
        assertOpens(DownloadFrameActivity.class, null, route("download_mgr"));

        // Saving book 900001 as last played makes it the book these play routes open, and its id
        // is read back from MediaService rather than assumed.
        BookDataService.getInstance().saveLastPlayBook(BookDataService.getInstance().queryFromDatabase("900001"));
        String last = MediaService.getInstance().getLastPlayBook().getBookId();
        assertOpens(PlayFrameActivity.class, last, route("current_playing"));
        assertOpens(PlayFrameActivity.class, last, route("openshelfmedia"));

        // play_error opens the play list, which shows notice_content in a message box once that
        // screen is built.
        Intent error = route("play_error", "notice_title", "播放失败", "notice_content", "网络不给力");
        assertOpens(PlayListFrameActivity.class, last, error);
        // route only returns the intent, so the play list is built from it here to check its
        // dialog.
        Robolectric.buildActivity(PlayListFrameActivity.class, error).setup();
        idle();
        boolean shown = false;
        // Any showing dialog with the expected content passes, and boxes without
        // tvMessageBoxContent are skipped by the null check.
        for (Dialog box : ShadowDialog.getShownDialogs()) {
            TextView content = box.findViewById(R.id.tvMessageBoxContent);
            shown |= box.isShowing() && content != null && "网络不给力".equals(content.getText().toString());
        }
        assertTrue("the play screen shows the error", shown);

        // The splash route's type selects the target: bookDetail reads value as a book id, and
        // http reads it as a page address.
        assertOpens(BookDetailActivity.class, "900002", route("splash", "type", "bookDetail", "value", "900002"));
        Intent page = route("splash", "type", "http", "value", "http://app.example/page.html");
        assertOpens(OnlineSingleActivity.class, null, page);
        assertEquals("http://app.example/page.html", page.getStringExtra("url"));

        // In this template the first %d fills push_type and the second fills act_type.
        String push = "{\"id\":1,\"push_type\":%d,\"act_type\":%d,\"prompt_type\":0,\"show_type\":0,\"name\":\"n\","
                + "\"desc\":\"d\",\"push_data\":\"900003,900001\",\"act_url\":\"http://app.example/act.html\","
                + "\"start_time\":\"0\",\"end_time\":\"0\"}";
        // push_type 2 with act_type 0 opens book detail for the first id in push_data, which is
        // 900003.
        assertOpens(BookDetailActivity.class, "900003", route("push", "data", String.format(push, 2, 0)));
        // push_type 1 with act_type 2 opens act_url in a web page.
        Intent act = route("push", "data", String.format(push, 1, 2));
        assertOpens(OnlineSingleActivity.class, null, act);
        assertEquals("http://app.example/act.html", act.getStringExtra("url"));
    }

    @Test
    public void routesMoveTheMainScreenAndShortcutPlaysTheBook() throws Exception {
        // go_to_bookstore starts no activity and moves the pager to page 1.
        assertNull(route("go_to_bookstore"));
        assertEquals(1, frame.getViewPagerFrame().getCurrentItem());
        route("go_to_bookshelf");
        assertEquals(0, frame.getViewPagerFrame().getCurrentItem());
        route("go_to_bookstore");
        // booksupdate, after go_to_bookstore, returns the pager to page 0.
        route("booksupdate");
        assertEquals(0, frame.getViewPagerFrame().getCurrentItem());

        // The shelf is put in edit mode first, to show that the shortcut route leaves it.
        frame.getViewPagerFrame().getShelfViewsFrame().setShelfEdit(true);
        // from is put as an int through route's Integer branch.
        route("shortcut", "book_id", "900003", "from", 1);
        assertFalse(frame.getViewPagerFrame().getShelfViewsFrame().isShelfEditMode());
        PlayTask task = null;
        // Polls up to 500 rounds of idle plus a 20 ms sleep, about 10 s of real time, for the
        // player to take up book 900003. If no match appears, the checks after the loop fail, or
        // throw when no task exists.
        for (int k = 0; k < 500; k++) {
            task = AppModule.getPlayController().getPlayTask();
            if (task != null && "900003".equals(task.getBook().getBookId())) {
                break;
            }
            idle();
            Thread.sleep(20);
        }
        assertEquals("900003", task.getBook().getBookId());
        // The shortcut starts the book at chapter index 0.
        assertEquals(0, task.getChapter().getChapterIndex());
        // Playback is stopped so it does not carry on into the next test.
        MediaService.getInstance().stop();
    }

    @Test
    public void noticeShowsTextOrOffersThePage() {
        // Type 0 shows the notice as text in a dialog and starts no activity.
        assertNull(route("notice", "notice_title", "停服通知", "notice_content", "今晚十点维护", "type", 0));
        NoticeView text = (NoticeView) ShadowDialog.getLatestDialog();
        assertTrue(text.isShowing());
        assertEquals("停服通知", ((TextView) text.findViewById(R.id.tvMessageBoxTitle)).getText().toString());
        assertEquals("今晚十点维护", ((TextView) text.findViewById(R.id.tvMessageBoxContent)).getText().toString());
        // layoutBtns is hidden, and the single btnOneOk button closes the dialog.
        assertEquals(View.GONE, text.findViewById(R.id.layoutBtns).getVisibility());
        text.findViewById(R.id.btnOneOk).performClick();
        assertFalse(text.isShowing());

        // Type 1 treats notice_content as a page address: the dialog shows notice_title as its
        // text under a fixed title, with a button that opens the address.
        route("notice", "notice_title", "新书上架", "notice_content", "http://app.example/news.html", "type", 1);
        NoticeView web = (NoticeView) ShadowDialog.getLatestDialog();
        assertEquals("听书小广播", ((TextView) web.findViewById(R.id.tvMessageBoxTitle)).getText().toString());
        assertEquals("新书上架", ((TextView) web.findViewById(R.id.tvMessageBoxContent)).getText().toString());
        TextView go = (TextView) web.findViewById(R.id.btnOk);
        assertEquals("去看看", go.getText().toString());
        go.performClick();
        // Runs the looper so work posted by the click has finished before the started activity is
        // read.
        idle();
        assertFalse(web.isShowing());
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertOpens(OnlineSingleActivity.class, null, page);
        assertEquals("http://app.example/news.html", page.getStringExtra("url"));
    }

    @Test
    public void backAsksToExitAndOkEndsTheProgram() {
        MainFaceActivity activity = main.get();
        // onKeyDown returns true, consuming Back, and shows the exit dialog instead of finishing.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ExitAppDialog);
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // The previous manager is saved and restored in finally, so later tests run without the
        // exit trap.
        SecurityManager before = System.getSecurityManager();
        // checkPermission is a no-op so this manager allows everything else, and only checkExit
        // throws.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitTrapped(status);
            }
        });
        try {
            dialog.findViewById(R.id.btnOk).performClick();
            assertFalse(dialog.isShowing());
            // Exit may run from posted work, so the clock moves 200 ms; reaching fail means exit
            // was never called.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            fail("the program did not exit");
        } catch (RuntimeException e) {
            Throwable t = e;
            while (t != null && !(t instanceof ExitTrapped)) {
                t = t.getCause();
            }
            assertNotNull("exit expected, got " + e, t);
            // The program must exit with status 0.
            assertEquals(0, ((ExitTrapped) t).status);
        } finally {
            System.setSecurityManager(before);
        }
        // After the exit path the activity is finishing and the application's initialized flag is
        // cleared.
        assertTrue(activity.isFinishing());
        assertFalse(AppModule.hasApplicationInitialized());
    }

    /**
     * A SecurityException subclass, so checkExit can throw it unchecked and the test can tell it
     * from other failures by type; it carries the exit status.
     */
    private static class ExitTrapped extends SecurityException {
        final int status;

        ExitTrapped(int status) {
            super("System.exit(" + status + ")");
            this.status = status;
        }
    }
}
