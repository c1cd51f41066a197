/*
 * UI tests for the download manager screen and its chapter list, run against the stub servers with
 * the main activity started before each test. Downloads begin either from the playlist's batch
 * dialog or directly through PlayListFrameService.batchDownload. A chapter counts as finished when
 * its database row has status 1 and its file exists. Deletions are checked against chapter lists
 * captured beforehand, because the rows are gone once deletion finishes. One test uses
 * HeldTransfers to keep transfers from finishing while the manager's pause-all and start-all menu
 * items act on them.
 */
package com.torbedor.ting.modules.download;

import static com.torbedor.ting.modules.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.data.model.Chapter;
import com.torbedor.ting.modules.MediaService;
import com.torbedor.ting.modules.ChapterDataService;
import com.torbedor.ting.modules.playlist.PlayListFrameActivity;
import com.torbedor.ting.modules.playlist.PlayListFrameService;

import com.torbedor.tingreader.R;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "process.downloadmgr")
public class DownloadFrameActivityTest {
    /**
     * Kept for each test as the context of the intents that open the other screens.
     */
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
     * The playlist's batch download dialog (the end is capped at the chapter count) downloads the chosen chapters in
     * full; the download manager lists the book with its count; deleting it (confirmed) removes the files and the entry.
     */
    @Test
    public void batchDownloadThenDeleteInManager() {
        Intent intent = new Intent(main, PlayListFrameActivity.class);
        intent.putExtra("book_id", "900001");
        Activity list = open(intent);
        // Three shown title rows mean the playlist has loaded every chapter of this book.
        waitFor("chapter list", () -> all(list.getWindow().getDecorView(), View.class, v -> v.getId() == R.id.tvTitle && v.isShown()).size() == 3);
        list.findViewById(R.id.btnDownload).performClick();
        Dialog batch = ShadowDialog.getLatestDialog();
        ((EditText) batch.findViewById(R.id.txtBegin)).setText("1");
        EditText end = batch.findViewById(R.id.txtEnd);
        // Typing 9 into the end field is meant to be capped at the book's chapter count.
        end.setText("9");
        // The field reads back 3, the number of chapters of this book.
        assertEquals("3", end.getText().toString());
        batch.findViewById(R.id.btnDownloadOk).performClick();
        waitFor("3 downloaded", () -> ChapterDataService.getInstance().queryFromDatabaseWithoutUnDownload("900001").stream()
                .filter(c -> c.getDownloadStatus() == 1 && new File(c.getPath()).isFile()).count() == 3);
        // Captured before deletion so the file paths stay known once the rows are removed.
        List<Chapter> done = ChapterDataService.getInstance().queryFromDatabaseWithoutUnDownload("900001");

        Activity mgr = open(new Intent(main, DownloadFrameActivity.class));
        View root = mgr.getWindow().getDecorView();
        // The count text is read from the same row as the book title, reached through the title
        // view's parent.
        TextView count = (TextView) ((View) text(root, "山间小记").getParent()).findViewById(R.id.tvDownloadStatusContent);
        assertEquals("3集已下载/共3集", count.getText().toString());
        tap(root, "删除");
        confirm("山间小记");
        waitFor("files deleted", () -> done.stream().noneMatch(c -> new File(c.getPath()).exists()));
        // The entry counts as gone once no shown TextView carries the title.
        waitFor("entry gone", () -> all(root, TextView.class, v -> "山间小记".contentEquals(v.getText()) && v.isShown()).isEmpty());
        assertTrue(ChapterDataService.getInstance().queryFromDatabaseWithoutUnDownload("900001").isEmpty());
    }

    /** From the manager's menu, "pause all" stops the running and waiting transfers; "start all" runs them again to the end. */
    @Test
    public void pauseAllAndStartAll() {
        HeldTransfers held = new HeldTransfers();
        // Indices 0 to 4 queue five chapters of this book.
        PlayListFrameService.getInstance().batchDownload("900012", 0, 4, 0);
        // HeldTransfers blocks each transfer inside onStart, so exactly three are running and held
        // here while the other two wait.
        waitFor("three transfers", () -> held.started.get() == 3);
        Activity mgr = open(new Intent(main, DownloadFrameActivity.class));

        mgr.findViewById(R.id.btnMore).performClick();
        // The menu opens as a popup window, so its item is looked up in the latest popup's content
        // view.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.downloadStopAllDownloadTask).performClick();
        waitFor("all paused", () -> DownloadTaskService.getInstance().getDownloadTaskCount() == 0);
        // The held threads are released only after the task count reaches 0. The idle second gives
        // them time to run, and no chapter may then reach status 1, so a paused transfer does not
        // finish on its own.
        held.release();
        idle(1000);
        assertTrue(ChapterDataService.getInstance().queryFromDatabaseWithoutUnDownload("900012").stream().noneMatch(c -> c.getDownloadStatus() == 1));

        mgr.findViewById(R.id.btnMore).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.downloadStartAllDownloadTask).performClick();
        // Start all must bring all five chapters to status 1 with a file, including the two that
        // had only been waiting when the pause came.
        waitFor("all five on disk", () -> ChapterDataService.getInstance().queryFromDatabaseWithoutUnDownload("900012").stream()
                .filter(c -> c.getDownloadStatus() == 1 && new File(c.getPath()).isFile()).count() == 5);
    }

    /** A downloaded book's chapter list: a chapter plays from its file on disk; one chapter is deleted (confirmed). */
    @Test
    public void chapterListPlayFromDiskAndDeleteOne() {
        // Indices 0 to 2 download three chapters.
        PlayListFrameService.getInstance().batchDownload("900003", 0, 2, 0);
        waitFor("3 downloaded", () -> ChapterDataService.getInstance().queryFromDatabaseWithoutUnDownload("900003").stream()
                .filter(c -> c.getDownloadStatus() == 1 && new File(c.getPath()).isFile()).count() == 3);
        List<Chapter> done = ChapterDataService.getInstance().queryFromDatabaseWithoutUnDownload("900003");
        Activity mgr = open(new Intent(main, DownloadFrameActivity.class));
        tap(mgr.getWindow().getDecorView(), "城南旧事新编");
        // Tapping the book in the manager starts the chapter list, which is opened from that
        // started intent.
        Activity chapters = open(nextStarted());
        View root = chapters.getWindow().getDecorView();

        tap(root, "第2集 院里");
        // Chapter indexes start at 0, so index 1 is the second chapter, the one tapped.
        waitFor("chapter 2 playing", () -> AppModule.getPlayController().isPlaying() && MediaService.getInstance().getLastPlayChapter().getChapterIndex() == 1);
        // Not remote media, so playback comes from the downloaded file.
        assertFalse(AppModule.getPlayController().isPlayingRemoteMedia());

        // The loop walks up from the title text to the enclosing list row, so the delete button of
        // that row is the one clicked.
        View row = text(root, "第1集 井边");
        while (!(row instanceof DownloadListItemView)) row = (View) row.getParent();
        row.findViewById(R.id.btnDelete).performClick();
        confirm("第1集 井边");
        // The test relies on done listing chapters in order: index 0 is the deleted first chapter,
        // and index 1 must stay on disk.
        waitFor("chapter 1 deleted", () -> !new File(done.get(0).getPath()).exists());
        assertEquals(2, ChapterDataService.getInstance().queryFromDatabaseWithoutUnDownload("900003").size());
        assertTrue(new File(done.get(1).getPath()).isFile());
    }
}
