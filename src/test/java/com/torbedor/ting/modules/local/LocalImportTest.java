/*
 * Drives the local-audio import in Robolectric: audio files are created on the emulated external
 * storage, and the main screen's local button opens the folder scan. From there the first test
 * follows the found folder onto the shelf, into its file list, through playback and through
 * deletion. The second test inserts a folder straight through the media book loader and checks the
 * order of its chapters. The third calls the scanner directly to pin down which folders it keeps
 * and what a cancelled scan leaves. Every step reads its result back from the scanner, book and
 * chapter services, so each assertion depends on the steps before it.
 */
package com.torbedor.ting.modules.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.torbedor.ting.ScreenDriver;
import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.TingFileFilter;
import com.torbedor.ting.base.TingSetting;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.Chapter;
import com.torbedor.ting.modules.AppRun;
import com.torbedor.ting.modules.BookDataService;
import com.torbedor.ting.modules.ChapterDataService;
import com.torbedor.ting.modules.media.PlayTask;
import com.torbedor.ting.modules.media.local.LocalMediaBookLoader;
import com.torbedor.tingreader.R;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Local import: slide menu -> scanned folders -> shelf; a folder's files: play, delete one, delete all. */
@RunWith(RobolectricTestRunner.class)
public class LocalImportTest {

    /**
     * Creates the folder chain and a file of exactly size bytes through setLength, so size-based
     * filters see the wanted length without any content being written; an existing file of that
     * name is resized, not replaced.
     */
    private static File audio(File dir, String name, long size) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            raf.setLength(size);
        }
        return f;
    }

    @Test
    public void scanAddPlayAndDelete() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File album = new File(root, "Music/Album");
        // Each file is 200 KB, above the 100 KB bound checked in scannerFolderRules, so all three
        // count and the folder is found.
        audio(album, "01.mp3", 200 * 1024);
        audio(album, "02.mp3", 200 * 1024);
        audio(album, "03.m4a", 200 * 1024);

        Activity main = ScreenDriver.launch();
        main.findViewById(R.id.btnLocal).performClick();
        ScanFolderActivity scan = ScreenDriver.openNext();

        // The scan runs behind its progress dialog and fills the list.
        ListView list = scan.findViewById(R.id.listview);
        // Both conditions are polled, so the counts below are read only once the list is set and
        // the progress dialog has closed.
        AppRun.waitFor("the condition", () -> list.getAdapter() != null && !scan.mProgressDialog.isShowing());
        ListAdapter adapter = list.getAdapter();
        assertEquals(1, adapter.getCount());
        assertEquals(album.getAbsolutePath(), ((ScanFolderItemData) adapter.getItem(0)).getPath());
        // The scanned folders are also kept in the "scan_folder" setting as a comma-terminated
        // list; with one folder that is its path followed by a single comma.
        assertEquals(album.getAbsolutePath() + ",",
                new TingSetting(AppModule.getAppContext(), "scan_folder").getString("folder", ""));

        // "+" puts the folder on the shelf as a local book with one chapter per file.
        View row = adapter.getView(0, null, list);
        row.findViewById(R.id.addtoshelf).performClick();
        // Adding to the shelf runs asynchronously, hence the wait; the stored book is keyed by the
        // folder's absolute path and titled with the folder's name.
        AppRun.waitFor("the condition", () -> BookDataService.getInstance().exist(album.getAbsolutePath()));
        Book book = BookDataService.getInstance().queryFromDatabase(album.getAbsolutePath());
        assertEquals("Album", book.getTitle());
        assertEquals(0, book.getFrom());
        // A fresh row view is built because the one clicked above was created before the book
        // existed; its add button is expected to become disabled once the folder is on the shelf.
        AppRun.waitFor("the condition", () -> !adapter.getView(0, null, list).findViewById(R.id.addtoshelf).isEnabled());

        // The row opens the folder's files.
        row.findViewById(R.id.autoscan_list_item).performClick();
        ScanFileActivity files = ScreenDriver.openNext();
        ListView fileList = files.findViewById(R.id.listView);
        ScanFileAdapter fileAdapter = (ScanFileAdapter) fileList.getAdapter();
        // All three files are listed, the .m4a included, with 01.mp3 in first place.
        assertEquals(3, fileAdapter.getCount());
        assertEquals("01.mp3", ((ScanFileItemData) fileAdapter.getItem(0)).getName());

        // A tap plays the file.
        String second = new File(album, "02.mp3").getAbsolutePath();
        // The shadow media player needs info registered for a data source before it can be
        // prepared; here that is a 120000 ms duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(second), new ShadowMediaPlayer.MediaInfo(120000, 0));
        fileAdapter.getView(1, null, fileList).findViewById(R.id.autoscan_list_item).performClick();
        // The wait holds until the play task points at the tapped file and the controller reports
        // status 3.
        AppRun.waitFor("the condition", () -> {
            PlayTask task = AppModule.getPlayController().getPlayTask();
            return task != null && second.equals(task.getChapter().getPath())
                    && AppModule.getPlayController().getPlayerStatus() == 3;
        });
        // Playing one file left a chapter row in the database for each of the folder's three
        // files.
        assertEquals(3, ChapterDataService.getInstance().queryChaptersCount(album.getAbsolutePath()));

        // Delete one, after the confirmation.
        fileAdapter.getView(0, null, fileList).findViewById(R.id.btnDelete).performClick();
        // The first idle lets the confirmation dialog show so it can be fetched; the second lets
        // the deletion run before the checks.
        AppRun.idle(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        AppRun.idle(0);
        assertFalse(new File(album, "01.mp3").exists());
        // Both the file and its row are gone, so the adapter drops from 3 entries to 2.
        assertEquals(2, fileAdapter.getCount());

        // Long press starts the selection; select all and delete: the folder is empty, so it
        // leaves the scan result and the screen closes.
        fileAdapter.getView(0, null, fileList).findViewById(R.id.autoscan_list_item).performLongClick();
        // The edit panel is looked up by its id as spelled in the layout.
        assertEquals(View.VISIBLE, files.findViewById(R.id.editPanle).getVisibility());
        files.findViewById(R.id.btnSelectAll).performClick();
        files.findViewById(R.id.btnDeleteAll).performClick();
        AppRun.idle(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        // Deleting the last two files empties the folder, and the screen finishes on its own.
        AppRun.waitFor("the condition", files::isFinishing);
        assertEquals(0, album.list().length);
        // The emptied folder is also removed from the scanner's stored result.
        assertFalse(ScanExecutor.getInstance().getFolder().contains(album));
    }

    /** A folder holding the parts of two titles: its chapters go by title, then by part number. */
    @Test
    public void folderChaptersGoByTitleThenNumber() throws Exception {
        // Two titles, each in two numbered parts; the expected list groups each title's parts
        // together, numbered in order within each title.
        File dir = new File(Environment.getExternalStorageDirectory(), "Music/评书");
        for (String name : new String[] {"三国演义1.mp3", "三国演义2.mp3", "三侠五义1.mp3", "三侠五义2.mp3"}) {
            audio(dir, name, 200 * 1024);
        }
        ScreenDriver.launch();
        // The loader is called directly, with no scan screen, after the launch has brought the app
        // up.
        LocalMediaBookLoader.getInstance().insert(dir);
        List<String> titles = new ArrayList<String>();
        for (Chapter c : ChapterDataService.getInstance().queryFromDatabase(dir.getAbsolutePath())) {
            titles.add(c.getChapterTitle());
        }
        assertEquals(Arrays.asList("三国演义1.mp3", "三国演义2.mp3", "三侠五义1.mp3", "三侠五义2.mp3"), titles);
    }

    @Test
    public void scannerFolderRules() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File big = new File(root, "a/Big");
        File nested = new File(big, "Inner");
        // At 100 * 1024 + 1 = 102401 bytes this file is one byte over the bound, while Small's
        // file of exactly 102400 bytes is expected to be rejected, so the size test is strict.
        audio(big, "x.mp3", 100 * 1024 + 1);
        audio(nested, "y.abk", 300 * 1024);
        audio(new File(root, "a/.hidden"), "h.mp3", 300 * 1024);
        audio(new File(root, "a/.hidden/Sub"), "h.mp3", 300 * 1024);
        audio(new File(root, "a/Small"), "s.mp3", 100 * 1024);
        audio(new File(root, "a/Upper"), "u.MP3", 300 * 1024);
        audio(new File(root, "a/Text"), "t.txt", 300 * 1024);

        ScanExecutor scanner = ScanExecutor.getInstance();
        // The result is read right after the call, so the scan has finished by the time it
        // returns; the last argument is asked whether to go on, and here it always says yes.
        scanner.startScan(AppModule.getAppContext(), new TingFileFilter(), () -> true);
        List<File> found = new ArrayList<File>();
        for (File f : scanner.getFolder()) {
            // Only folders under root/a are kept, so other folders on the emulated storage do not
            // affect the count.
            if (f.getPath().startsWith(new File(root, "a").getPath())) {
                found.add(f);
            }
        }
        // Only folders directly holding an accepted file (> 100 KB, .mp3/.m4a/.abk in lower case),
        // hidden folders and everything under them skipped.
        assertEquals(2, found.size());
        assertTrue(found.contains(big));
        assertTrue(found.contains(nested));

        // Cancelling stops the walk at once.
        scanner.startScan(AppModule.getAppContext(), new TingFileFilter(), () -> false);
        // A scan that is told to stop leaves the folder list empty, so the earlier result is not
        // kept.
        assertTrue(scanner.getFolder().isEmpty());
    }
}
