/*
 * Drives the settings centre and its play-quality and download-folder screens through Robolectric,
 * checking the screens against what PlayerBehavior stores. Taps go through each row's layoutRoot
 * view, and started activities are read back through AppRun.nextStarted. Values computed off the
 * main thread are awaited with Host.idleUntil. Card tests register sizes with ShadowStatFs. One
 * test also puts SECONDARY_STORAGE into the process environment through reflection and takes it
 * out again in a finally block, so later tests do not see a second card.
 */
package com.torbedor.ting.modules.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.TextView;

import com.torbedor.ting.Host;
import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.TingFilesToolkit;
import com.torbedor.ting.base.io.FileUtils;
import com.torbedor.ting.modules.AppRun;
import com.torbedor.ting.modules.config.PATH;
import com.torbedor.ting.modules.maingui.AboutActivity;
import com.torbedor.tingreader.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The settings centre and its two sub-screens; every choice is kept by PlayerBehavior. */
@RunWith(RobolectricTestRunner.class)
public class SettingCenterActivityTest {

    @Before
    public void device() {
        Host.device();
    }

    @Test
    public void switchesFlipTheStoredChoicesAndRowsOpenTheirScreens() {
        SettingCenterActivity act = Robolectric.buildActivity(SettingCenterActivity.class).setup().get();
        // the notification switch stops the player's notification through the started service host
        assertTrue(Host.idleUntil(() -> AppModule.getServiceHost() != null));
        // Row order must match the order of the flags in stored(). The defaults are notification,
        // auto-play and traffic protection on, with auto-exit and Wi-Fi auto-download off.
        int[] rows = {R.id.setShowNotification, R.id.setAutoPlay, R.id.setAutoExit, R.id.setFlowProtection, R.id.setAutoDownload};
        boolean[] before = stored();
        assertEquals("[true, true, false, true, false]", java.util.Arrays.toString(before));
        for (int i = 0; i < rows.length; i++) {
            SettingItemView row = act.findViewById(rows[i]);
            assertEquals(before[i], row.isChecked());
            // One tap flips both the stored flag and the row's check mark.
            row.findViewById(R.id.layoutRoot).performClick();
            assertEquals(!before[i], stored()[i]);
            assertEquals(!before[i], row.isChecked());
        }
        // A new screen reads the flipped values back from storage.
        SettingCenterActivity reopened = Robolectric.buildActivity(SettingCenterActivity.class).setup().get();
        for (int i = 0; i < rows.length; i++) {
            assertEquals(!before[i], ((SettingItemView) reopened.findViewById(rows[i])).isChecked());
        }
        assertEquals(PlayerBehavior.getDownloadDir(), text(reopened.findViewById(R.id.setDownloadDir), R.id.tvContent));

        assertEquals(SettingPlayQualityActivity.class.getName(), open(reopened, R.id.setPlayQuality));
        assertEquals(SettingDownloadDirActivity.class.getName(), open(reopened, R.id.setDownloadDir));
        assertEquals(AboutActivity.class.getName(), open(reopened, R.id.setAbout));
    }

    @Test
    public void clearCacheShowsTheProxyCacheSizeAndEmptiesIt() throws Exception {
        // A 3 KiB file in the proxy cache folder. The expected labels come from the same
        // FileUtils.longToMediaString formatter, so the check does not depend on its output
        // format.
        File cached = new File(PATH.getProxyCacheDir(), "chapter.cache");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[3 * 1024]);
        }
        SettingCenterActivity act = Robolectric.buildActivity(SettingCenterActivity.class).setup().get();
        SettingItemView clear = act.findViewById(R.id.setClearTemp);
        assertTrue(waitFor(clear, FileUtils.longToMediaString(3 * 1024)));
        // Clearing deletes the file and shows the size of an empty cache.
        clear.findViewById(R.id.layoutRoot).performClick();
        assertTrue(waitFor(clear, FileUtils.longToMediaString(0)));
        assertFalse(cached.exists());
    }

    @Test
    public void playQualityIsChosenPerNetwork() {
        SettingPlayQualityActivity act = Robolectric.buildActivity(SettingPlayQualityActivity.class).setup().get();
        // defaults: high on Wi-Fi, standard on mobile data
        assertTrue(((CheckBox) act.findViewById(R.id.cb_wifi_quality_h)).isChecked());
        assertTrue(((CheckBox) act.findViewById(R.id.cb_unwifi_quality_s)).isChecked());
        // The standard choice on Wi-Fi stores 0, and the high choice on mobile data stores 1. The
        // reopened screen moves each check mark to match.
        act.findViewById(R.id.wifi_quality_s).performClick();
        act.findViewById(R.id.un_wifi_quality_h).performClick();
        assertEquals(0, PlayerBehavior.getWifiPlayQuality());
        assertEquals(1, PlayerBehavior.getUnWifiPlayQuality());
        act = Robolectric.buildActivity(SettingPlayQualityActivity.class).setup().get();
        assertTrue(((CheckBox) act.findViewById(R.id.cb_wifi_quality_s)).isChecked());
        assertFalse(((CheckBox) act.findViewById(R.id.cb_wifi_quality_h)).isChecked());
        assertTrue(((CheckBox) act.findViewById(R.id.cb_unwifi_quality_h)).isChecked());
        assertFalse(((CheckBox) act.findViewById(R.id.cb_unwifi_quality_s)).isChecked());
    }

    @Test
    public void downloadDirScreenShowsTheCardCapacityOrSaysItIsMissing() {
        String card = TingFilesToolkit.getSdcardPath(RuntimeEnvironment.getApplication());
        // a card that reports no capacity counts as missing
        Robolectric.buildActivity(SettingDownloadDirActivity.class).setup();
        AppRun.idle(0);
        assertEquals("存储卡不存在，请检查存储卡", AppRun.toast());

        // 1000 blocks with 250 free and 250 available: the bar shows the used share, (1000 - 250)
        // / 1000 = 75 percent.
        ShadowStatFs.registerStats(card, 1000, 250, 250);
        SettingDownloadDirActivity act = Robolectric.buildActivity(SettingDownloadDirActivity.class).setup().get();
        assertEquals(android.view.View.VISIBLE, act.findViewById(R.id.settingSdCardView).getVisibility());
        assertEquals(card, text(act.findViewById(R.id.settingSdCardView), R.id.phoneLoaction));
        assertTrue(text(act.findViewById(R.id.settingSdCardView), R.id.phoneCapacity).startsWith("可用："));
        assertEquals(75, ((android.widget.ProgressBar) act.findViewById(R.id.loactionProcessBar)).getProgress());
    }

    /**
     * Two cards: the mark starts on the phone's card; choosing the external one moves the folder into
     * the app's folder there (Android 4.4 and later), and the reopened screen marks that card alone;
     * a folder on neither card marks none.
     */
    @Test
    public void downloadDirScreenMarksTheCardThatHoldsTheFolder() throws Exception {
        String card1 = TingFilesToolkit.getSdcardPath(RuntimeEnvironment.getApplication());
        // A temporary folder stands as the external card, mounted, with 2000 blocks of which 500
        // are free.
        File card2 = Files.createTempDirectory("card2").toFile();
        ShadowEnvironment.setExternalStorageState(card2, android.os.Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(card1, 1000, 250, 250);
        ShadowStatFs.registerStats(card2, 2000, 500, 500);
        Map<String, String> env = writableEnv();
        // The screen learns of the second card from this variable, so it is set before the screen
        // is built.
        env.put("SECONDARY_STORAGE", card2.getPath());
        try {
            SettingDownloadDirActivity act = Robolectric.buildActivity(SettingDownloadDirActivity.class).setup().get();
            assertEquals("[true, false]", marks(act));
            // Picking the second card moves the mark at once, and a reopened screen keeps it.
            act.findViewById(R.id.settingSdcardItemView2).performClick();
            assertEquals("[false, true]", marks(act));
            assertFalse("nothing is made at the card's root", new File(card2, "掌阅听书").exists());
            act = Robolectric.buildActivity(SettingDownloadDirActivity.class).setup().get();
            assertEquals("[false, true]", marks(act));
            // The folder moves under the app's data folder on the second card.
            assertTrue(PlayerBehavior.getDownloadDir().startsWith(card2.getPath() + "/Android/data/"));

            // A folder on neither card leaves both marks off.
            PlayerBehavior.setDownloadDir(Files.createTempDirectory("other").toString());
            assertEquals("[false, false]", marks(Robolectric.buildActivity(SettingDownloadDirActivity.class).setup().get()));
        } finally {
            env.remove("SECONDARY_STORAGE");
        }
    }

    /**
     * Returns the visibility of each card item's selected icon, in the "[true, false]" form of
     * Arrays.toString.
     */
    private static String marks(SettingDownloadDirActivity act) {
        boolean[] shown = new boolean[2];
        int[] items = {R.id.settingSdcardItemView1, R.id.settingSdcardItemView2};
        for (int i = 0; i < 2; i++) {
            shown[i] = act.findViewById(items[i]).findViewById(R.id.imgPhoneSelected).getVisibility() == android.view.View.VISIBLE;
        }
        return java.util.Arrays.toString(shown);
    }

    /** The process environment, where the device names its external card (SECONDARY_STORAGE). */
    @SuppressWarnings("unchecked")
    private static Map<String, String> writableEnv() throws Exception {
        // System.getenv returns an unmodifiable view whose field "m" holds the backing map.
        // Reflection opens that map so puts and removes reach later getenv calls.
        Map<String, String> env = System.getenv();
        Field m = env.getClass().getDeclaredField("m");
        m.setAccessible(true);
        return (Map<String, String>) m.get(env);
    }

    /**
     * Same order as the rows array in the switch test.
     */
    private static boolean[] stored() {
        return new boolean[] {PlayerBehavior.isShowInNotification(), PlayerBehavior.isAutoPlayNextChapter(),
                PlayerBehavior.isAutoReturn(), PlayerBehavior.isTrafficProtectionEnable(), PlayerBehavior.isWifiAutoDownload()};
    }

    private static String text(android.view.View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Taps the row and returns the class of the activity it started.
     */
    private static String open(SettingCenterActivity act, int row) {
        act.findViewById(row).findViewById(R.id.layoutRoot).performClick();
        return AppRun.nextStarted().getComponent().getClassName();
    }

    /** The size is measured on a worker thread and posted back. */
    private static boolean waitFor(SettingItemView row, String label) {
        // True once the label appears, false if Host.idleUntil gives up first.
        return Host.idleUntil(() -> label.equals(text(row, R.id.tvRightTitle)));
    }
}
