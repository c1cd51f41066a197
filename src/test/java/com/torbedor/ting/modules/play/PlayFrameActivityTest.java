/*
 * Follows playback from the main screen into the play screen, with stub servers running for each
 * test. The one test starts a book, opens its play screen from the control bar, turns on auto-buy
 * and skips to the next chapter, checking the order request this sends. It then opens feedback for
 * the chapter playing and one related book's detail page. The instrumented package name in Config
 * gives the class a sandbox of its own.
 */
package com.torbedor.ting.modules.play;

import static com.torbedor.ting.modules.AppRun.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.webview.TingWebSetting;
import com.torbedor.ting.modules.MediaService;
import com.torbedor.ting.modules.bookdetail.BookDetailActivity;
import com.torbedor.ting.modules.feedback.FeedbackActivity;
import com.torbedor.ting.modules.playlist.PlaylistCorrelationView;
import com.torbedor.tingreader.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "process.play")
public class PlayFrameActivityTest {
    @Before
    public void up() {
        StubServers.start();
    }

    @After
    public void down() {
        StubServers.stop();
    }

    /**
     * With a book playing, tapping the main screen's control bar opens the play screen for that book, showing the
     * chapter; its menu's auto-buy switch is kept per book and sent with the next chapter's order request, and its
     * feedback entry opens the feedback page for the chapter playing; its related books (six) open their detail.
     */
    @Test
    public void controlBarOpensPlayScreen() {
        Activity main = startMain();
        // Taps the view showing this title anywhere in the main screen's view tree.
        tap(main.getWindow().getDecorView(), "城南旧事新编");
        waitFor("playing", () -> AppModule.getPlayController().isPlaying());
        main.findViewById(R.id.playControlBar).findViewById(R.id.layoutRoot).performClick();
        Intent intent = nextStarted();
        assertEquals(PlayFrameActivity.class.getName(), intent.getComponent().getClassName());
        // The play screen is opened for the book that was tapped.
        assertEquals("900003", intent.getStringExtra("book_id"));
        Activity play = open(intent);
        View root = play.getWindow().getDecorView();
        // isShown is checked as well, so a copy of the title in a hidden view does not count.
        waitFor("chapter shown", () -> !all(root, TextView.class, v -> "第1集 井边".contentEquals(v.getText()) && v.isShown()).isEmpty());

        play.findViewById(R.id.ivMore).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ivAutoBuy).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ivSwitchToggleButton).performClick();
        // The switch is stored per book under "autobuy_" plus the book id, with "1" for on.
        assertEquals("1", TingWebSetting.getValue("autobuy_900003"));
        play.findViewById(R.id.btnPlaylistControlBarNext).performClick();
        // The order for chapter 2 carries autobuy=1 and action=play, so the stored switch is read
        // when the next chapter is ordered.
        waitFor("the next chapter's order", () -> StubServers.requests().stream()
                .anyMatch(r -> r.contains("ca=Down.DownloadChapter&id=900003&cid=2&") && r.contains("&autobuy=1&action=play")));
        // Chapter indexes start at 0, so index 1 is the chapter ordered as cid 2.
        waitFor("chapter 2 playing", () -> AppModule.getPlayController().isPlaying() && MediaService.getInstance().getLastPlayChapter().getChapterIndex() == 1);

        play.findViewById(R.id.ivMore).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ivCorrection).performClick();
        Intent feedback = nextStarted();
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        // The feedback URL names the book and chapter 2, the chapter now playing.
        assertTrue(feedback.getStringExtra("url").endsWith("&bookId=900003&chapterId=2"));

        PlaylistCorrelationView related = all(root, PlaylistCorrelationView.class, v -> true).get(0);
        ListView books = related.findViewById(R.id.listView);
        // The related list loads asynchronously; the wait holds until all six entries are there.
        waitFor("six related books", () -> books.getAdapter() != null && books.getAdapter().getCount() == 6);
        View first = books.getAdapter().getView(0, null, books);
        // The title is read before the tap so the detail page can be matched against it.
        String title = ((TextView) first.findViewById(R.id.tvTitle)).getText().toString();
        first.findViewById(R.id.layoutRoot).performClick();
        Intent detail = nextStarted();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        TextView detailTitle = open(detail).findViewById(R.id.mtvTitle);
        waitFor("its detail", () -> title.contentEquals(detailTitle.getText()));
    }
}
