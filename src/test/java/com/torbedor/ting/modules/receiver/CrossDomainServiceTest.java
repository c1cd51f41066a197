/*
 * Stores a book without telling the shelf, checks that the shelf does not show it, then sends the
 * cross-app shelf-update broadcast and waits for the book to appear.
 */
package com.torbedor.ting.modules.receiver;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.torbedor.ting.ScreenDriver;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.modules.AppRun;
import com.torbedor.ting.modules.BookDataService;
import com.torbedor.tingreader.R;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Another app tells the program its shelf changed: the shelf shows the stored books again. */
@RunWith(RobolectricTestRunner.class)
public class CrossDomainServiceTest {

    @Test
    public void shelfUpdateBroadcastRefreshesShelf() throws Exception {
        Activity main = ScreenDriver.launch();
        View shelf = main.findViewById(R.id.viewPager);

        // A book stored without telling the shelf (as the book updater or another app writes).
        Book book = new Book();
        book.setBookId("cd-1");
        book.setTitle("Cross Domain Book");
        book.setFrom(0);
        // The book is written straight through the data service, so no shelf refresh is triggered.
        BookDataService.getInstance().batchInsertOrUpdate(Collections.singletonList(book));

        // A second of idling gives any pending refresh time to run; the book is expected to be
        // still missing afterwards.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(AppRun.shows(shelf, "Cross Domain Book"));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.torbedor.tingreader.cdsa.notify_shelf_update"));
        AppRun.waitFor("the condition", () -> AppRun.shows(shelf, "Cross Domain Book"));
    }
}
