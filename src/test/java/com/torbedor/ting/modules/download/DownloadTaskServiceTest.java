/*
 * Checks the concurrency cap of the download task queue. Five chapters are queued through a batch
 * download while HeldTransfers holds every transfer at its start, so the count of started
 * transfers shows how many run at once. Releasing the hold lets the queue drain until each chapter
 * is finished.
 */
package com.torbedor.ting.modules.download;

import static com.torbedor.ting.modules.AppRun.*;
import static org.junit.Assert.*;

import com.torbedor.ting.modules.ChapterDataService;
import com.torbedor.ting.modules.playlist.PlayListFrameService;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "process.downloadtasks")
public class DownloadTaskServiceTest {
    @Before
    public void up() {
        StubServers.start();
        startMain();
    }

    @After
    public void down() {
        StubServers.stop();
    }

    /** A batch of five runs at most three transfers at once; the others wait and start as slots free up. */
    @Test
    public void atMostThreeAtOnce() throws Exception {
        HeldTransfers held = new HeldTransfers();
        PlayListFrameService.getInstance().batchDownload("900012", 0, 4, 0);
        waitFor("three transfers", () -> held.started.get() == 3);
        // Looper idling plus a short real sleep give a fourth transfer time to start if the cap
        // did not hold; the count must still be 3.
        idle(2000);
        Thread.sleep(300);
        assertEquals(3, held.started.get());
        // All five tasks stay listed in the queue: the three held ones and the two waiting.
        assertEquals(5, DownloadTaskService.getInstance().quaryFromDownloadQueue().size());

        held.release();
        waitFor("all five on disk", () -> ChapterDataService.getInstance().queryFromDatabaseWithoutUnDownload("900012").stream()
                .filter(c -> c.getDownloadStatus() == 1 && new File(c.getPath()).isFile()).count() == 5);
        // Five starts in total means each chapter started exactly once.
        assertEquals(5, held.started.get());
    }
}
