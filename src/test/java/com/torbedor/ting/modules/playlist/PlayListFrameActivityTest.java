package com.torbedor.ting.modules.playlist;

import static com.torbedor.ting.modules.AppRun.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.modules.MediaService;
import com.torbedor.tingreader.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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
        waitFor("chapter list", () -> all(root, View.class, v -> v.getId() == R.id.tvTitle && v.isShown()).size() == 4);
        tap(root, "第2集 来客");
        waitFor("chapter 2 playing", () -> AppModule.getPlayController().isPlaying()
                && MediaService.getInstance().getLastPlayChapter().getChapterIndex() == 1
                && "900002".equals(MediaService.getInstance().getLastPlayBook().getBookId()));
        View row = (View) text(root, "第2集 来客").getParent();
        waitFor("the row marked as listening", () -> row.findViewById(R.id.ivListening1).isShown());
    }
}
