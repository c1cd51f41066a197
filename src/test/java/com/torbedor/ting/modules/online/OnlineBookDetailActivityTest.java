/*
 * Opens the online book page for one catalogue id, with stub servers started before and stopped
 * after each test. It waits for the title to come back from the catalogue, then checks the control
 * bar and the quality badge. Last, it checks that the embedded web view loaded a page for the same
 * id.
 */
package com.torbedor.ting.modules.online;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.torbedor.ting.ScreenDriver;
import com.torbedor.ting.modules.AppRun;
import com.torbedor.tingreader.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServers;

/** The online book page: the book's details from the catalogue, then its detail page. */
@RunWith(RobolectricTestRunner.class)
public class OnlineBookDetailActivityTest {

    @Before
    public void startServers() {
        StubServers.start();
    }

    @After
    public void stopServers() {
        StubServers.stop();
    }

    @Test
    public void showsBookFromCatalogue() throws Exception {
        ScreenDriver.launch();
        OnlineBookDetailActivity page = AppRun.open(new Intent(RuntimeEnvironment.getApplication(),
                OnlineBookDetailActivity.class).putExtra("book_id", "900021"));
        TextView title = page.findViewById(R.id.mtvTitle);
        // The title is filled in only after the catalogue answers, hence the polling.
        AppRun.waitFor("the condition", () -> "星河旅人".equals(title.getText().toString()));
        assertEquals(View.VISIBLE, page.findViewById(R.id.simpleControlbar).getVisibility());
        // This book has the higher quality.
        assertEquals(View.VISIBLE, page.findViewById(R.id.ivBottomQuality).getVisibility());
        // The web view sits inside the tingWebView container, so it is looked up in two steps.
        WebView web = page.findViewById(R.id.tingWebView).findViewById(R.id.webView);
        // The shadow holds the last URL loaded; its id parameter must equal the book_id extra.
        assertEquals("900021", Uri.parse(shadowOf(web).getLastLoadedUrl()).getQueryParameter("id"));
    }
}
