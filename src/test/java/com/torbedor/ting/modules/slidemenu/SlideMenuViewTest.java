/*
 * Tests the slide menu on the main screen under Robolectric: opening and closing, where items
 * lead, the user name and sign-in dot, and night mode. Before each test a main screen is built and
 * the main looper idled. Helpers send key presses, take the activity an item starts, and step the
 * clock so the drawer's animation settles. Tests that change the shared Account save its name and
 * type first and restore them in a finally block.
 */
package com.torbedor.ting.modules.slidemenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.torbedor.iReader.account.Account;
import com.torbedor.ting.Host;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.Chapter;
import com.torbedor.ting.base.startup.Environment;
import com.torbedor.ting.controls.slidemenu.DragLayout;
import com.torbedor.ting.controls.slidemenu.Status;
import com.torbedor.ting.modules.AppRun;
import com.torbedor.ting.modules.BookDataService;
import com.torbedor.ting.modules.activity.MainFaceActivity;
import com.torbedor.ting.modules.download.DownloadFrameActivity;
import com.torbedor.ting.modules.local.ScanFolderActivity;
import com.torbedor.ting.modules.maingui.MainFrameView;
import com.torbedor.ting.modules.online.OnlineSingleActivity;
import com.torbedor.ting.modules.online.OnlineUserActivity;
import com.torbedor.ting.modules.setting.PlayerBehavior;
import com.torbedor.ting.modules.setting.SettingCenterActivity;
import com.torbedor.ting.modules.shelf.ShelfGridAdapter;
import com.torbedor.tingreader.R;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The main screen's slide menu: how it opens, where its items lead, the sign-in dot, night mode. */
@RunWith(RobolectricTestRunner.class)
public class SlideMenuViewTest {

    private MainFaceActivity main;

    @Before
    public void openMainScreen() {
        Host.device();
        // the main screen opens once this version has run
        Environment.markThisVersion();
        main = Robolectric.buildActivity(MainFaceActivity.class, new Intent()).setup().get();
        // Runs the work posted while the screen was set up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensByLeftButtonMenuKeyAndSwipe() {
        // The left button opens the drawer, the menu key toggles it and back closes it. Each step
        // waits out the animation through frames().
        DragLayout drag = main.findViewById(R.id.dragLayout);
        assertEquals(Status.Close, drag.getStatus());
        main.findViewById(R.id.btnLeft).performClick();
        frames();
        assertEquals(Status.Open, drag.getStatus());
        press(KeyEvent.KEYCODE_MENU);
        frames();
        assertEquals(Status.Close, drag.getStatus());
        press(KeyEvent.KEYCODE_MENU);
        frames();
        assertEquals(Status.Open, drag.getStatus());
        press(KeyEvent.KEYCODE_BACK);
        frames();
        assertEquals(Status.Close, drag.getStatus());

        // a slow swipe to the right across the main panel
        long t = SystemClock.uptimeMillis();
        // The finger goes down at x = 10 and moves 25 px every 40 ms for ten steps, reaching 260.
        // That is 250 px over 400 ms, slow enough that the distance settles the drawer open.
        drag.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
        for (int i = 1; i <= 10; i++) {
            // Advancing the clock spreads the event times apart, so the drag speed comes out as
            // slow.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            drag.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 10 + 25 * i, 200, 0));
        }
        drag.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 260, 200, 0));
        frames();
        assertEquals(Status.Open, drag.getStatus());
    }

    @Test
    public void itemsReachTheirScreensAndSignInClearsTheDailyDot() {
        // an account change (here a new user name, no sign-in) is shown at once
        Account account = Account.getInstance();
        // The name and type are saved so the finally block can put the shared account back.
        String name = account.getUserName();
        String type = account.getUserType();
        try {
            account.updateAccount("reader42", "1");
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("reader42", ((TextView) main.findViewById(R.id.txtUserName)).getText().toString());
        } finally {
            account.updateAccount(name, type);
        }

        assertEquals(SettingCenterActivity.class.getName(), click(R.id.btnSetting).getComponent().getClassName());
        assertEquals(DownloadFrameActivity.class.getName(), click(R.id.btnDownloadManager).getComponent().getClassName());
        assertEquals(ScanFolderActivity.class.getName(), click(R.id.btnLocal).getComponent().getClassName());
        // Web items start their screen with the page URL in the "url" extra, which names the call.
        Intent personal = click(R.id.btnPersonalCenter);
        assertEquals(OnlineUserActivity.class.getName(), personal.getComponent().getClassName());
        assertTrue(personal.getStringExtra("url").contains("ca=User.Index"));
        Intent recharge = click(R.id.btn_recharge);
        assertEquals(OnlineSingleActivity.class.getName(), recharge.getComponent().getClassName());
        assertTrue(recharge.getStringExtra("url").contains("ca=Recharge.Entry"));
        assertTrue(click(R.id.btn_renwu).getStringExtra("url").contains("ca=Task.Index"));

        // first run of the day: the sign-in dot shows on the menu and the header; signing in clears both
        View dot = main.findViewById(R.id.iv_circle);
        // The dot shows on the first run of the day. After a sign-in tap, a newly built main
        // screen also has it hidden, so the cleared state is kept.
        assertEquals(View.VISIBLE, dot.getVisibility());
        assertTrue(click(R.id.btn_registration).getStringExtra("url").contains("ca=Sign.Index"));
        assertEquals(View.GONE, dot.getVisibility());
        MainFaceActivity again = Robolectric.buildActivity(MainFaceActivity.class, new Intent()).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.iv_circle).getVisibility());
    }

    /** A main screen that has been destroyed no longer follows account or shelf changes. */
    @Test
    public void aDestroyedMainScreenNoLongerFollowsAccountOrShelfChanges() {
        // The shelf adapter is reached through the frame view inside the destroyed screen's
        // window.
        ActivityController<MainFaceActivity> gone = Robolectric.buildActivity(MainFaceActivity.class, new Intent()).setup();
        TextView name = gone.get().findViewById(R.id.txtUserName);
        ShelfGridAdapter shelf = AppRun.all(gone.get().getWindow().getDecorView(), MainFrameView.class, v -> true).get(0)
                .getViewPagerFrame().getShelfViewsFrame().getAdapter();
        // checkAll selects every shelf book, so the count records how many the adapter knew of.
        shelf.checkAll();
        int books = shelf.getSelectCount();
        // Only after the destroy do the account change and the new book happen.
        gone.pause().stop().destroy();
        Account account = Account.getInstance();
        String userName = account.getUserName();
        String type = account.getUserType();
        try {
            account.updateAccount("reader43", "1");
            Book book = new Book();
            book.setBookId("later-1");
            book.setTitle("Later");
            BookDataService.getInstance().insert(book, new ArrayList<Chapter>());
            shadowOf(Looper.getMainLooper()).idle();
            // The destroyed screen's name view did not take the new name.
            assertFalse("reader43".contentEquals(name.getText()));
            shelf.checkAll();
            // Selecting all again gives the old count, so the added book never reached the
            // destroyed adapter.
            assertEquals(books, shelf.getSelectCount());
        } finally {
            account.updateAccount(userName, type);
        }
    }

    @Test
    public void nightModeDimsThisAndLaterScreens() {
        SlideMenuItemView night = main.findViewById(R.id.btnNightMode);
        TextView label = night.findViewById(R.id.tv_slidemenu_item_text);
        String dayLabel = label.getText().toString();
        night.performClick();
        assertTrue(PlayerBehavior.isNightlyMode());
        // Night mode sets window brightness to 0.1 here and on screens opened later.
        assertEquals(0.1f, main.getWindow().getAttributes().screenBrightness, 0f);
        assertFalse(dayLabel.equals(label.getText().toString()));
        Activity later = Robolectric.buildActivity(SettingCenterActivity.class).setup().get();
        assertEquals(0.1f, later.getWindow().getAttributes().screenBrightness, 0f);

        night.performClick();
        assertFalse(PlayerBehavior.isNightlyMode());
        // day mode follows the system's brightness setting (0..255)
        assertEquals(128 / 255f, later.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(dayLabel, label.getText().toString());
    }

    private void press(int key) {
        // Down and up together, as a real key press sends them.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
    }

    private Intent click(int id) {
        main.findViewById(id).performClick();
        // Taps a view and returns the next activity it started.
        return AppRun.nextStarted();
    }

    /** Moves the clock over the 500 ms animation; each frame the device draws asks the layout to scroll on. */
    private void frames() {
        DragLayout drag = main.findViewById(R.id.dragLayout);
        // Eleven steps of 50 ms advance the clock 550 ms, past the 500 ms animation. computeScroll
        // is called by hand at each step, in place of the frames the device would draw.
        for (int i = 0; i < 11; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drag.computeScroll();
        }
    }
}
