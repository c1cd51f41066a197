/*
 * Drives a cold first launch end to end under Robolectric. The launcher intent starts the splash,
 * and the main looper is idled in steps until the splash starts the main activity. The main
 * screen's shelf is then searched for the preset book titles, and a relaunch of the splash must go
 * straight to the main screen. The first-run flag, the initialization flags and the bound service
 * connection all persist between these steps inside the one sandbox, so the assertions only hold
 * in this order.
 */
package com.torbedor.ting.modules.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.startup.Environment;
import com.torbedor.ting.modules.BookDataService;
import com.torbedor.ting.modules.maingui.MainFrameView;
import com.torbedor.ting.modules.maingui.SplashView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The program's first start from the launcher, and a second launch while it runs. The Config gives
 * this class a sandbox of its own, so it starts as a fresh process whatever ran before.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.torbedor.ting.modules.activity")
public class FirstStartTest {

    @Test
    public void firstStartInstallsPresetBooksThenSecondLaunchGoesStraightToMain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The same launcher intent serves both launches, so the second start differs from the
        // first only in the state the first one left.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Must hold before any activity is built; it depends on the class-level Config giving a
        // fresh sandbox.
        assertTrue(Environment.isProductFirstRun());

        // setup() takes the activity through create, start and resume, so whatever the splash does
        // synchronously has run by the next line.
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertTrue(((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0) instanceof SplashView);
        assertTrue(AppModule.hasApplicationInitialized());
        // Exactly one binding after the splash; the final check expects the count to still be one,
        // so a second launch must not bind again.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());

        Intent next = null;
        // At most 40 rounds of 500 ms of looper time, about 20 s in total. The loop ends as soon
        // as the splash has started an activity.
        for (int k = 0; k < 40 && next == null; k++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            next = shadowOf(splash).getNextStartedActivity();
            // idleFor only advances the main looper's clock, so the short real sleep leaves time
            // for work done on other threads.
            Thread.sleep(5);
        }
        assertNotNull("the splash hands on to the main screen", next);
        assertEquals(MainFaceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("816233", Environment.getLastRunVersion());
        for (String id : new String[] {"900001", "900002", "900003"}) {
            assertTrue(id, BookDataService.getInstance().exist(id));
        }

        // Builds the main activity from the exact intent the splash sent, extras included.
        Activity main = Robolectric.buildActivity(MainFaceActivity.class, next).setup().get();
        // Runs work the main activity posted during setup before its flags and views are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppModule.hasMainViewInitialized);
        MainFrameView frame = (MainFrameView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(0, frame.getViewPagerFrame().getCurrentItem());
        List<String> titles = new ArrayList<String>();
        collectTitles(frame.getViewPagerFrame().getShelfViewsFrame(), titles);
        // The message lists every title found, so a failure shows what the shelf held instead.
        assertTrue(titles.toString(), titles.containsAll(java.util.Arrays.asList("山间小记", "海边的灯塔", "城南旧事新编")));

        // second launch: no splash, no second start-up, the main screen at once
        Activity again = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Checks the content's first child, as on the first launch; here it must not be the splash
        // view.
        assertFalse(((ViewGroup) again.findViewById(android.R.id.content)).getChildAt(0) instanceof SplashView);
        Intent second = shadowOf(again).getNextStartedActivity();
        assertEquals(MainFaceActivity.class.getName(), second.getComponent().getClassName());
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
    }

    /**
     * Walks the view tree depth-first and appends, in tree order, the text of each TextView whose
     * id is tvTitle. The list is only appended to, never cleared.
     */
    private static void collectTitles(View view, List<String> out) {
        if (view instanceof TextView && view.getId() == com.torbedor.tingreader.R.id.tvTitle) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTitles(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
