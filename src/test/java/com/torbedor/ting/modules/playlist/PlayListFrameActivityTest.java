/*
 * Tests the playlist screen of a shelf book against the stub servers. The first test waits for the
 * four catalogue chapters, plays the second one and checks that its row is marked. The second test
 * uses the batch download dialog twice, once at high quality and once switched to standard. Each
 * time it checks the stored chapter, the file name suffix and the parameters of the download
 * request.
 */
package com.torbedor.ting.modules.playlist;

import static com.torbedor.ting.modules.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.data.model.Chapter;
import com.torbedor.ting.modules.BookDataService;
import com.torbedor.ting.modules.ChapterDataService;
import com.torbedor.ting.modules.MediaService;
import com.torbedor.tingreader.R;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "process.playlist")
public class PlayListFrameActivityTest {
    @Before
    public void up() {
        StubServers.start();
    }

    @After
    public void down() {
        StubServers.stop();
    }

    /** A shelf book's playlist lists its chapters from the catalogue; tapping one plays it and marks its row. */
    @Test
    public void listAndPlayChapter() {
        Activity main = startMain();
        Intent intent = new Intent(main, PlayListFrameActivity.class);
        intent.putExtra("book_id", "900002");
        intent.putExtra("from", 1);
        View root = open(intent).getWindow().getDecorView();
        // Four shown titles mean the catalogue's four chapters are listed.
        waitFor("chapter list", () -> all(root, View.class, v -> v.getId() == R.id.tvTitle && v.isShown()).size() == 4);
        tap(root, "第2集 来客");
        waitFor("chapter 2 playing", () -> AppModule.getPlayController().isPlaying()
                && MediaService.getInstance().getLastPlayChapter().getChapterIndex() == 1
                && "900002".equals(MediaService.getInstance().getLastPlayBook().getBookId()));
        // The row is the parent of the title's text view, and the marker is looked up inside it.
        View row = (View) text(root, "第2集 来客").getParent();
        waitFor("the row marked as listening", () -> row.findViewById(R.id.ivListening1).isShown());
    }

    /**
     * A book with a high-quality edition: the batch download dialog's quality switch shows, on Wi-Fi set to high, and
     * the chapters come down at the quality chosen (high files "_h", switched to standard "_s").
     */
    @Test
    public void qualitySwitchChoosesWhatIsDownloaded() {
        Activity main = startMain();
        assertNotNull(BookDataService.getInstance().insert("900031")); // as the program stores a book it opens online
        Intent intent = new Intent(main, PlayListFrameActivity.class);
        intent.putExtra("book_id", "900031");
        intent.putExtra("from", 1);
        Activity list = open(intent);
        waitFor("chapter list", () -> !all(list.getWindow().getDecorView(), View.class, v -> v.getId() == R.id.tvTitle && v.isShown()).isEmpty());
        // Two passes: quality 1 keeps the dialog's default of high, and quality 0 taps the switch
        // over to standard first.
        for (int quality = 1; quality >= 0; quality--) {
            list.findViewById(R.id.btnDownload).performClick();
            Dialog batch = ShadowDialog.getLatestDialog();
            ImageView sw = batch.findViewById(R.id.btnSwitchingQuality);
            assertTrue(sw.isShown());
            assertEquals(R.drawable.switch_quality_h, shadowOf(sw.getDrawable()).getCreatedFromResId());
            if (quality == 0) {
                sw.performClick();
                assertEquals(R.drawable.switch_quality_l, shadowOf(sw.getDrawable()).getCreatedFromResId());
            }
            // The chapter number is 2 - quality: "1" on the high pass and "2" on the standard
            // pass. Begin and end are the same, so each pass orders one chapter.
            String n = String.valueOf(2 - quality);
            ((EditText) batch.findViewById(R.id.txtEnd)).setText(n);
            ((EditText) batch.findViewById(R.id.txtBegin)).setText(n);
            batch.findViewById(R.id.btnDownloadOk).performClick();
            // The zero-based index of that chapter: 0 for chapter 1 and 1 for chapter 2.
            int index = 1 - quality;
            // The loop variable changes between passes, so the lambda and the loop below read this
            // copy of it.
            int q = quality;
            // The wait holds until the chapter is marked downloaded (status 1) and its file
            // exists.
            waitFor("chapter " + n + " downloaded", () -> ChapterDataService.getInstance().queryFromDatabaseWithoutUnDownload("900031").stream()
                    .anyMatch(c -> c.getChapterIndex() == index && c.getDownloadStatus() == 1 && new File(c.getPath()).isFile()));
            for (Chapter c : ChapterDataService.getInstance().queryFromDatabaseWithoutUnDownload("900031")) {
                if (c.getChapterIndex() == index) {
                    assertEquals(q, c.getQuality());
                    // High quality gives a path ending in _h.mp3, standard one ending in _s.mp3.
                    assertTrue(c.getPath(), c.getPath().endsWith(q == 1 ? "_h.mp3" : "_s.mp3"));
                }
            }
            // The request names the chapter range and quality, for example scid=2&ecid=2&hq=0 on
            // the second pass.
            assertTrue(StubServers.requests().toString().contains("scid=" + n + "&ecid=" + n + "&hq=" + q));
        }
    }
}
