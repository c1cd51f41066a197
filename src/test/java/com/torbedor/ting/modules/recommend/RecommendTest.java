/*
 * Tests the recommendation screen reached from the play control bar when no book is loaded. The
 * bundled list of three books shows, and tapping entries selects or deselects them while the add
 * button counts the selection. Adding stores only the selected books and returns to the main
 * screen on the shelf.
 */
package com.torbedor.ting.modules.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.GridView;

import com.torbedor.ting.ScreenDriver;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.ListItemData;
import com.torbedor.ting.modules.AppRun;
import com.torbedor.ting.modules.BookDataService;
import com.torbedor.ting.modules.MediaService;
import com.torbedor.ting.modules.activity.MainFaceActivity;
import com.torbedor.tingreader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Guess you like: from the play control bar with nothing loaded; picked books land on the shelf. */
@RunWith(RobolectricTestRunner.class)
public class RecommendTest {

    @Test
    public void pickBooksFromPresetList() throws Exception {
        // Nothing loaded: a book still loaded by an earlier test leaves the shelf first.
        Book loaded = MediaService.getInstance().getLastPlayBook();
        // Without a loaded book the control bar button opens the recommendations; a book left
        // loaded by an earlier test is deleted first.
        if (loaded != null) {
            BookDataService.getInstance().deleteFromDatabaseAndFileStorage(loaded);
        }
        Activity main = ScreenDriver.launch();
        main.findViewById(R.id.btnPlayList).performClick();
        RecommendActivity recommend = ScreenDriver.openNext();

        // The catalogue can't be reached, so the bundled list shows.
        GridView grid = recommend.findViewById(R.id.gridView);
        AppRun.waitFor("the condition", () -> grid.getAdapter() != null);
        // The bundled list holds three books.
        assertEquals(3, grid.getAdapter().getCount());
        Button add = recommend.findViewById(R.id.addtoshelf);
        assertFalse(add.isEnabled());

        // Entry 0 is selected and entry 2 is tapped twice, selecting it and then deselecting it,
        // so the count reads 1.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.rootLayout).performClick();
        grid.getAdapter().getView(2, null, grid).findViewById(R.id.rootLayout).performClick();
        grid.getAdapter().getView(2, null, grid).findViewById(R.id.rootLayout).performClick();
        assertEquals("加入书架 (1)", add.getText().toString());
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.rootLayout).performClick();
        assertEquals("加入书架 (2)", add.getText().toString());
        assertTrue(add.isEnabled());
        // The ids are read from the adapter so the shelf can be checked for each one.
        String first = bookId(grid, 0);
        String second = bookId(grid, 1);
        String third = bookId(grid, 2);
        add.performClick();
        assertTrue(BookDataService.getInstance().exist(first));
        assertTrue(BookDataService.getInstance().exist(second));
        assertFalse(BookDataService.getInstance().exist(third));
        assertTrue(recommend.isFinishing());
        Intent back = AppRun.nextStarted();
        assertEquals(MainFaceActivity.class.getName(), back.getComponent().getClassName());
        // The main screen is started with an extra asking it to go to the shelf.
        assertEquals("go_to_bookshelf", back.getStringExtra("intent_useage"));
    }

    @SuppressWarnings("unchecked")
    private static String bookId(GridView grid, int position) {
        return ((ListItemData<Book>) grid.getAdapter().getItem(position)).getData().getBookId();
    }
}
