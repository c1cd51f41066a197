/*
 * Opens the feedback web screen from two places. The open helper checks that each start targets
 * FeedbackActivity, shows the expected title and loads a page beginning with the expected URL.
 * From About, the header button leads to a second feedback page on which that button is hidden.
 * From the play screen's menu, the page URL carries the book and the played chapter.
 */
package com.torbedor.ting.modules.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.torbedor.ting.Host;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.Chapter;
import com.torbedor.ting.modules.AppRun;
import com.torbedor.ting.modules.BookDataService;
import com.torbedor.ting.modules.ChapterDataService;
import com.torbedor.ting.modules.MediaService;
import com.torbedor.ting.modules.maingui.AboutActivity;
import com.torbedor.ting.modules.play.PlayFrameActivity;
import com.torbedor.tingreader.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServers;

/** The feedback web pages, opened from About and from the play screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Before
    public void device() {
        Host.device();
    }

    @Test
    public void fromAboutThenMyFeedback() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.areaFeedback).performClick();
        FeedbackActivity feedback = open(AppRun.nextStarted(), "反馈建议",
                "http://app-service.example/app/app.php?ca=feedback.index");
        Button mine = feedback.findViewById(R.id.btnHeadSubmit);
        assertEquals(View.VISIBLE, mine.getVisibility());
        assertEquals("我的反馈", mine.getText().toString());

        mine.performClick();
        FeedbackActivity myFeedback = open(AppRun.nextStarted(), "我的反馈",
                "http://app.example/app/app.php?ca=feedback.myfeedback");
        assertEquals(View.GONE, myFeedback.findViewById(R.id.btnHeadSubmit).getVisibility());
    }

    @Test
    public void fromThePlayMenuNamingThePlayedChapter() {
        // Only this test needs the stub servers, so it starts them itself and stops them in
        // finally.
        StubServers.start();
        try {
            Robolectric.buildActivity(AboutActivity.class).setup();
            Book book = BookDataService.getInstance().insert("900002");
            // The book's first chapter becomes the current play task, so the play screen and its
            // feedback link refer to it.
            Chapter first = ChapterDataService.getInstance().quaryFromDatabaseFirst(book, 0);
            MediaService.getInstance().updatePlayTask(book, first);
            PlayFrameActivity play = Robolectric.buildActivity(PlayFrameActivity.class,
                    new Intent().putExtra("from", 1).putExtra("book_id", "900002")).setup().get();
            play.findViewById(R.id.ivMore).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.ivCorrection).performClick();
            // chapterId is the zero-based chapter index plus one, so the first chapter, index 0,
            // appears as chapterId=1.
            open(AppRun.nextStarted(), "反馈建议", "http://feedback.example/app/app.php?ca=feedback.index&bookId=900002&chapterId="
                    + (first.getChapterIndex() + 1));
        } finally {
            StubServers.stop();
        }
    }

    private static FeedbackActivity open(Intent intent, String title, String page) {
        // Fails early if the click started some other screen.
        assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        assertEquals(title, ((TextView) feedback.findViewById(R.id.tvTitle)).getText().toString());
        String loaded = shadowOf((WebView) feedback.findViewById(R.id.webView)).getLastLoadedUrl();
        // The loaded URL serves as the failure message; a prefix match lets further query
        // parameters follow.
        assertTrue(loaded, loaded.startsWith(page));
        return feedback;
    }
}
