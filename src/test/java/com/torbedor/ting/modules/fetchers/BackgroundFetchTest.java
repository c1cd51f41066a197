/*
 * Runs the program's start-up and background fetchers against the stub servers, which every test
 * starts and stops. The cron test puts a book on the shelf, fakes a Wi-Fi connection so start-up
 * starts CrontabService, builds that service and drives one tick from its alarm's saved intent. It
 * then checks the updated chapter count, the shelf broadcast, the notices and the log upload. The
 * other tests cover the files the start caches and the offline fallback, the update check from
 * About, and an offered update whose download finishes but is not installed.
 */
package com.torbedor.ting.modules.fetchers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.widget.TextView;

import com.torbedor.ting.ScreenDriver;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.io.FileUtils;
import com.torbedor.ting.modules.BookDataService;
import com.torbedor.ting.modules.AppRun;
import com.torbedor.ting.modules.activity.SplashActivity;
import com.torbedor.ting.modules.config.PATH;
import com.torbedor.ting.modules.notice.NoticeView;
import com.torbedor.ting.modules.splash.SplashObject;
import com.torbedor.tingreader.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServers;

/** Background fetching against the catalogue stand-in: the cron tick, and what the start fetches. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundFetchTest {

    @Before
    public void startServers() {
        StubServers.start();
    }

    @After
    public void stopServers() {
        StubServers.stop();
    }

    @Test
    public void cronTickUpdatesBooksAndPostsNotice() throws Exception {
        // An online book on the shelf whose chapters the server has more of.
        Book book = new Book();
        book.setBookId("900021");
        book.setTitle("星河旅人");
        book.setFrom(1);
        BookDataService.getInstance().batchInsertOrUpdate(Collections.singletonList(book));

        Context app = RuntimeEnvironment.getApplication();
        // Per the assertion below, start-up starts the cron service only when an active connected
        // network is reported.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, State.CONNECTED));
        ScreenDriver.launch();
        Intent cron = null;
        // Drains every started-service intent and keeps the last one aimed at CrontabService.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (CrontabService.class.getName().equals(i.getComponent().getClassName())) {
                cron = i;
            }
        }
        assertNotNull("started by the start-up when online", cron);
        // Creating the service is what schedules its repeating alarm, read next.
        Robolectric.buildService(CrontabService.class, cron).create();

        // Its repeating alarm ticks it every 30 minutes.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        // 1800 × 1000 ms = 1,800,000 ms, the 30 minutes between ticks.
        assertEquals(1800 * 1000L, alarm.getIntervalMs());
        Intent tick = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(CrontabService.class.getName(), tick.getComponent().getClassName());
        // One tick is run by delivering the alarm's own intent as a start command.
        Robolectric.buildService(CrontabService.class, tick).create().startCommand(0, 1);

        // The server has more chapters of this book, so the tick raises its max chapter count to
        // 4.
        AppRun.waitFor("the condition", () -> BookDataService.getInstance().queryFromDatabase("900021").getMaxChapterCount() == 4);
        AppRun.waitFor("the condition", () -> {
            for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                if ("com.torbedor.tingreader.cdsa.notify_shelf_update".equals(sent.getAction())) {
                    return true;
                }
            }
            return false;
        });

        // The live notice: a notification that opens the program at the notice.
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A later notice of the same type gets its own, opening at its own text.
        AppRun.waitFor("the condition", () -> shadowOf(nm).getNotification(200) != null
                && shadowOf(nm).getNotification(300) != null);
        // Each notification's content intent keeps its own notice title, so the later notice did
        // not replace the earlier one.
        assertEquals("限时免费", shadowOf(shadowOf(nm).getNotification(300).contentIntent).getSavedIntent()
                .getStringExtra("notice_title"));
        Notification notice = shadowOf(nm).getNotification(200);
        Intent open = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("新书上架", open.getStringExtra("notice_title"));
        // Tapping it shows the notice.
        AppRun.open(open);
        // Opening the saved intent runs the start again, and the next screen must show the notice
        // dialog with the notice text.
        ScreenDriver.openNext();
        AppRun.waitFor("the condition", () -> ShadowDialog.getLatestDialog() instanceof NoticeView);
        assertEquals("《星河旅人》已上架，首集免费。", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.tvMessageBoxContent)).getText().toString());

        // On Wi-Fi the behaviour log goes to the intake.
        AppRun.waitFor("the condition", () -> !StubServers.logUploads().isEmpty());
    }

    @Test
    public void startFetchesSplashWordsAndTabs() throws Exception {
        Activity main = ScreenDriver.launch();
        File tabsCache = new File(PATH.getWebHomeTabsPath());
        // Both the tab label and the cache file are required, so the fetched tabs were shown and
        // also written to disk.
        AppRun.waitFor("the condition", () -> AppRun.shows(main.findViewById(R.id.tabHeader), "新书") && tabsCache.exists());
        AppRun.waitFor("the condition", () -> new File(PATH.getAutoCompleteThesaurus()).exists()
                && new File(PATH.PATH_BASE_APP + "/splash/splash_data").exists());
        // The fetched thesaurus is stored as UTF-8 text with one entry per line.
        assertTrue(new String(FileUtils.read(PATH.getAutoCompleteThesaurus()), "utf-8").contains("星河旅人\n"));
        SplashObject splash = SplashFetcher.getInstance().getSplashObject();
        assertEquals("900011", splash.link_value);
        // The splash image named by the fetched splash data is saved and not empty.
        assertTrue(new File(SplashFetcher.getInstance().getPath(splash)).length() > 0);

        // Offline, the next start shows the cached tabs.
        StubServers.stop();
        // With the servers stopped, only the cache can supply the fetched tab label.
        Activity again = ScreenDriver.launch();
        AppRun.waitFor("the condition", () -> AppRun.shows(again.findViewById(R.id.tabHeader), "新书"));

        // A cache older than 12 hours is not used; offline the built-in tabs show.
        tabsCache.setLastModified(System.currentTimeMillis() - 13 * 3600 * 1000L);
        // The cache was back-dated by 13 × 3600 × 1000 ms = 46,800,000 ms, an hour past the
        // 12-hour limit, so this start cannot use it.
        Activity third = ScreenDriver.launch();
        AppRun.waitFor("the condition", () -> AppRun.shows(third.findViewById(R.id.tabHeader), "专题"));
        assertFalse(AppRun.shows(third.findViewById(R.id.tabHeader), "新书"));
    }

    @Test
    public void aboutChecksForUpdate() throws Exception {
        Activity main = ScreenDriver.launch();
        main.findViewById(R.id.btnSetting).performClick();
        Activity settings = ScreenDriver.openNext();
        settings.findViewById(R.id.setAbout).findViewById(R.id.layoutRoot).performClick();
        Activity about = ScreenDriver.openNext();
        // No update is offered in this test, so the check is expected to end in the toast read
        // from tvToast.
        about.findViewById(R.id.areaCheckUpgrade).performClick();
        AppRun.waitFor("the condition", () -> ShadowToast.getLatestToast() != null && "已是最新版本".equals(
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvToast)).getText().toString()));
    }

    /**
     * An offered update: the start's check shows its dialog; "update now" downloads the APK with a progress
     * notification; an APK of this package that is not signed like the installed app is not installed.
     */
    @Test
    public void offeredUpdateDownloadsButAnUnsignedApkIsNotInstalled() throws Exception {
        // The stub serves these exact bytes as the APK body.
        byte[] apk = Files.readAllBytes(Paths.get("target", "aapt", "resources.ap_")); // this package, unsigned
        // The stub's body supplier blocks on this latch, so the download stays at 0 until the test
        // has inspected the progress notification.
        CountDownLatch served = new CountDownLatch(1);
        StubServers.offerUpdate("发现新版本3.3.0", "修复了若干问题", () -> {
            try {
                served.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return apk;
        });
        AppRun.startMain();
        AppRun.waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && "发现新版本3.3.0".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessageBoxTitle)).getText().toString()));
        assertEquals("立即更新", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.btnOk)).getText().toString());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        AppRun.confirm("修复了若干问题");
        // Progress is kept as a percentage: max 100, still 0 while the body is held back.
        Notification progress = shadowOf(nm).getNotification(4);
        assertEquals(100, progress.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertEquals(0, progress.extras.getInt(Notification.EXTRA_PROGRESS));
        // Lets the stub send the bytes.
        served.countDown();

        // The local APK path is derived from its download URL.
        File file = new File(PATH.getApkFilePath("http://app.example/apk/update.apk"));
        AppRun.waitFor("the download to end", () -> !CheckAppUpgradeFetcher.mIsDownloading);
        // The download itself succeeds byte for byte; only the install step refuses the file.
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        AppRun.waitFor("the refusal", () -> "下载失败，请稍后重试".equals(AppRun.toast()));
        // The progress notification is removed once the download ends.
        assertNull(shadowOf(nm).getNotification(4));
        // Drains every started activity; none may carry the APK MIME type, so no installer was
        // launched.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertNotEquals("application/vnd.android.package-archive", i.getType());
        }
    }
}
