/*
 * Tests the shelf on the main screen with stub servers running. Each test finds books by their
 * shown title under the window's decor view and waits on MediaService and the play bar to see
 * playback start. Assertions on the request log, the database and visible views confirm what each
 * tap did. lastPlayed writes a chapter position and marks it as the book's last played, so a later
 * tap can resume or offer a restart.
 */
package com.torbedor.ting.modules.shelf;

import static com.torbedor.ting.modules.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.Chapter;
import com.torbedor.ting.modules.BookDataService;
import com.torbedor.ting.modules.ChapterDataService;
import com.torbedor.ting.modules.MediaService;
import com.torbedor.tingreader.R;

import java.util.List;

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
public class ShelfViewsFrameTest {
    private Activity main;
    private View root;

    @Before
    public void up() {
        StubServers.start();
        // main is reassigned in shortcutOpensBook, where the book opens in a new main screen.
        main = startMain();
        root = main.getWindow().getDecorView();
    }

    @After
    public void down() {
        StubServers.stop();
    }

    private void waitPlaying(String bookId, String title) {
        // Waits until the last played book has this id and the bar shows this title. The null
        // check comes first because nothing may have played yet.
        TextView bar = main.findViewById(R.id.tvPlayControlBarTitle);
        waitFor(title + " playing", () -> MediaService.getInstance().getLastPlayBook() != null
                && bookId.equals(MediaService.getInstance().getLastPlayBook().getBookId()) && title.contentEquals(bar.getText()));
    }

    /** Tapping a book plays its first chapter (chapters fetched from the catalogue); the "+" tile shows the store. */
    @Test
    @Config(instrumentedPackages = "process.shelf1")
    public void openBookAndPlus() {
        tap(root, "海边的灯塔");
        waitPlaying("900002", "第1集 灯塔");
        // The play was fetched as chapter 1 of book 900002, with a request whose URL ends in
        // action=play.
        assertTrue(StubServers.requests().stream().anyMatch(r -> r.contains("ca=Down.DownloadChapter&id=900002&cid=1&") && r.endsWith("action=play")));

        // The first "+" tile moves the pager to page 1.
        all(root, ShelfGirdItemPlus.class, v -> true).get(0).performClick();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
    }

    /** Long press -> edit mode; select all and delete (confirmed) empties the shelf. */
    @Test
    @Config(instrumentedPackages = "process.shelf2")
    public void editSelectAllDelete() {
        View book = text(root, "山间小记");
        while (!book.isLongClickable()) book = (View) book.getParent();
        book.performLongClick();
        idle(0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.shelfEditPanle).getVisibility());
        // The long-pressed book starts out selected, so the count begins at 1.
        assertEquals("删除(1)", ((TextView) main.findViewById(R.id.btnDeleteAll)).getText().toString());
        main.findViewById(R.id.btnSelectAll).performClick();
        idle(0);
        TextView delete = main.findViewById(R.id.btnDeleteAll);
        // Select all takes in every book: three.
        assertEquals("删除(3)", delete.getText().toString());
        delete.performClick();
        confirm("确定要删除所选3项吗");
        waitFor("edit mode left", () -> main.findViewById(R.id.shelfEditPanle).getVisibility() == View.GONE);
        // Both the database and the visible tiles are empty after the confirmed delete.
        assertEquals(0, BookDataService.getInstance().queryFromDatabase().size());
        assertTrue(all(root, TextView.class, v -> v.getId() == R.id.tvTitle && v.isShown()).isEmpty());
    }

    /** "Send to desktop" asks the launcher for a shortcut whose intent, through the splash screen, opens that book. */
    @Test
    @Config(instrumentedPackages = "process.shelf3")
    public void shortcutOpensBook() {
        View book = text(root, "城南旧事新编");
        while (!book.isLongClickable()) book = (View) book.getParent();
        book.performLongClick();
        idle(0);
        main.findViewById(R.id.shortcut).performClick();
        idle(0);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // findFirst().get() throws if no install-shortcut broadcast was sent.
        Intent install = sent.stream().filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).findFirst().get();
        assertEquals("城南旧事新编", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent target = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);

        // The shortcut's intent starts the splash screen, which then starts a new main screen.
        // main is replaced so waitPlaying reads that screen's bar.
        open(target);
        main = open(nextStarted());
        waitPlaying("900003", "第1集 井边");
    }

    /**
     * A negative position counts back from the chapter's end. For example, -500 on a chapter of
     * duration d stores d - 500.
     */
    private void lastPlayed(Book book, int index, int position) {
        Chapter c = ChapterDataService.getInstance().queryFromDatabase(book, index, 0);
        c.setCurrentDuration(position < 0 ? c.getDuration() + position : position);
        ChapterDataService.getInstance().updateFromDatabaseForPosition(c);
        book.setLastPlayChapterId(c.getId());
        BookDataService.getInstance().updateFromDatabaseForPlayData(book);
    }

    /** A book resumes its last chapter; when that was the last one and it is finished, the user is offered a restart. */
    @Test
    @Config(instrumentedPackages = "process.shelf4")
    public void resumeOrOfferRestart() {
        Book book = BookDataService.getInstance().queryFromDatabase("900001");
        // Called before lastPlayed, which queries the book's chapters by index.
        ChapterDataService.getInstance().checkAndUpdate(book, false);
        // Index 1 at 30000 resumes the second chapter, "第2集 夏".
        lastPlayed(book, 1, 30000);
        tap(root, "山间小记");
        waitPlaying("900001", "第2集 夏");

        // Playback is stopped before the book is tapped again.
        AppModule.getPlayController().stop();
        // Index 2, 500 before its end. The chapter is treated as finished and last, so a restart
        // is offered.
        lastPlayed(book, 2, -500);
        tap(root, "山间小记");
        waitFor("restart offer", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        confirm("已播放最后一集，是否从头开始播放？");
        waitPlaying("900001", "第1集 春");
    }
}
