/*
 * Walks the program's screens through the JavaScript objects their WebViews register. It checks
 * that each bridge call starts the right activity with the right extras or loads the right page.
 * It also checks that commands from the order and user pages lead to a chapter download and an
 * avatar upload on the stub servers. ScreenDriver launches the main screen and opens the
 * activities it starts, while web and player find a screen's WebView and its player object. The
 * stub servers are started before and stopped after every test.
 */
package com.torbedor.ting.base.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.torbedor.ting.ScreenDriver;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.modules.AppRun;
import com.torbedor.ting.modules.BookDataService;
import com.torbedor.ting.modules.ChapterDataService;
import com.torbedor.ting.modules.bookdetail.BookDetailActivity;
import com.torbedor.ting.modules.comment.CommentListActivity;
import com.torbedor.ting.modules.online.OnlineOrderActivity;
import com.torbedor.ting.modules.online.OnlineSingleActivity;
import com.torbedor.ting.modules.online.OnlineTabsActivity;
import com.torbedor.ting.modules.online.OnlineUserActivity;
import com.torbedor.ting.modules.playlist.PlayListFrameService;
import com.torbedor.ting.modules.search.SearchActivity;
import com.torbedor.tingreader.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServers;

/**
 * The store pages' JavaScript bridge reaching the program's screens. Robolectric's WebView runs no
 * page script, so the test calls the bridge objects as the page's script would.
 */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {

    @Before
    public void startServers() {
        StubServers.start();
    }

    @After
    public void stopServers() {
        StubServers.stop();
    }

    /**
     * Takes the first TingWebView found depth-first in the window's view tree, then its inner view
     * with id webView; it throws an index error if the screen has none.
     */
    private static WebView web(Activity activity) {
        return AppRun.all(activity.getWindow().getDecorView(), TingWebView.class, v -> true).get(0).findViewById(R.id.webView);
    }

    /**
     * Fetches the object the page registered as player; the cast assumes it is a JsInteractive.
     */
    private static JsInteractive player(Activity activity) {
        return (JsInteractive) shadowOf(web(activity)).getJavascriptInterface("player");
    }

    @Test
    public void storePagesReachScreens() throws Exception {
        Activity main = ScreenDriver.launch();

        // A home tab page opens a store page.
        player(main).open("http://audio.example/app/app.php?ca=Store.Page", "0");
        // The store screen is the activity that the open call started.
        OnlineSingleActivity store = ScreenDriver.openNext();
        // Only the ca parameter is checked, so any other query parameters the program adds do not
        // matter.
        Uri page = Uri.parse(shadowOf(web(store)).getLastLoadedUrl());
        assertEquals("Store.Page", page.getQueryParameter("ca"));

        // A recharge through the payment bridge: the Alipay stand-in answers unpaid, and the page
        // is told so.
        ((JavaScriptRecharge) shadowOf(web(store)).getJavascriptInterface("TorbeDorJS")).do_command(
                "{\"Action\":\"recharge\",\"Data\":{\"ChargingType\":\"alipay\",\"Charging\":{\"Payinfo\":\"o=1\"}}}");
        // The label given to waitFor only appears in its timeout message.
        AppRun.waitFor("the condition", () -> "javascript:alipay_status(false);".equals(shadowOf(web(store)).getLastLoadedUrl()));

        // The player object is fetched once and reused for the next calls, all made from the store
        // screen.
        JsInteractive player = player(store);
        player.openBookDetail("900001");
        // Book detail is not built here; only the started intent and its book_id extra are
        // checked.
        Intent detail = AppRun.nextStarted();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("900001", detail.getStringExtra("book_id"));

        // Comments with the send box open: the box takes the focus.
        player.openComment("900001", "true");
        // Passing "true" as the second argument asks for the send box open, which shows as focus
        // on editText1.
        CommentListActivity comments = ScreenDriver.openNext();
        assertTrue(comments.findViewById(R.id.editText1).isFocused());
        comments.finish();

        // getQueryParameter decodes once, so the assertion below passes only if the search page's
        // address carries the keyword without a second layer of encoding.
        player.openSearch("%E5%B1%B1%E9%97%B4");
        SearchActivity search = ScreenDriver.openNext();
        assertEquals("山间", Uri.parse(shadowOf(web(search)).getLastLoadedUrl()).getQueryParameter("keyword"));
        search.finish();

        // openTabs with index 1 opens a tab screen titled Ranks whose selected tab is the second
        // one, New.
        player.doCommand("{\"action\":\"openTabs\",\"data\":{\"title\":\"Ranks\",\"index\":1,\"tabs\":["
                + "{\"title\":\"Hot\",\"url\":\"http://audio.example/app/app.php?ca=Rank.Hot\"},"
                + "{\"title\":\"New\",\"url\":\"http://audio.example/app/app.php?ca=Rank.New\"}]}}");
        OnlineTabsActivity tabs = ScreenDriver.openNext();
        assertEquals("Ranks", ((TextView) tabs.findViewById(R.id.onlineListHeadToolbar).findViewById(R.id.tvTitle))
                .getText().toString());
        // Each pager child holds a WebView, and their last loaded URLs are joined so one contains
        // check covers all of them.
        ViewGroup pager = tabs.findViewById(R.id.viewPager);
        StringBuilder loaded = new StringBuilder();
        for (int i = 0; i < pager.getChildCount(); i++) {
            loaded.append(shadowOf((WebView) pager.getChildAt(i).findViewById(R.id.webView)).getLastLoadedUrl());
        }
        // Only the selected tab has loaded: the New page is present, and Hot at index 0 has not
        // been loaded.
        assertTrue(loaded.toString().contains("ca=Rank.New"));
        assertFalse(loaded.toString().contains("ca=Rank.Hot"));

        // goBackUserCenter with empty data starts the user centre, with its fixed User.Index
        // address in the url extra.
        player(tabs).doCommand("{\"action\":\"goBackUserCenter\",\"data\":{}}");
        Intent user = AppRun.nextStarted();
        assertEquals(OnlineUserActivity.class.getName(), user.getComponent().getClassName());
        assertEquals("http://audiobooks.example/app/app.php?ca=User.Index", user.getStringExtra("url"));
    }

    @Test
    public void paySuccessOnOrderPageStartsDownload() throws Exception {
        ScreenDriver.launch();
        // Downloading a chapter that isn't bought opens the order page.
        PlayListFrameService.getInstance().download("900002", 3, 0);
        OnlineOrderActivity order = ScreenDriver.openNext();
        assertEquals("Order.Chapter", Uri.parse(shadowOf(web(order)).getLastLoadedUrl()).getQueryParameter("ca"));

        // The page's payment went through; it tells the program.
        StubServers.setPaid("900002", 3);
        // The pay result comes after setPaid, so the download the program then requests finds the
        // chapter bought.
        player(order).doCommand("{\"action\":\"payResult\",\"data\":{\"success\":true,\"msg\":\"paid\"}}");
        // The order screen closes at once on success, and the download runs after it has gone.
        assertTrue(order.isFinishing());
        Book book = BookDataService.getInstance().queryFromDatabase("900002");
        // Polls the chapter row until its download status becomes 1, then checks that the file at
        // its path is not empty.
        AppRun.waitFor("the condition", () -> ChapterDataService.getInstance().queryFromDatabase(book, 3, 0).getDownloadStatus() == 1);
        assertTrue(new File(ChapterDataService.getInstance().queryFromDatabase(book, 3, 0).getPath()).length() > 0);
    }

    @Test
    public void avatarUploadFromUserCentre() throws Exception {
        Activity main = ScreenDriver.launch();
        // The personal centre button on the main screen opens the user page.
        main.findViewById(R.id.btnPersonalCenter).performClick();
        OnlineUserActivity user = ScreenDriver.openNext();
        String upload = "http://audiobooks.example/app/app.php?ca=User.UploadAvatar";
        // uploadPhoto carries the address the picture is posted to, and the program answers by
        // showing a choice dialog.
        player(user).doCommand("{\"action\":\"uploadPhoto\",\"data\":{\"uploadUrl\":\"" + upload + "\"}}");
        // idle(0) runs posted work without moving the clock, so the dialog exists before it is
        // looked up.
        AppRun.idle(0);

        // Pick from the gallery, then crop: the device's picker and cropper answer.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPhoto).performClick();
        Intent pick = AppRun.nextStarted();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers the gallery pick with a content URI, after which the program asks for a crop of
        // that image.
        shadowOf(user).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Intent crop = AppRun.nextStarted();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The upload needs the account's session id and signing key, so they are set just before
        // the crop answer and cleared in finally even if the wait fails.
        AppRun.tokenAsALoginLeavesIt(true);
        String refresh = "POST uc.bookapp.example/user/scomm/user_info";
        // Counts the profile refreshes already logged, so the wait below reacts only to a new one.
        long before = StubServers.requests().stream().filter(refresh::equals).count();
        try {
            shadowOf(user).receiveResult(crop, Activity.RESULT_OK,
                    new Intent().putExtra("data", Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888)));
            // The intake keeps the cropped picture; its answer makes the program refresh the profile.
            AppRun.waitFor("the profile refresh", () -> StubServers.requests().stream().filter(refresh::equals).count() > before);
        } finally {
            AppRun.tokenAsALoginLeavesIt(false);
        }
        // The stub server received exactly one avatar, named abc.jpg, with the same bytes as the
        // file the program wrote to external storage.
        assertEquals(1, StubServers.avatars().size());
        assertEquals("abc.jpg", StubServers.avatars().get(0).getKey());
        assertArrayEquals(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "abc.jpg").toPath()),
                StubServers.avatars().get(0).getValue());
    }
}
