/*
 * Tests the About screen and the licence screen, each built directly with Robolectric after
 * Host.device() prepares the device. The phone, home-site and licence entries are checked through
 * the intents their taps start. The update check runs first with no server, then against the stub
 * servers. The licence screen is checked with and without its "cancelable" extra.
 */
package com.torbedor.ting.modules.maingui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.torbedor.ting.Host;
import com.torbedor.ting.modules.AppRun;
import com.torbedor.tingreader.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServers;

/** About (opened from the settings centre) and the licence. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    private AboutActivity about;

    @Before
    public void openAbout() {
        Host.device();
        // setup() takes the activity through create, start and resume, so its views exist for the
        // tests.
        about = Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    @Test
    public void showsTheVersionAndOpensDialerHomeSiteAndLicence() {
        assertEquals("当前版本:3.2.0(118008)", text(about, R.id.tvVersion));

        about.findViewById(R.id.areaPhoneService).performClick();
        // The phone entry starts ACTION_VIEW with a tel: URI.
        Intent dial = AppRun.nextStarted();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());

        about.findViewById(R.id.areaEnterHomeSite).performClick();
        Intent site = AppRun.nextStarted();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://www.vendor-site.example/products/audio-app", site.getDataString());

        about.findViewById(R.id.areaShowLicence).performClick();
        Intent licence = AppRun.nextStarted();
        assertEquals(LicenceActivity.class.getName(), licence.getComponent().getClassName());
        // A licence opened from About can be left without accepting it.
        assertTrue(licence.getBooleanExtra("cancelable", false));
    }

    @Test
    public void checkForUpdateReportsANetworkErrorOrTheServersAnswer() {
        assertEquals("已是最新版", text(about, R.id.updateInfo));
        about.findViewById(R.id.areaCheckUpgrade).performClick();
        // The stub servers are not running yet, so the check ends in the network-error toast;
        // idleUntil keeps idling until that toast appears.
        assertTrue(Host.idleUntil(() -> "网络出错，请稍后再试！".equals(AppRun.toast())));
        StubServers.start();
        try {
            about.findViewById(R.id.areaCheckUpgrade).performClick();
            assertTrue(Host.idleUntil(() -> "已是最新版本".equals(AppRun.toast())));
            // The request the servers received carries the update call's ca parameter.
            assertTrue(StubServers.requests().toString().contains("ca=Client_Sys.Update"));
        } finally {
            StubServers.stop();
        }
    }

    @Test
    public void licenceAcceptFinishesRejectExitsAndBackOnlyWhenCancelable() {
        LicenceActivity fromAbout = Robolectric.buildActivity(LicenceActivity.class,
                new Intent().putExtra("cancelable", true)).setup().get();
        assertFalse(text(fromAbout, R.id.tvLicence).isEmpty());
        back(fromAbout);
        assertTrue(fromAbout.isFinishing());

        // Without the extra the licence is required: back leaves it open, and only accepting
        // finishes it.
        LicenceActivity required = Robolectric.buildActivity(LicenceActivity.class).setup().get();
        back(required);
        assertFalse(required.isFinishing());
        required.findViewById(R.id.btnAccept).performClick();
        assertTrue(required.isFinishing());

        LicenceActivity rejected = Robolectric.buildActivity(LicenceActivity.class).setup().get();
        // Host.exits reports whether the tap made the process exit.
        assertTrue(Host.exits(() -> rejected.findViewById(R.id.btnReject).performClick()));
    }

    /**
     * Sends both the down and the up event of the back key, as a real key press does.
     */
    private static void back(android.app.Activity act) {
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Reads the text of a view that must be a TextView; any other view type fails the cast.
     */
    private static String text(android.app.Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }
}
