/*
 * Builds the leftovers of an old install on disk and in the old shelf table: a media folder with a
 * book subfolder, a folder of local audio, a token file under external storage, a serialized
 * chapter meta file and two shelf rows. It then runs the migration with different last-run
 * versions stored in SPHelper and checks which books, chapters and files come out. The first test
 * runs the steps twice in one sandbox, so the second pass sees everything the first pass left. The
 * second test runs only EnvironmentInitializer.initialize.
 */
package com.torbedor.ting.modules.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.torbedor.ting.base.SPHelper;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.Chapter;
import com.torbedor.ting.base.startup.EnvironmentInitializer;
import com.torbedor.ting.modules.AppUpdate;
import com.torbedor.ting.modules.BookDataService;
import com.torbedor.ting.modules.ChapterDataService;
import com.torbedor.ting.modules.config.PATH;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The Config gives this class a sandbox of its own (a process with only this old data). The upgrade steps of the splash's start-up thread (EnvironmentInitializer's v1-to-v2 migration,
 * then AppUpdate.exec) on data an old version left behind, gated by the last run's version.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.torbedor.ting.modules.data.entity")
public class DataTransferV1To2Test {

    @Test
    public void oldShelfIsMovedAndIdsWidenedOnlyWhenTheLastVersionIsOld() throws Exception {
        // The parent of the external files dir, so the fake folders sit beside the app's own
        // files.
        File root = RuntimeEnvironment.getApplication().getExternalFilesDir(null).getParentFile();
        File media = new File(root, "old_media");
        File local = new File(root, "local_book");
        // A token in the old external location; the end of the test expects it moved under
        // PATH_BASE_APP.
        File token = new File(android.os.Environment.getExternalStorageDirectory(), ".SA_tingapp/token/t1");
        // The calls are chained with &&, so the first failed mkdirs skips the rest and fails the
        // assert.
        assertTrue(new File(media, "旧书甲").mkdirs() && local.mkdirs() && token.getParentFile().mkdirs());
        assertTrue(new File(media, "旧书甲/第一回.mp3").createNewFile());
        assertTrue(new File(local, "01.mp3").createNewFile() && new File(local, "02.mp3").createNewFile());
        assertTrue(token.createNewFile());
        // Written before the shelf rows so the migration can read this book's two chapters.
        writeChapterMeta("旧书甲");
        // Its last_played_time of 2000 is above the local row's 1000; the last-played-book check
        // below expects this book.
        ContentValues online = row("旧书甲", 1, 2000);
        online.put("book_id", "12345");
        // Index 1 is the second chapter, which the later asserts expect to carry the 4000 position
        // and to be the book's last played chapter.
        online.put("lastPlayIndex", 1);
        online.put("play_position", 4000);
        ContentValues offline = row("本地书", 0, 1000);
        // Kept with a trailing slash, while the migrated local book is queried by the path without
        // it.
        offline.put("local_path", local.getPath() + "/");
        offline.put("lastPlayIndex", -1);
        ShelfDataRepo.getInstance().getWritableDatabase().insert("db_local_shelfitems", null, online);
        ShelfDataRepo.getInstance().getWritableDatabase().insert("db_local_shelfitems", null, offline);
        // A book already in the current store with a five-digit id; it only shows whether ids get
        // widened.
        Book current = new Book();
        current.setBookId("55555");
        current.setFrom(1);
        current.setTitle("近期书");
        BookDataService.getInstance().batchInsertOrUpdate(Collections.singletonList(current));
        // Points the migration at the old media folder; the first chapter's expected path lies
        // under it.
        SPHelper.getInstance().setString("media_download_dir", media.getPath());

        // the last run was this version: nothing moves
        SPHelper.getInstance().setString("last_run_version", "816233");
        // Both start-up steps run in the same order as in the splash's start-up thread.
        EnvironmentInitializer.initialize(RuntimeEnvironment.getApplication());
        AppUpdate.exec();
        // Nothing changed: the current book keeps its id, the old shelf row did not become a book,
        // and the token stays put.
        assertTrue(BookDataService.getInstance().exist("55555"));
        assertFalse(BookDataService.getInstance().exist("12345"));
        assertTrue(token.exists());

        // the last run was 8021: the old shelf is moved, then short online ids get 8 digits
        SPHelper.getInstance().setString("last_run_version", "8021");
        EnvironmentInitializer.initialize(RuntimeEnvironment.getApplication());
        AppUpdate.exec();
        // Widening adds "300" in front of a five-digit id to make eight digits: "55555" becomes
        // "30055555" and "12345" becomes "30012345".
        assertFalse(BookDataService.getInstance().exist("55555"));
        assertTrue(BookDataService.getInstance().exist("30055555"));
        assertFalse(BookDataService.getInstance().exist("12345"));
        Book book = BookDataService.getInstance().queryFromDatabase("30012345");
        assertEquals("旧书甲", book.getTitle());
        assertEquals(1, book.getFrom());
        // Taken from the row's known_chapter_items of 2.
        assertEquals(2, book.getMaxChapterCount());
        assertEquals(2, book.getDownloadStatus());
        List<Chapter> chapters = ChapterDataService.getInstance().queryFromDatabase("30012345");
        assertEquals(2, chapters.size());
        Chapter first = ChapterDataService.getInstance().queryFromDatabase(book, 0, 0);
        Chapter second = ChapterDataService.getInstance().queryFromDatabase(book, 1, 0);
        // Only the first chapter has a file under the media folder, so it alone counts as
        // downloaded and gets that path.
        assertEquals(1, first.getDownloadStatus());
        assertEquals(new File(media, "旧书甲/第一回.mp3").getPath(), first.getPath());
        assertEquals(0, second.getDownloadStatus());
        assertEquals(4000, second.getCurrentDuration());
        assertEquals(second.getId(), book.getLastPlayChapterId());
        assertEquals("30012345", BookDataService.getInstance().queryLastPlayBookFromStorage().getBookId());

        // A local book is keyed by its folder path, and its two chapters come from the two mp3
        // files.
        Book localBook = BookDataService.getInstance().queryFromDatabase(local.getPath());
        assertEquals(0, localBook.getFrom());
        assertEquals(2, ChapterDataService.getInstance().queryFromDatabase(local.getPath()).size());
        // The token moved: it exists under the new base and is gone from the old place.
        assertTrue(new File(com.torbedor.ting.base.PATH.PATH_BASE_APP, "token/t1").exists());
        assertFalse(token.exists());
    }

    /** A book without a high-quality half, last played in high quality: its chapter is kept, and the books after it still move. */
    @Test
    public void bookWithoutHighQualityKeepsItsChapterAndTheRestStillMove() throws Exception {
        File root = RuntimeEnvironment.getApplication().getExternalFilesDir(null).getParentFile();
        SPHelper.getInstance().setString("media_download_dir", new File(root, "old_media").getPath());
        writeChapterMeta("旧书乙");
        ContentValues played = row("旧书乙", 1, 2000);
        // These ids already have eight digits, and only initialize runs, so both books are looked
        // up by the ids they were given.
        played.put("book_id", "30012346");
        played.put("lastPlayIndex", 1);
        // Quality 1 is recorded for the last play, but row() sets has_high_quality to 0 and the
        // meta file holds only the standard quality.
        played.put("lastplayed_quality", 1);
        ContentValues next = row("旧书丙", 1, 1000);
        next.put("book_id", "30012347");
        next.put("lastPlayIndex", -1);
        ShelfDataRepo.getInstance().getWritableDatabase().insert("db_local_shelfitems", null, played);
        ShelfDataRepo.getInstance().getWritableDatabase().insert("db_local_shelfitems", null, next);

        SPHelper.getInstance().setString("last_run_version", "8021");
        EnvironmentInitializer.initialize(RuntimeEnvironment.getApplication());
        Book book = BookDataService.getInstance().queryFromDatabase("30012346");
        // The last played chapter still points at index 1 rather than being dropped.
        assertEquals(ChapterDataService.getInstance().queryFromDatabase(book, 1, 0).getId(), book.getLastPlayChapterId());
        // The row stored after the awkward book is still moved.
        assertTrue(BookDataService.getInstance().exist("30012347"));
    }

    /**
     * Builds one row of the old shelf table with shared defaults: shown on the shelf, two known
     * chapters, no high-quality half and quality 0. The caller adds book_id, lastPlayIndex and any
     * other columns a case needs.
     */
    private static ContentValues row(String title, int online, long lastPlayed) {
        ContentValues v = new ContentValues();
        v.put("full_title", title);
        v.put("author", "某人");
        v.put("is_from_online", online);
        v.put("shown_in_shlef", 1);
        v.put("known_chapter_items", 2);
        v.put("last_played_time", lastPlayed);
        v.put("has_high_quality", 0);
        v.put("lastplayed_quality", 0);
        return v;
    }

    /** The old version's chapter meta file of an online book: two chapters in standard quality. */
    private static void writeChapterMeta(String title) throws Exception {
        // A map from chapter index to the old entity type, written with Java serialization into
        // the file DataTransferV1To2 names for this title; try-with-resources closes the stream
        // before the migration reads it.
        HashMap<Integer, com.torbedor.ting.modules.data.entity.Chapter> meta = new HashMap<>();
        meta.put(0, new com.torbedor.ting.modules.data.entity.Chapter(0, "第一回", 100, 60, "http://audio.example/a0.mp3"));
        meta.put(1, new com.torbedor.ting.modules.data.entity.Chapter(1, "第二回", 100, 60, "http://audio.example/a1.mp3"));
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(DataTransferV1To2.getChapterMetaFile(title)))) {
            out.writeObject(meta);
        }
    }
}
