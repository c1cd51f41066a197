/*
 * Tests how the app reacts to changes in the network connection, with the stub servers and the
 * main screen started before each test. Each change goes through networkChanged, which sets the
 * connection type and then sends the connectivity broadcast. The tests cover online playback
 * pausing on mobile data and resuming on Wi-Fi, and a failed download that is retried on Wi-Fi
 * only when the setting allows it. Each test has its own instrumented package in Config, so
 * singleton state does not carry over from one test to the next.
 */
package com.torbedor.ting.modules.receiver;

import static com.torbedor.ting.modules.AppRun.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.Chapter;
import com.torbedor.ting.modules.BookDataService;
import com.torbedor.ting.modules.ChapterDataService;
import com.torbedor.ting.modules.DownloadChapterService;
import com.torbedor.ting.modules.download.DownloadTaskService;
import com.torbedor.ting.modules.setting.PlayerBehavior;
import com.torbedor.tingreader.R;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServers;

/** Each test gets its own sandbox (a distinct instrumentation config), as a fresh process would: the program's singletons keep state. */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityChangeReceiverTest {
    private Activity main;

    @Before
    public void up() {
        StubServers.start();
        main = startMain();
    }

    @After
    public void down() {
        StubServers.stop();
    }

    /**
     * Sets the connection type with network(type), sends the broadcast the receiver listens for,
     * then idles the main looper so the receiver's reaction has run before the method returns.
     */
    private void networkChanged(int type) {
        network(type);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(0);
    }

    /** On mobile data, with traffic protection on (the default), online playback pauses and the user is asked. */
    @Test
    @Config(instrumentedPackages = "process.connectivity1")
    public void mobileDataPausesOnlinePlayback() {
        tap(main.getWindow().getDecorView(), "海边的灯塔");
        waitFor("online playback", () -> AppModule.getPlayController().isPlaying());
        networkChanged(ConnectivityManager.TYPE_MOBILE);
        waitFor("paused", () -> !AppModule.getPlayController().isPlaying());
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("已切换到非WIFI网络，是否要继续播放", ((TextView) d.findViewById(R.id.tvMessageBoxContent)).getText().toString());
    }

    /** Back on Wi-Fi, the traffic prompt goes away and the paused online playback goes on. */
    @Test
    @Config(instrumentedPackages = "process.connectivity3")
    public void wifiAgainResumesPlaybackAndHidesThePrompt() {
        tap(main.getWindow().getDecorView(), "海边的灯塔");
        waitFor("online playback", () -> AppModule.getPlayController().isPlaying());
        networkChanged(ConnectivityManager.TYPE_MOBILE);
        waitFor("paused", () -> !AppModule.getPlayController().isPlaying());
        Dialog d = ShadowDialog.getLatestDialog();
        // The dialog fetched on mobile data must be hidden by the switch back to Wi-Fi.
        networkChanged(ConnectivityManager.TYPE_WIFI);
        waitFor("playing again", () -> AppModule.getPlayController().isPlaying());
        assertFalse(d.isShowing());
    }

    /** A failed download (chapter not bought: the server refuses) is started again when Wi-Fi comes back, if the setting says so. */
    @Test
    @Config(instrumentedPackages = "process.connectivity2")
    public void failedDownloadRestartsOnWifi() {
        Book book = BookDataService.getInstance().queryFromDatabase("900002");
        // Loads the book's chapter list so the chapter below can be queried.
        ChapterDataService.getInstance().checkAndUpdate(book, false);
        // Chapter index 3 is the fourth chapter, whose audio is 4.mp3.
        Chapter chapter = ChapterDataService.getInstance().queryFromDatabase(book, 3, 0);
        chapter.setUrl("http://audio.example/audio/900002/4.mp3");
        DownloadChapterService.getInstance().startDownloadTask(book, chapter);
        // The server refuses the unbought chapter, so exactly one task ends up on the fail list.
        waitFor("the download to fail", () -> DownloadTaskService.getInstance().queryFromFailTasks().size() == 1);

        // The chapter is marked as paid so a retry can succeed.
        StubServers.setPaid("900002", 3);
        networkChanged(ConnectivityManager.TYPE_WIFI);
        // Wi-Fi alone, with the auto-download setting still off, leaves the task failed even after
        // a second of idling.
        idle(1000);
        assertEquals(1, DownloadTaskService.getInstance().queryFromFailTasks().size());

        // With the setting on, the same Wi-Fi broadcast restarts the download.
        PlayerBehavior.setIsWifiAutoDownload(true);
        networkChanged(ConnectivityManager.TYPE_WIFI);
        waitFor("downloaded", () -> ChapterDataService.getInstance().queryFromDatabase(book, 3, 0).getDownloadStatus() == 1);
        assertTrue(new File(chapter.getPath()).isFile());
        // The finished task is no longer on the fail list.
        assertEquals(0, DownloadTaskService.getInstance().queryFromFailTasks().size());
    }
}
