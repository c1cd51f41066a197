/*
 * Tests the behavior log. Events are appended as JSON lines to files under BConfig's log path, and
 * BehaviorManager zips those files and posts them to the log server that StubServers runs. The
 * servers start once for the class. Each test sets the active network type through network(),
 * because uploads depend on it, and reads uploads back through StubServers.logUploads(). Counts
 * are taken before each action so that uploads from earlier tests are ignored. unzip joins all
 * entries of an uploaded archive into one string for content checks.
 */
package com.torbedor.iReader.Platform.Collection.behavior;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.torbedor.ting.Host;
import com.torbedor.ting.base.ProgramStart;
import com.torbedor.ting.modules.fetchers.CrontabService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Map;
import java.util.zip.ZipInputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class BehaviorManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void startServers() {
        StubServers.start();
    }

    @AfterClass
    public static void stopServers() {
        StubServers.stop();
    }

    /** Job: start-up logs "open"; the cron service started with it zips and uploads the log on Wi-Fi. */
    @Test
    public void startupLogIsZippedAndUploadedByTheCronService() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        // Runs the start-up sequence, which logs the "open" event and starts the app's services.
        ProgramStart.launch(() -> true);
        // The file path comes from the configured log directory, the device property and the
        // current session id, so it names this session's log file.
        File log = new File(BehaviorUtil.getLogPath(BConfig.mBehaviorLogPath, BConfig.mDeviceUniqueProperty,
                BehaviorManager.getInstance().getSessionId()));
        assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("\"a\":\"open\""));
        // Start-up may launch several services; this skips intents until the CrontabService one is
        // found, or until none are left and cron is null.
        Intent cron = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (cron != null && !CrontabService.class.getName().equals(cron.getComponent().getClassName())) {
            cron = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertTrue("start-up starts the cron service", cron != null);
        // Remembers how many uploads already exist, so the checks below look only at the one this
        // run adds.
        int before = StubServers.logUploads().size();

        // Robolectric does not run started services by itself. Building the service from the
        // captured intent and delivering a start command is what triggers the upload.
        Robolectric.buildService(CrontabService.class, cron).create().startCommand(0, 1);
        assertTrue(Host.idleUntil(() -> StubServers.logUploads().size() > before));
        Map.Entry<String, byte[]> upload = StubServers.logUploads().get(before);
        assertEquals("android.treader.user.behavior", upload.getKey());
        assertTrue(unzip(upload.getValue()).contains("\"a\":\"open\""));
        // After a successful upload the local log file is deleted.
        assertFalse("uploaded logs are removed", log.exists());
    }

    /** Rules: nothing is logged before BConfig.init; a log over 5 KB rolls over; no upload off Wi-Fi. */
    @Test
    public void logRollsOverAndWaitsForWifi() throws Exception {
        // With a null log path there is nowhere to write, so the "lost" event must not appear in
        // any file later.
        BConfig.init("dev", null, "816233");
        BEvent.event("lost");
        String root = tmp.getRoot().getPath() + "/";
        // Re-initialises with the temporary folder as the log root, so every file written from
        // here on can be listed.
        BConfig.init("dev", root, "816233");
        // A 60-character run of 'x', made by replacing the NUL chars of a zero-filled array.
        String pad = new String(new char[60]).replace('\0', 'x');
        for (int i = 0; i < 60; i++) { // 60 lines of 110 to 140 bytes: one roll-over
            BEvent.event("play", "book-" + i + pad);
        }
        File[] files = tmp.getRoot().listFiles();
        // Worked sizes: 60 lines of at least 110 bytes come to 6600 bytes or more, above 5 KB
        // (5120). At most 140 bytes each gives 8400, under 10240. So exactly one roll-over happens
        // and two files exist.
        assertEquals(2, files.length);
        // listFiles has no fixed order, so both files are joined before searching.
        String all = new String(Files.readAllBytes(files[0].toPath())) + new String(Files.readAllBytes(files[1].toPath()));
        assertFalse(all.contains("lost"));
        // Finding book-0 and book-59 shows that both the first and the last event survived the
        // roll-over.
        assertTrue(all.contains("book-0x") && all.contains("book-59x"));

        // Mobile data, not Wi-Fi: tryUpload must leave everything in place.
        network(ConnectivityManager.TYPE_MOBILE);
        int before = StubServers.logUploads().size();
        BehaviorManager.getInstance().tryUpload("http://log.example/log-agent/log", 12288L, 0, 0);
        // No upload was made and no file was deleted.
        assertEquals(before, StubServers.logUploads().size());
        assertEquals(2, tmp.getRoot().listFiles().length);
    }

    /** Reserve days count calendar days: a log from the last day of last month, kept 40 days, is still uploaded. */
    @Test
    public void logWithinItsReserveDaysIsUploadedAfterAMonthEnd() throws Exception {
        String root = tmp.getRoot().getPath() + "/";
        BConfig.init("dev", root, "816233");
        // A log file with the device prefix, written directly instead of through BEvent.
        File old = new File(root, "dev_lastmonth");
        Files.write(old.toPath(), "{\"a\":\"lastmonth\"}\n".getBytes(StandardCharsets.UTF_8));
        // Setting day 1 and stepping back one day gives the last day of the previous month; noon
        // keeps the time away from midnight edges. Worked ages: on the 1st of a month the file is
        // about 1 day old, and on a 31st it is about 31 days old. Both are inside 40 reserve days.
        Calendar monthEnd = Calendar.getInstance();
        monthEnd.set(Calendar.DAY_OF_MONTH, 1);
        monthEnd.add(Calendar.DAY_OF_MONTH, -1);
        monthEnd.set(Calendar.HOUR_OF_DAY, 12);
        // The file's age is set through its modification time.
        old.setLastModified(monthEnd.getTimeInMillis());

        network(ConnectivityManager.TYPE_WIFI);
        int before = StubServers.logUploads().size();
        // Here the third argument is 40, the reserve days of the class comment, so the month-old
        // file stays eligible and is uploaded.
        BehaviorManager.getInstance().tryUpload("http://log.example/log-agent/log", 12288L, 40, 0);
        assertTrue(Host.idleUntil(() -> StubServers.logUploads().size() > before));
        assertTrue(unzip(StubServers.logUploads().get(before).getValue()).contains("lastmonth"));
    }

    /**
     * Reports a connected active network of the given type through the ConnectivityManager shadow.
     */
    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Reads every entry of the archive in order and concatenates their UTF-8 text; an archive with
     * no entries gives an empty string.
     */
    private static String unzip(byte[] zip) throws Exception {
        StringBuilder text = new StringBuilder();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            while (in.getNextEntry() != null) {
                text.append(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        return text.toString();
    }
}
