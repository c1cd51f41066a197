package com.torbedor.ting.modules.bookdetail;

import static com.torbedor.ting.modules.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.Chapter;
import com.torbedor.ting.modules.BookDataService;
import com.torbedor.ting.modules.ChapterDataService;
import com.torbedor.ting.modules.MediaService;
import com.torbedor.ting.modules.comment.CommentListActivity;
import com.torbedor.ting.modules.online.OnlineOrderActivity;
import com.torbedor.tingreader.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "process.bookdetail")
public class BookDetailActivityTest {
    private Activity main;
    private Activity detail;
    private View root;

    @Before
    public void up() {
        StubServers.start();
        main = startMain();
    }

    private void openDetail(String bookId) {
        Intent intent = new Intent(main, BookDetailActivity.class);
        intent.putExtra("book_id", bookId);
        detail = open(intent);
        root = detail.getWindow().getDecorView();
    }

    private void openLoaded() {
        openDetail("900011");
        waitFor("book detail", () -> ((TextView) detail.findViewById(R.id.tvAuthor)).getText().length() > 0);
    }

    @After
    public void down() {
        StubServers.stop();
    }

    /** Header and chapter list from the catalogue; the comment tab lists the hot comments, most liked first; like counts up. */
    @Test
    public void detailChaptersHotCommentsLike() {
        openLoaded();
        assertEquals("风中的信", ((TextView) detail.findViewById(R.id.mtvTitle)).getText().toString());
        assertEquals("作者：赵一", ((TextView) detail.findViewById(R.id.tvAuthor)).getText().toString());
        assertEquals("共5集", ((TextView) detail.findViewById(R.id.tv_bookdetail_header_chapter_count)).getText().toString());
        ListView chapters = detail.findViewById(R.id.listView);
        waitFor("chapters", () -> chapters.getAdapter() != null && chapters.getAdapter().getCount() - chapters.getHeaderViewsCount() - chapters.getFooterViewsCount() == 5);

        tap(root, "评论");
        ListView comments = detail.findViewById(R.id.bookDetailCommentView1);
        waitFor("hot comments", () -> comments.getAdapter() != null && comments.getAdapter().getCount() - comments.getHeaderViewsCount() - comments.getFooterViewsCount() == 2);
        View footer = comments.getAdapter().getView(comments.getAdapter().getCount() - 1, null, comments);
        assertEquals(View.GONE, footer.findViewById(R.id.layout_empty_comment).getVisibility());
        View first = row(comments, 0);
        assertEquals("声音很好听，故事也好。", ((TextView) first.findViewById(R.id.tvContent)).getText().toString());
        TextView agree = first.findViewById(R.id.agree);
        assertEquals("5", agree.getText().toString());
        agree.performClick();
        waitFor("like counted", () -> "6".contentEquals(agree.getText()));
        assertTrue(StubServers.requests().stream().anyMatch(r -> r.contains("ca=Comment.ClickLike")));
    }

    /**
     * From a book id through the book detail and its chapter list: a free chapter's download button leaves the audio
     * file on disk (pay check, task queue, file service), marks the chapter downloaded and says so in the status bar;
     * a chapter not bought is refused and its order page opened.
     */
    @Test
    public void downloadFreeChapterAndRefuseUnpaid() throws Exception {
        openLoaded();
        ListView chapters = detail.findViewById(R.id.listView);
        waitFor("chapters", () -> chapters.getAdapter() != null && chapters.getAdapter().getCount() - chapters.getHeaderViewsCount() - chapters.getFooterViewsCount() == 5);
        row(chapters, 0).findViewById(R.id.iv_down).performClick();
        waitFor("chapter 1 downloaded", () -> BookDataService.getInstance().exist("900011") && ChapterDataService.getInstance()
                .queryFromDatabase(BookDataService.getInstance().queryFromDatabase("900011"), 0, 0).getDownloadStatus() == 1);
        Book book = BookDataService.getInstance().queryFromDatabase("900011");
        Chapter done = ChapterDataService.getInstance().queryFromDatabase(book, 0, 0);
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/audio/clip1.mp3")), Files.readAllBytes(Paths.get(done.getPath())));
        assertFalse(new File(done.getPath() + ".partial").exists());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("status bar says done", () -> {
            Notification n = shadowOf(nm).getNotification(1);
            return n != null && "全部任务已下载完成".equals(String.valueOf(shadowOf(n).getContentTitle()));
        });

        row(chapters, 2).findViewById(R.id.iv_down).performClick();
        Intent order = nextStarted();
        assertEquals(OnlineOrderActivity.class.getName(), order.getComponent().getClassName());
        assertTrue(order.getStringExtra("url").contains("ca=Order.Chapter&id=900011&scid=3"));
        assertEquals(0, ChapterDataService.getInstance().queryFromDatabase(book, 2, 0).getDownloadStatus());
        assertTrue(StubServers.requests().stream().noneMatch(r -> r.contains("/audio/900011/3.mp3")));
    }

    /** The row the list shows at position i (as the list itself makes it). */
    private static View row(ListView list, int i) {
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    /** "Write a comment" opens the comment page; the reply box takes 5 characters or more; without a token, sending asks for a login and posts nothing. */
    @Test
    public void commentBoxRules() {
        openLoaded();
        tap(root, "评论");
        detail.findViewById(R.id.btn_bookdetail_header_comment).performClick();
        Intent page = nextStarted();
        assertEquals(CommentListActivity.class.getName(), page.getComponent().getClassName());
        Activity comments = open(page);
        EditText box = comments.findViewById(R.id.editText1);
        View send = comments.findViewById(R.id.btnSubmit);
        box.setText("好听好");
        assertFalse(send.isEnabled());
        box.setText("好听好听啊");
        assertTrue(send.isEnabled());
        send.performClick();
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(StubServers.requests().stream().noneMatch(r -> r.contains("Comment.Add")));
    }

    /** With the token fields a login leaves, a comment sent from the comment page is stored and the book's comment list shows it. */
    @Test
    public void postedCommentShowsInTheBooksComments() throws Exception {
        openLoaded();
        tap(root, "评论");
        detail.findViewById(R.id.btn_bookdetail_header_comment).performClick();
        Activity comments = open(nextStarted());
        EditText box = comments.findViewById(R.id.editText1);
        box.setText("第二集的配乐很好");
        tokenAsALoginLeavesIt(true);
        try {
            comments.findViewById(R.id.btnSubmit).performClick();
            waitFor("the post", () -> "发送成功".equals(toast()));
        } finally {
            tokenAsALoginLeavesIt(false);
        }
        assertEquals("", box.getText().toString());
        assertTrue(StubServers.requests().stream().anyMatch(r -> r.contains("ca=Client_Comment.Add")));

        openLoaded();
        tap(root, "评论");
        ListView list = detail.findViewById(R.id.bookDetailCommentView1);
        waitFor("the new comment", () -> rows(list) == 3
                && java.util.stream.IntStream.range(0, 3).anyMatch(i -> shows(row(list, i), "第二集的配乐很好")));
    }

    /**
     * A book the server does not know, or no network and nothing cached: the error page shows; a tap on it retries.
     * A book without comments shows the empty-comments prompt.
     */
    @Test
    @Config(instrumentedPackages = "process.bookdetail2") // its own sandbox: the program keeps its first context for the network state
    public void errorPageAndRetry() {
        openDetail("999999");
        waitFor("error page", () -> detail.findViewById(R.id.ll_net_error).isShown());
        assertEquals("书籍不存在", toast());

        network(-1);
        openDetail("900013");
        waitFor("error page", () -> detail.findViewById(R.id.ll_net_error).isShown());
        assertTrue(StubServers.requests().stream().noneMatch(r -> r.contains("Detail&id=900013")));
        network(ConnectivityManager.TYPE_WIFI);
        detail.findViewById(R.id.ll_net_error).performClick();
        waitFor("book detail", () -> "作者：".length() < ((TextView) detail.findViewById(R.id.tvAuthor)).getText().length());
        assertFalse(detail.findViewById(R.id.ll_net_error).isShown());
        tap(root, "评论");
        ListView comments = detail.findViewById(R.id.bookDetailCommentView1);
        waitFor("the empty-comments prompt", () -> comments.getAdapter() instanceof HeaderViewListAdapter && comments.getAdapter()
                .getView(comments.getAdapter().getCount() - 1, null, comments).findViewById(R.id.layout_empty_comment).getVisibility() == View.VISIBLE);
    }

    /** A detail read once stays readable offline, even after a fetch failed while the server was down. */
    @Test
    @Config(instrumentedPackages = "process.bookdetail3") // its own sandbox, as errorPageAndRetry
    public void cachedDetailOutlivesAFailedFetch() {
        openLoaded();
        StubServers.stop();
        openDetail("900011");
        waitFor("error page", () -> detail.findViewById(R.id.ll_net_error).isShown());

        network(-1);
        openDetail("900011");
        waitFor("book detail", () -> "作者：赵一".contentEquals(((TextView) detail.findViewById(R.id.tvAuthor)).getText()));
    }

    /**
     * 35 chapters, 30 a page: the detail lists 1-30; its page grid offers "1-30" and "31-35", and page 2 lists 31 to 35
     * from the catalogue. A chapter of page 2 playing, the control bar's list opens on page 2; its page list goes to 1.
     */
    @Test
    public void chapterPagesOfThirty() {
        openDetail("900031");
        ListView chapters = detail.findViewById(R.id.listView);
        waitFor("page 1", () -> rows(chapters) == 30);
        assertEquals("第1集", title(chapters, 0));
        detail.findViewById(R.id.btn_bookdetail_header_page_number).performClick();
        GridView grid = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.gridView1);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("1-30", grid.getAdapter().getItem(0));
        assertEquals("31-35", grid.getAdapter().getItem(1));
        grid.getAdapter().getView(1, null, grid).performClick();
        waitFor("page 2", () -> rows(chapters) == 5);
        assertEquals("第31集", title(chapters, 0));
        assertEquals("第35集", title(chapters, 4));
        assertTrue(StubServers.requests().stream().anyMatch(r -> r.contains("Client_Book.ChapterList") && r.contains("id=900031")
                && r.contains("begin=31") && r.contains("end=35")));

        // Playing chapter 33, the control bar's list opens on its page 2/2; its page list switches to page 1.
        row(chapters, 2).findViewById(R.id.layoutRoot).performClick();
        waitFor("chapter 33 playing", () -> AppModule.getPlayController().isPlaying()
                && MediaService.getInstance().getLastPlayChapter().getChapterIndex() == 32);
        main.findViewById(R.id.playControlBar).findViewById(R.id.btnPlayList).performClick();
        View list = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ListView online = list.findViewById(R.id.listView);
        waitFor("page 2 of the list", () -> rows(online) == 5 && "2/2".contentEquals(((TextView) list.findViewById(R.id.tvPageNumber)).getText()));
        assertEquals("第31集", title(online, 0));
        list.findViewById(R.id.tvPageNumberLayout).performClick();
        View pages = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        text(pages, "第2页(31~35集)");
        tap(pages, "第1页(1~30集)");
        waitFor("page 1 of the list", () -> rows(online) == 30 && "1/2".contentEquals(((TextView) list.findViewById(R.id.tvPageNumber)).getText()));
        assertEquals("第1集", title(online, 0));
    }

    private static int rows(ListView l) {
        return l.getAdapter() == null ? -1 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    private static String title(ListView l, int row) {
        return ((Chapter) l.getItemAtPosition(l.getHeaderViewsCount() + row)).getChapterTitle();
    }
}
