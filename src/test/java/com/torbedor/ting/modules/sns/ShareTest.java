/*
 * Drives the share dialog end to end under Robolectric against local stub servers, checking what
 * each share target's SDK is handed and which share reports reach the server. Before every test
 * the servers start and the About screen is built; share() opens the dialog from the About
 * screen's share area and clicks one target, while the play-screen test opens a share dialog from
 * a playing book instead. Each SDK's last request is read back through its static getter and
 * compared by identity to spot a new one, and reports() filters the requests the servers recorded,
 * so servers must be running before any share.
 */
package com.torbedor.ting.modules.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.torbedor.ting.Host;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.Chapter;
import com.torbedor.ting.modules.AppRun;
import com.torbedor.ting.modules.BookDataService;
import com.torbedor.ting.modules.ChapterDataService;
import com.torbedor.ting.modules.MediaService;
import com.torbedor.ting.modules.play.PlayFrameActivity;
import com.torbedor.ting.modules.maingui.AboutActivity;
import com.torbedor.tingreader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServers;

/** Sharing the app (from About) and a played book (from the play screen): what each target's SDK is handed, and the share report. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * Page address every app share must target; the Weibo status text must also end with it.
     */
    private static final String APP_PAGE = "http://www.share-app.example/products/app";
    /**
     * Icon address QQ must receive as a single string and Qzone as the one element of its image
     * list.
     */
    private static final String APP_ICON = "http://media.share-app.example/i/icon120x120.png";

    private AboutActivity about;

    @Before
    public void openAbout() {
        // Started before the screen is built so that shares and their reports made during a test
        // reach the stub servers; stopServers ends them after every test.
        StubServers.start();
        Host.device();
        // setup() takes the activity through create, start and resume, so its views can be clicked
        // at once.
        about = Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    @After
    public void stopServers() {
        StubServers.stop();
    }

    @Test
    public void appGoesToWeChatChatOrMomentsOnlyWhenWeChatIsInstalled() {
        Object before = WXAPIFactory.getLastRequest();
        share(R.id.wechat_button);
        AppRun.idle(0);
        assertEquals("未安装微信", AppRun.toast());
        // Still the same object as before the click, so no request reached the WeChat SDK.
        assertSame(before, WXAPIFactory.getLastRequest());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Registering a package named com.tencent.mm with Robolectric's package manager is what
        // lets the app find WeChat installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        // Session is the chat scene and Timeline the Moments scene; each scene is mapped to the
        // button that should produce it.
        for (int scene : new int[] {SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline}) {
            Object last = WXAPIFactory.getLastRequest();
            share(scene == SendMessageToWX.Req.WXSceneSession ? R.id.wechat_button : R.id.wechat_quan_button);
            // Compared by identity, so a new request is detected even if it equals the previous
            // one; the test fails if the wait ends without one.
            assertTrue(Host.idleUntil(() -> WXAPIFactory.getLastRequest() != last));
            SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastRequest();
            assertEquals(scene, req.scene);
            assertEquals(APP_PAGE, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
            // The web page must carry a non-empty thumbnail.
            assertTrue(req.message.thumbData.length > 0);
        }
    }

    @Test
    public void appGoesToQqAndQzoneWithItsPageAndIcon() {
        Bundle before = Tencent.getLastRequest();
        share(R.id.qq_button);
        // Waits on identity with the Bundle seen before the click, so a request left by an earlier
        // share is not mistaken for this one.
        assertTrue(Host.idleUntil(() -> Tencent.getLastRequest() != before));
        Bundle qq = Tencent.getLastRequest();
        assertEquals(APP_PAGE, qq.getString("targetUrl"));
        assertEquals(APP_ICON, qq.getString("imageUrl"));

        share(R.id.qoze_button);
        // Waiting for a Bundle other than the QQ one makes sure the Qzone request is read rather
        // than the QQ request again.
        assertTrue(Host.idleUntil(() -> Tencent.getLastRequest() != qq));
        Bundle qzone = Tencent.getLastRequest();
        assertEquals(APP_PAGE, qzone.getString("targetUrl"));
        assertEquals(Arrays.asList(APP_ICON), qzone.getStringArrayList("imageUrl"));

        // Reports arrive asynchronously, so the wait for two comes before their ways are checked;
        // the expected order is the order of the two shares.
        assertTrue(Host.idleUntil(() -> reports("app").size() == 2));
        assertEquals(Arrays.asList("qq", "qq_qzone"), reports("app"));
    }

    @Test
    public void playedBookGoesOutWithItsSharePageAndAudio() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        Book book = BookDataService.getInstance().insert("900001");
        Chapter first = ChapterDataService.getInstance().quaryFromDatabaseFirst(book, 0);
        // Inserts book 900001, takes its first chapter and makes it the current play task, so the
        // play screen opened for that id has a playing book to share.
        MediaService.getInstance().updatePlayTask(book, first);
        Intent intent = new Intent(about, PlayFrameActivity.class).putExtra("from", 1).putExtra("book_id", "900001");
        PlayFrameActivity play = Robolectric.buildActivity(PlayFrameActivity.class, intent).setup().get();

        Bundle before = Tencent.getLastRequest();
        play.findViewById(R.id.ivShare).performClick();
        // The play screen's share button opens a dialog, and its QQ button is clicked on the
        // newest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.qq_button).performClick();
        assertTrue(Host.idleUntil(() -> Tencent.getLastRequest() != before));
        Bundle qq = Tencent.getLastRequest();
        assertEquals(book.getTitle(), qq.getString("title"));
        // A book share targets the book's own page, built from its id, not the app page.
        assertEquals("http://www.share-app.example/book?id=900001", qq.getString("targetUrl"));
        assertEquals(book.getCoverUrl(), qq.getString("imageUrl"));

        Object last = WXAPIFactory.getLastRequest();
        play.findViewById(R.id.ivShare).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.wechat_quan_button).performClick();
        assertTrue(Host.idleUntil(() -> WXAPIFactory.getLastRequest() != last));
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastRequest();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals(book.getTitle(), req.message.title);
        // For a book the WeChat message carries music rather than a web page, with musicUrl
        // pointing at the book page.
        WXMusicObject music = (WXMusicObject) req.message.mediaObject;
        assertEquals("http://www.share-app.example/book?id=900001", music.musicUrl);
        // a free chapter: the audio itself goes along
        assertTrue(music.musicDataUrl, music.musicDataUrl.startsWith("http://") && !music.musicDataUrl.equals(music.musicUrl));

        assertTrue(Host.idleUntil(() -> reports("book").size() == 2));
        // Book shares report under type book, with way weixin for the Moments share.
        assertEquals(Arrays.asList("qq", "weixin"), reports("book"));
    }

    /** The "way" of each share report the server got for one type of share. */
    private static List<String> reports(String type) {
        List<String> ways = new ArrayList<>();
        // Walks every request the stub servers recorded, in recorded order; a matching record
        // without a way adds null.
        for (Map<String, String> r : StubServers.records()) {
            // The literal and the type argument are the receivers of equals, so records lacking
            // kind or type are skipped rather than throwing.
            if ("share_report".equals(r.get("kind")) && type.equals(r.get("type"))) {
                ways.add(r.get("way"));
            }
        }
        return ways;
    }

    @Test
    public void sinaWeiboSignsOnThenPostsTheComposedCard() {
        Object signOn = SsoHandler.getLastAuthInfo();
        share(R.id.sina_weibo_button);
        // A different auth info object shows authorize was called for this share.
        assertNotSame(signOn, SsoHandler.getLastAuthInfo());
        // the Weibo app answers the sign-on with a token
        Intent answer = new Intent().putExtra("access_token", "weibo-token").putExtra("expires_in", "3600");
        // 32973 is the only request code SsoHandler.authorizeCallBack answers; RESULT_OK passes
        // the intent's extras to onComplete, giving a token valid for 3600 seconds.
        shadowOf(about).callOnActivityResult(32973, Activity.RESULT_OK, answer);
        Intent compose = AppRun.nextStarted();
        // A completed sign-on must start the Weibo compose screen.
        assertEquals(WeiboUI.class.getName(), compose.getComponent().getClassName());

        WeiboUI ui = Robolectric.buildActivity(WeiboUI.class, compose).setup().get();
        assertEquals("分享到新浪微博", ((TextView) ui.findViewById(R.id.tvTitle)).getText().toString());
        ((EditText) ui.findViewById(R.id.usercomment)).setText("worth a listen");
        ui.findViewById(R.id.btnSubmit).performClick();

        // requestAsync only records its call and never answers, so the upload is read back with no
        // network.
        assertEquals("https://api.weibo.com/2/statuses/upload.json", AsyncWeiboRunner.getLastUrl());
        WeiboParameters sent = AsyncWeiboRunner.getLastParameters();
        assertEquals("weibo-token", sent.get("access_token"));
        String status = (String) sent.get("status");
        // The status must hold the user's comment and end with the app page.
        assertTrue(status, status.contains("worth a listen") && status.endsWith(APP_PAGE));
        assertEquals(640, ((Bitmap) sent.get("pic")).getWidth());
        // The card image is also saved as abc.png on external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "abc.png").isFile());
        // The compose screen finishes right after submitting, with no reply from the runner
        // needed.
        assertTrue(ui.isFinishing());

        // with the token kept, the next share goes straight to the compose screen
        share(R.id.sina_weibo_button);
        assertEquals(WeiboUI.class.getName(), AppRun.nextStarted().getComponent().getClassName());
    }

    /**
     * Asserts that the dialog opened from the About screen is a showing TingShareDialog before
     * clicking, so a dialog that failed to open fails here rather than at a later wait.
     */
    private void share(int target) {
        about.findViewById(R.id.areaShare).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TingShareDialog && dialog.isShowing());
        dialog.findViewById(target).performClick();
    }
}
