/*
 * Checks usage analytics under Robolectric: each screen built and paused must report itself to
 * MobclickAgent as last resumed and then last paused, and clicks on setting rows must append
 * events to the behaviour log files. events() reads those files back and keeps the lines of one
 * event id sorted by sequence number, so a test compares counts taken before and after a click.
 */
package com.torbedor.ting.modules.sns.umeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.torbedor.iReader.Platform.Collection.behavior.BConfig;
import com.torbedor.ting.Host;
import com.torbedor.ting.modules.maingui.AboutActivity;
import com.torbedor.ting.modules.setting.SettingCenterActivity;
import com.torbedor.ting.modules.setting.SettingPlayQualityActivity;
import com.torbedor.tingreader.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Usage analytics: Umeng sessions on every screen's resume and pause, and BEvent lines in the behaviour log. */
@RunWith(RobolectricTestRunner.class)
public class BehaviorCollectorTest {

    @Before
    public void device() {
        Host.device();
    }

    @Test
    public void everyScreenOpensAndClosesAnUmengSession() {
        // setup() ends in resume, so the activity just built must be the last resumed; pause()
        // must then make it the last paused, both checked by identity.
        for (Class<? extends Activity> screen : List.of(SettingCenterActivity.class, SettingPlayQualityActivity.class, AboutActivity.class)) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
            assertSame(controller.get(), MobclickAgent.getLastResumed());
            controller.pause();
            assertSame(controller.get(), MobclickAgent.getLastPaused());
        }
    }

    @Test
    public void settingEventsAreWrittenToTheBehaviourLog() throws Exception {
        SettingCenterActivity settings = Robolectric.buildActivity(SettingCenterActivity.class).setup().get();
        // Counted before the click, since earlier events may already be in the log.
        int before = events("sd_set_flow").size();
        settings.findViewById(R.id.setFlowProtection).findViewById(R.id.layoutRoot).performClick();
        List<JSONObject> after = events("sd_set_flow");
        assertEquals(before + 1, after.size());
        // With lines sorted by sn, the new line sits at index before; its p field is itself a JSON
        // string, whose tag must be off after this click.
        assertEquals("off", new JSONObject(after.get(before).getString("p")).getString("tag"));

        settings.findViewById(R.id.setAbout).findViewById(R.id.layoutRoot).performClick();
        assertTrue(events("sd_set_about").size() > 0);
    }

    /** The lines of the behaviour log (all its files, this session) for one event id, in order. */
    private static List<JSONObject> events(String id) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        // Only files named with the device's unique prefix are read; the log directory must exist,
        // since listFiles gives null otherwise.
        for (File f : new File(BConfig.mBehaviorLogPath).listFiles()) {
            if (!f.getName().startsWith(BConfig.mDeviceUniqueProperty)) {
                continue;
            }
            for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
                JSONObject o = new JSONObject(line);
                if (id.equals(o.getString("a"))) {
                    found.add(o);
                }
            }
        }
        // Lines without sn count as 0 and sort first; equal sn keep their read order, as List.sort
        // is stable.
        found.sort((a, b) -> Integer.compare(a.optInt("sn"), b.optInt("sn")));
        return found;
    }
}
