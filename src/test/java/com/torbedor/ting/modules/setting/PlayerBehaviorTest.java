/*
 * Checks how the player and the download service act on the settings stored by PlayerBehavior.
 * Before each test the device is brought up and a settings centre is created. AppRun.network then
 * switches the connection between Wi-Fi and mobile data in each test. The chapter helper stores
 * two quality versions of one chapter, so the test can see which one MediaService picks. Download
 * tasks are counted through an AtomicInteger, so each test can tell whether a task ran or is
 * waiting on the confirm dialog.
 */
package com.torbedor.ting.modules.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.net.ConnectivityManager;

import com.torbedor.ting.Host;
import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.TingFilesToolkit;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.Chapter;
import com.torbedor.ting.modules.AppRun;
import com.torbedor.ting.modules.ChapterDataService;
import com.torbedor.ting.modules.DownloadChapterService;
import com.torbedor.ting.modules.MediaService;
import com.torbedor.ting.modules.media.MediaBackgroundDirector;
import com.torbedor.tingreader.R;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The rules the player and downloads take from the settings PlayerBehavior keeps. */
@RunWith(RobolectricTestRunner.class)
public class PlayerBehaviorTest {

    @Before
    public void startProgram() {
        Host.device();
        // The settings screen is set up before each test, as on the device, before the services
        // below are used.
        Robolectric.buildActivity(SettingCenterActivity.class).setup();
    }

    @Test
    public void playQualityFollowsTheNetwork() {
        Book book = new Book();
        book.setBookId("quality-rule");
        book.setFrom(1);
        // Same book id and chapter index 1, different quality and URL: two versions of one chapter
        // for getTheChapter to pick from.
        Chapter standard = chapter(0);
        Chapter high = chapter(1);
        MediaService media = MediaService.getInstance();

        AppRun.network(ConnectivityManager.TYPE_WIFI);
        assertEquals(1, media.getTheChapter(book, standard).getQuality());
        PlayerBehavior.setWifiPlayQuality(0);
        assertEquals(0, media.getTheChapter(book, high).getQuality());

        AppRun.network(ConnectivityManager.TYPE_MOBILE);
        // Mobile data starts at quality 0, whichever version is asked for.
        assertEquals(0, media.getTheChapter(book, high).getQuality());
        PlayerBehavior.setUnWifiPlayQuality(1);
        assertEquals(1, media.getTheChapter(book, standard).getQuality());
    }

    @Test
    public void trafficProtectionAsksBeforeDownloadingOnMobileData() {
        // Counts task runs. Using an AtomicInteger keeps the count sound when the task runs off
        // the test thread.
        AtomicInteger started = new AtomicInteger();
        Runnable download = started::incrementAndGet;
        DownloadChapterService downloads = DownloadChapterService.getInstance();

        AppRun.network(ConnectivityManager.TYPE_MOBILE);
        // With protection on by default and on mobile data, a dialog asks first. The task does not
        // run until OK is pressed.
        downloads.startDownloadTaskWithTrafficProtectionAsync(download);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(Host.idleUntil(ask::isShowing));
        assertEquals(0, started.get());
        ask.findViewById(R.id.btnOk).performClick();
        assertTrue(Host.idleUntil(() -> started.get() == 1));

        // With protection off, the task runs at once on mobile data.
        PlayerBehavior.setIsTrafficProtectionEnable(false);
        downloads.startDownloadTaskWithTrafficProtectionAsync(download);
        assertTrue(Host.idleUntil(() -> started.get() == 2));
        PlayerBehavior.setIsTrafficProtectionEnable(true);
        AppRun.network(ConnectivityManager.TYPE_WIFI);
        downloads.startDownloadTaskWithTrafficProtectionAsync(download);
        assertTrue(Host.idleUntil(() -> started.get() == 3));
        // On Wi-Fi no new dialog was shown, so the latest dialog is still the first one.
        assertEquals(ask, ShadowDialog.getLatestDialog());
    }

    @Test
    public void autoExitEndsTheAppOnlyWhenSetAfterTheScheduledChapters() {
        // With one chapter scheduled and auto-return off, the end of media does not end the app,
        // but it does clear the schedule flag. The flag is therefore set again before the second
        // call, which ends the app now that auto-return is on.
        MediaBackgroundDirector director = MediaBackgroundDirector.getInstance();
        PlayerBehavior.setAutoStopChaptersNum(1);
        PlayerBehavior.setEnableAutoStopChaptersNum(true);
        assertFalse(Host.exits(() -> director.onMediaEnd(AppModule.getPlayController(), null)));
        assertFalse(PlayerBehavior.hasEnableAutoStopChaptersNum());

        PlayerBehavior.setIsAutoReturn(true);
        PlayerBehavior.setEnableAutoStopChaptersNum(true);
        assertTrue(Host.exits(() -> director.onMediaEnd(AppModule.getPlayController(), null)));
    }

    @Test
    public void downloadDirMustBeWritable() throws Exception {
        // With no folder chosen, the download folder lies under the card path.
        String card = TingFilesToolkit.getSdcardPath(RuntimeEnvironment.getApplication());
        String fallback = PlayerBehavior.getDownloadDir();
        assertTrue(fallback.startsWith(card + "/"));

        File chosen = new File(card, "chosen");
        // A folder that can be made is kept as given.
        PlayerBehavior.setDownloadDir(chosen.getPath());
        assertEquals(chosen.getPath(), PlayerBehavior.getDownloadDir());
        // the chosen folder is gone and a file stands in its place: back to the default folder
        assertTrue(chosen.delete() && chosen.createNewFile());
        assertEquals(fallback, PlayerBehavior.getDownloadDir());
        // a folder that cannot be made is not kept
        PlayerBehavior.setDownloadDir(new File(chosen, "sub").getPath());
        assertNotEquals(new File(chosen, "sub").getPath(), PlayerBehavior.getDownloadDir());
    }

    /**
     * Stores a chapter of the given quality under the test book, at index 1 with a URL that
     * differs per quality.
     */
    private static Chapter chapter(int quality) {
        Chapter c = new Chapter();
        c.setBookId("quality-rule");
        c.setChapterIndex(1);
        c.setQuality(quality);
        c.setChapterTitle("one");
        c.setUrl("http://audio.example/q" + quality);
        ChapterDataService.getInstance().insertOrUpdate(c);
        return c;
    }
}
