package com.torbedor.ting.modules;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.torbedor.iReader.Platform.Collection.behavior.BConfig;
import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.SPHelper;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.Chapter;
import com.torbedor.ting.base.net.http.liteserver.SimpleHttpServer;
import com.torbedor.ting.controls.dialog.TingMessageBox;
import com.torbedor.ting.modules.activity.MainFaceActivity;
import com.torbedor.ting.modules.activity.SplashActivity;
import com.torbedor.ting.modules.behavior.PlayTimeLength;
import com.torbedor.ting.modules.media.IPlayer;
import com.torbedor.ting.modules.media.MediaBackgroundDirector;
import com.torbedor.ting.modules.media.MediaCallbackFrontFilter;
import com.torbedor.ting.modules.media.TingMediaPlayer;
import com.torbedor.ting.modules.media.TingPlayerController;
import com.torbedor.ting.modules.media.extra.ExtraController;
import com.torbedor.ting.modules.media.extra.MediaButtonsReceiver;
import com.torbedor.ting.modules.media.proxy.MediaFileBlock;
import com.torbedor.ting.modules.media.local.LocalMediaBookLoader;
import com.torbedor.ting.modules.online.OnlineOrderActivity;
import com.torbedor.ting.modules.pay.PayService;
import com.torbedor.ting.modules.play.PlayFrameActivity;
import com.torbedor.ting.modules.playlist.PlayListFrameActivity;
import com.torbedor.ting.modules.playlist.PlayListItemView;
import com.torbedor.ting.modules.scene.TimingScene;
import com.torbedor.ting.modules.scene.TimingSceneDialog;
import com.torbedor.ting.modules.setting.PlayerBehavior;
import com.torbedor.ting.modules.widget.DesktopWidget;
import com.torbedor.ting.modules.widget.WidgetService;
import com.torbedor.tingreader.R;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.util.DataSource;
import org.json.JSONObject;

import stubs.server.StubServers;

/**
 * Listening from the program's start: the launcher, the main screen's play bar, the play screen,
 * and the broadcasts and services the system delivers. Robolectric's MediaPlayer shadow is the
 * device's player; a local book is a folder of files added the way the file screens add it.
 */
@RunWith(RobolectricTestRunner.class)
public class ListeningTest {

    private static final int MINUTE = 60000;

    private Application app;
    private TingServiceHost host;
    private Activity main;
    private File bookDir;
    private MediaPlayer player;
    private TimeZone timeZone;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        timeZone = TimeZone.getDefault();
        // The night prompt reads the wall clock's local hour: the tests run at noon.
        localHour(12);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2 * MINUTE, 0));
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = mp);
        newProcess();
    }

    @After
    public void tearDown() throws Exception {
        stopPlayer();
        SimpleHttpServer.getInstance().stopServer();
        TimeZone.setDefault(timeZone);
    }

    @Test
    public void localBookPlaysPausesSeeksSkipsAdvancesAndKeepsPosition() throws Exception {
        File first = book("book1", 2 * MINUTE, "01.mp3", "02.mp3", "03.mp3")[0];
        TingPlayerController ctl = AppModule.getPlayController();

        LocalMediaBookLoader.getInstance().play(first);
        waitFor(() -> ctl.getPlayerStatus() == 3);
        assertEquals("01.mp3", ((TextView) main.findViewById(R.id.tvPlayControlBarTitle)).getText().toString());
        assertTrue(player.isPlaying());

        // pause and resume from the play bar
        main.findViewById(R.id.btnPause).performClick();
        assertEquals(4, ctl.getPlayerStatus());
        assertFalse(player.isPlaying());
        main.findViewById(R.id.btnPlay).performClick();
        waitFor(() -> ctl.getPlayerStatus() == 3);
        assertTrue(player.isPlaying());

        // 30 s later the ticks have the position; the play screen jumps +15 s and -15 s
        clock(30000);
        waitFor(() -> near(30000, chapter().getCurrentDuration()));
        Activity play = openPlayScreen();
        clickBetweenTicks(play.findViewById(R.id.btnPlaylistControlBar_fast_forward));
        waitFor(() -> ctl.getPlayerStatus() == 3 && near(45000, chapter().getCurrentDuration()));
        assertTrue(near(45000, player.getCurrentPosition()));
        clickBetweenTicks(play.findViewById(R.id.btnPlaylistControlBar_rewind));
        waitFor(() -> ctl.getPlayerStatus() == 3 && near(30000, chapter().getCurrentDuration()));
        assertTrue(near(30000, player.getCurrentPosition()));

        // next and previous; the left chapter's position is saved and restored
        play.findViewById(R.id.btnPlaylistControlBarNext).performClick();
        waitFor(() -> ctl.getPlayerStatus() == 3 && "02.mp3".equals(chapter().getChapterTitle()));
        play.findViewById(R.id.btnPlaylistControlBarPrevious).performClick();
        waitFor(() -> ctl.getPlayerStatus() == 3 && "01.mp3".equals(chapter().getChapterTitle()));
        waitFor(() -> near(30000, player.getCurrentPosition()));

        // at the end of the chapter the next one starts by itself
        clock(2 * MINUTE);
        waitFor(() -> ctl.getPlayerStatus() == 3 && "02.mp3".equals(chapter().getChapterTitle()));
        assertEquals("02.mp3", ((TextView) main.findViewById(R.id.tvPlayControlBarTitle)).getText().toString());
    }

    @Test
    public void lastBookResumesFromPlayBarNotificationAndHeadset() throws Exception {
        File second = book("book3", 2 * MINUTE, "01.mp3", "02.mp3")[1];
        LocalMediaBookLoader.getInstance().play(second);
        waitFor(() -> AppModule.getPlayController().getPlayerStatus() == 3);
        clock(40000);
        waitFor(() -> near(40000, chapter().getCurrentDuration()));
        main.findViewById(R.id.btnPause).performClick();

        // a new process: the play bar shows the stored book and its play button resumes it
        newProcess();
        TextView barTitle = main.findViewById(R.id.tvPlayControlBarTitle);
        assertEquals("02.mp3", barTitle.getText().toString());
        main.findViewById(R.id.btnPlay).performClick();
        waitFor(() -> AppModule.getPlayController().getPlayerStatus() == 3 && near(40000, player.getCurrentPosition()));
        main.findViewById(R.id.btnPause).performClick();

        // a new process started by the notification's play button: the service gets the action
        newProcess(false);
        Intent notifyPlay = new Intent(app.getPackageName() + ".contracts.play");
        app.sendBroadcast(notifyPlay);
        shadowOf(Looper.getMainLooper()).idle();
        Intent start;
        while ((start = shadowOf(app).getNextStartedService()) != null && start.getAction() == null) {
        }
        Robolectric.buildService(TingServiceHost.class, start).create().startCommand(0, 1);
        waitFor(() -> AppModule.getPlayController().getPlayerStatus() == 3 && near(40000, player.getCurrentPosition()));
        assertEquals("02.mp3", chapter().getChapterTitle());
        AppModule.getPlayController().pause();

        // a new process, then a headset button press with nothing loaded
        newProcess();
        app.sendOrderedBroadcast(mediaButton(KeyEvent.KEYCODE_HEADSETHOOK), null);
        waitFor(() -> AppModule.getPlayController().getPlayerStatus() == 3 && near(40000, player.getCurrentPosition()));
    }

    @Test
    public void controlSurfacesPauseResumeAndSkip() throws Exception {
        File first = book("book5", 2 * MINUTE, "01.mp3", "02.mp3", "03.mp3")[0];
        TingPlayerController ctl = AppModule.getPlayController();
        int widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(DesktopWidget.class, R.layout.widget_media_control);
        LocalMediaBookLoader.getInstance().play(first);
        waitFor(() -> ctl.getPlayerStatus() == 3);

        // notification player: pause, play, next, previous
        clickNotification(R.id.ivPlay);
        waitFor(() -> ctl.getPlayerStatus() == 4);
        clickNotification(R.id.ivPlay);
        waitFor(() -> ctl.getPlayerStatus() == 3);
        clickNotification(R.id.ivNext);
        waitFor(() -> ctl.getPlayerStatus() == 3 && "02.mp3".equals(chapter().getChapterTitle()));
        clickNotification(R.id.ivPrevious);
        waitFor(() -> ctl.getPlayerStatus() == 3 && "01.mp3".equals(chapter().getChapterTitle()));

        // desktop widget: shows the chapter; its buttons go to WidgetService
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
        assertEquals("01.mp3", ((TextView) widget.findViewById(R.id.tvTitle)).getText().toString());
        clickWidget(widgetId, R.id.widgetIvNext);
        waitFor(() -> ctl.getPlayerStatus() == 3 && "02.mp3".equals(chapter().getChapterTitle()));
        clickWidget(widgetId, R.id.widgetIvPlayOrPause);
        waitFor(() -> ctl.getPlayerStatus() == 4);
        clickWidget(widgetId, R.id.widgetIvPlayOrPause);
        waitFor(() -> ctl.getPlayerStatus() == 3);
        clickWidget(widgetId, R.id.widgetIvPrevious);
        waitFor(() -> ctl.getPlayerStatus() == 3 && "01.mp3".equals(chapter().getChapterTitle()));

        // media buttons: next at once, a single hook press pauses after the double-press window,
        // a double press skips
        app.sendOrderedBroadcast(mediaButton(KeyEvent.KEYCODE_MEDIA_NEXT), null);
        waitFor(() -> ctl.getPlayerStatus() == 3 && "02.mp3".equals(chapter().getChapterTitle()));
        app.sendOrderedBroadcast(mediaButton(KeyEvent.KEYCODE_HEADSETHOOK), null);
        waitFor(() -> ctl.getPlayerStatus() == 4);
        main.findViewById(R.id.btnPlay).performClick();
        waitFor(() -> ctl.getPlayerStatus() == 3);
        app.sendOrderedBroadcast(mediaButton(KeyEvent.KEYCODE_HEADSETHOOK), null);
        shadowOf(Looper.getMainLooper()).idle();
        app.sendOrderedBroadcast(mediaButton(KeyEvent.KEYCODE_HEADSETHOOK), null);
        waitFor(() -> ctl.getPlayerStatus() == 3 && "03.mp3".equals(chapter().getChapterTitle()));
        Thread.sleep(900);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ctl.getPlayerStatus());

        // headset unplugged
        app.sendBroadcast(new Intent("android.intent.action.HEADSET_PLUG").putExtra("state", 0));
        waitFor(() -> ctl.getPlayerStatus() == 4);
        main.findViewById(R.id.btnPlay).performClick();
        waitFor(() -> ctl.getPlayerStatus() == 3);

        // a phone call pauses and its end resumes; so do audio focus loss and gain
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        waitFor(() -> ctl.getPlayerStatus() == 4);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        waitFor(() -> ctl.getPlayerStatus() == 3);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        waitFor(() -> ctl.getPlayerStatus() == 4);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        waitFor(() -> ctl.getPlayerStatus() == 3);
    }

    @Test
    public void sleepTimerByMinutesAndByChaptersAndNightPrompt() throws Exception {
        File first = book("book4", 60 * MINUTE, "long1.mp3", "long2.mp3", "long3.mp3")[0];
        TingPlayerController ctl = AppModule.getPlayController();
        LocalMediaBookLoader.getInstance().play(first);
        waitFor(() -> ctl.getPlayerStatus() == 3);

        // 20 minutes, chosen on the play screen's menu
        Activity play = openPlayScreen();
        play.findViewById(R.id.ivMore).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ivTimeStop).performClick();
        Dialog minutes = ShadowDialog.getLatestDialog();
        minutes.findViewById(R.id.chooseItem2).performClick();
        minutes.findViewById(R.id.btnSet).performClick();
        assertTrue(PlayerBehavior.hasEnableTimedNumStop());
        // the deadline is kept in wall-clock time, which Robolectric does not move
        Field deadline = MediaBackgroundDirector.class.getDeclaredField("scheduledStopTimePoint");
        deadline.setAccessible(true);
        long left = deadline.getLong(MediaBackgroundDirector.getInstance()) - System.currentTimeMillis();
        assertTrue(left > 20 * MINUTE - 5000 && left <= 20 * MINUTE);
        clock(19 * MINUTE);
        waitFor(() -> chapter().getCurrentDuration() >= 19 * MINUTE);
        assertEquals(3, ctl.getPlayerStatus());
        // twenty minutes have passed: the next tick pauses, then stops
        deadline.setLong(MediaBackgroundDirector.getInstance(), System.currentTimeMillis());
        waitFor(() -> ctl.getPlayerStatus() == 0);
        assertFalse(PlayerBehavior.hasEnableTimedNumStop());

        // two chapters: the first end advances, the second end stops
        play.findViewById(R.id.ivMore).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ivChapterStop).performClick();
        Dialog chapters = ShadowDialog.getLatestDialog();
        chapters.findViewById(R.id.chooseItem2).performClick();
        chapters.findViewById(R.id.btnSet).performClick();
        main.findViewById(R.id.btnPlay).performClick();
        waitFor(() -> ctl.getPlayerStatus() == 3);
        clock(60 * MINUTE);
        waitFor(() -> ctl.getPlayerStatus() == 3 && "long2.mp3".equals(chapter().getChapterTitle()));
        clock(60 * MINUTE);
        waitFor(() -> ctl.getPlayerStatus() == 0);
        assertEquals("long2.mp3", chapter().getChapterTitle());
        assertFalse(PlayerBehavior.hasEnableAutoStopChaptersNum());

        assertFalse(ShadowDialog.getLatestDialog() instanceof TimingSceneDialog);

        // at night the first position tick in the foreground offers the timer
        localHour(23);
        newProcess();
        main.findViewById(R.id.btnPlay).performClick();
        waitFor(() -> AppModule.getPlayController().getPlayerStatus() == 3);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimingSceneDialog);
    }

    @Test
    public void onlineChapterPlaysThroughTheProxyAfterTheOrderAndUnpaidOpensTheOrderPage() throws Exception {
        startStubs();
        try {
            TingPlayerController ctl = AppModule.getPlayController();
            // a free chapter: the order gives its address, the player reads it from the proxy
            Activity playlist = playingOnWifi("第1集 灯塔");
            String source = ctl.getCurrentMediaUri();
            SimpleHttpServer proxy = SimpleHttpServer.getInstance();
            String prefix = "http://" + proxy.getAddr() + ":" + proxy.getPort() + "/http://audio.example/audio/900002/1.mp3";
            assertTrue(source, source.startsWith(prefix));
            try (InputStream in = new URL(source).openStream()) {
                assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/audio/clip1.mp3")), in.readAllBytes());
            }

            // a lost connection is replayed three times, the fourth reaches the listener
            for (int i = 0; i < 3; i++) {
                MediaPlayer before = player;
                shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
                assertTrue(player != before);
                waitFor(() -> ctl.getPlayerStatus() == 3);
            }
            shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            waitFor(() -> "网络不给力".equals(AppRun.toast()));
            assertEquals(5, ctl.getPlayerStatus());

            // a chapter past the free ones is refused and the order page opens
            chapterRow(playlist, "第4集 黑猫").performClick();
            waitFor(() -> shadowOf(app).peekNextStartedActivity() != null
                    && OnlineOrderActivity.class.getName().equals(shadowOf(app).peekNextStartedActivity().getComponent().getClassName()));
            assertEquals("第1集 灯塔", chapter().getChapterTitle());
        } finally {
            StubServers.stop();
        }
    }

    /** An online chapter that the device player can't open ends in the error state at once. */
    @Test
    public void anOnlineChapterThePlayerCannotOpenEndsInError() throws Exception {
        startStubs();
        try {
            // the device player knows no source: setting one throws
            ShadowMediaPlayer.setMediaInfoProvider(source -> null);
            network(ConnectivityManager.TYPE_WIFI);
            chapterRow(onlinePlaylist(), "第1集 灯塔").performClick();
            waitFor(() -> AppModule.getPlayController().getPlayerStatus() == 5);
        } finally {
            StubServers.stop();
        }
    }

    @Test
    public void atFullBufferTheNextChapterStartIsCachedAndPlayedFromTheCache() throws Exception {
        startStubs();
        try {
            TingPlayerController ctl = AppModule.getPlayController();
            Activity playlist = playingOnWifi("第1集 灯塔");

            // the next chapter's address is known once ordered, and kept as a download order keeps it
            Chapter next = ChapterDataService.getInstance().queryFromDatabase(MediaService.getInstance().getLastPlayBook(), 1, 0);
            assertTrue(PayService.getIntance().pay(MediaService.getInstance().getLastPlayBook(), next));
            ChapterDataService.getInstance().updateFromDataBase(next, new String[] {"t_url", "'" + next.getUrl() + "'"});
            String file = "GET audio.example/audio/900002/2.mp3";

            // the device's player has the whole chapter: the next one's first block is fetched
            Field listener = MediaPlayer.class.getDeclaredField("mOnBufferingUpdateListener");
            listener.setAccessible(true);
            ((MediaPlayer.OnBufferingUpdateListener) listener.get(player)).onBufferingUpdate(player, 100);
            waitFor(() -> MediaFileBlock.findBlock(next.getUrl()) != null);
            long fetched = StubServers.requests().stream().filter(r -> r.startsWith(file)).count();
            assertTrue(fetched > 0);

            // the next chapter plays from the proxy, which serves it from the cache
            chapterRow(playlist, "第2集 来客").performClick();
            waitFor(() -> ctl.getPlayerStatus() == 3 && "第2集 来客".equals(chapter().getChapterTitle()));
            try (InputStream in = new URL(ctl.getCurrentMediaUri()).openStream()) {
                assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/audio/clip2.mp3")), in.readAllBytes());
            }
            assertEquals(fetched, StubServers.requests().stream().filter(r -> r.startsWith(file)).count());
        } finally {
            StubServers.stop();
        }
    }

    @Test
    public void onMobileDataRemotePlaybackAsksFirstAndPausesOnTheSwitch() throws Exception {
        startStubs();
        try {
            network(ConnectivityManager.TYPE_MOBILE);
            TingPlayerController ctl = AppModule.getPlayController();
            Activity playlist = onlinePlaylist();

            // starting an online chapter on mobile data asks first
            chapterRow(playlist, "第2集 来客").performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof TingMessageBox && ShadowDialog.getLatestDialog().isShowing());
            assertEquals(0, ctl.getPlayerStatus());
            ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
            waitFor(() -> ctl.getPlayerStatus() == 3);

            // the phone falls back from Wi-Fi to mobile data while an online chapter plays
            ShadowDialog.reset();
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            waitFor(() -> ctl.getPlayerStatus() == 4);
            Dialog prompt = ShadowDialog.getLatestDialog();
            assertTrue(prompt instanceof TingMessageBox && prompt.isShowing());
            assertEquals("已切换到非WIFI网络，是否要继续播放", ((TextView) prompt.findViewById(R.id.tvMessageBoxContent)).getText().toString());
            prompt.findViewById(R.id.btnOk).performClick();
            waitFor(() -> ctl.getPlayerStatus() == 3);
        } finally {
            StubServers.stop();
        }
    }

    @Test
    public void listenTimeIsReportedFromStartToPause() throws Exception {
        File first = book("book7", 2 * MINUTE, "01.mp3")[0];
        TingPlayerController ctl = AppModule.getPlayController();
        LocalMediaBookLoader.getInstance().play(first);
        waitFor(() -> ctl.getPlayerStatus() == 3);
        List<JSONObject> events = listenEvents();
        assertEquals(1, events.size());
        assertEquals(bookDir.getAbsolutePath(), events.get(0).getString("bid"));
        long begin = events.get(0).getLong("bi");

        main.findViewById(R.id.btnPause).performClick();
        events = listenEvents();
        assertEquals(2, events.size());
        assertTrue(events.get(1).getLong("ov") >= begin);

        // pausing again reports nothing; playing again starts a new span
        MediaService.getInstance().pause();
        main.findViewById(R.id.btnPlay).performClick();
        waitFor(() -> ctl.getPlayerStatus() == 3);
        events = listenEvents();
        assertEquals(3, events.size());
        assertTrue(events.get(2).has("bi"));
    }

    @Test
    public void aBrokenLocalFileIsNotReplayedAndAMissingOneIsDropped() throws Exception {
        File[] files = book("book8", 2 * MINUTE, "01.mp3", "02.mp3");
        TingPlayerController ctl = AppModule.getPlayController();
        LocalMediaBookLoader.getInstance().play(files[0]);
        waitFor(() -> ctl.getPlayerStatus() == 3);

        MediaPlayer before = player;
        shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_MALFORMED);
        waitFor(() -> "音频文件有错误".equals(AppRun.toast()));
        assertEquals(5, ctl.getPlayerStatus());
        assertTrue(player != before);

        // the next chapter's file is gone: its record is removed and nothing plays
        files[1].delete();
        main.findViewById(R.id.btnPlay).performClick();
        waitFor(() -> ctl.isPreparingOrPlaying());
        clock(2000);
        waitFor(() -> ctl.getPlayerStatus() == 3);
        clock(2 * MINUTE);
        waitFor(() -> "文件已经不存在".equals(AppRun.toast()));
        assertEquals(0, ctl.getPlayerStatus());
        assertEquals(1, ChapterDataService.getInstance().queryChaptersCount(bookDir.getAbsolutePath()));
    }

    @Test
    public void qualityFollowsTheNetworkAndADownloadedCopyComesFirst() throws Exception {
        Book book = new Book();
        book.setBookId("900077");
        book.setFrom(1);
        Chapter[] rows = new Chapter[2];
        for (int quality = 0; quality < 2; quality++) {
            rows[quality] = new Chapter();
            rows[quality].setBookId("900077");
            rows[quality].setChapterTitle("q" + quality);
            rows[quality].setQuality(quality);
            ChapterDataService.getInstance().insertOrUpdate(rows[quality]);
        }
        MediaService ms = MediaService.getInstance();

        network(ConnectivityManager.TYPE_WIFI);
        assertEquals(1, ms.getTheChapter(book, rows[0]).getQuality());
        PlayerBehavior.setWifiPlayQuality(0);
        assertEquals(0, ms.getTheChapter(book, rows[1]).getQuality());
        network(ConnectivityManager.TYPE_MOBILE);
        assertEquals(0, ms.getTheChapter(book, rows[1]).getQuality());
        PlayerBehavior.setUnWifiPlayQuality(1);
        assertEquals(1, ms.getTheChapter(book, rows[0]).getQuality());

        // a downloaded copy wins over the network's choice
        rows[0].setDownloadStatus(1);
        ChapterDataService.getInstance().updateFromDatabaseForDownloadStatus(rows[0]);
        assertEquals(0, ms.getTheChapter(book, rows[1]).getQuality());
    }

    // ---- the host's part and small helpers ----

    /** The listen-time events of this test's book in the behaviour log the program keeps for upload. */
    private List<JSONObject> listenEvents() throws Exception {
        List<JSONObject> lines = new ArrayList<>();
        File[] files = new File(BConfig.mBehaviorLogPath).listFiles();
        for (File f : files == null ? new File[0] : files) {
            for (String line : Files.readAllLines(f.toPath())) {
                JSONObject event = new JSONObject(line);
                if ("no_bid_time".equals(event.getString("a"))) {
                    JSONObject params = new JSONObject(event.getString("p"));
                    if (bookDir.getAbsolutePath().equals(params.getString("bid"))) {
                        lines.add(params);
                    }
                }
            }
        }
        return lines;
    }

    /** Other test runs on this machine may hold port 80 for a while. */
    private static void startStubs() throws InterruptedException {
        for (int i = 0; ; i++) {
            try {
                StubServers.start();
                return;
            } catch (IllegalStateException busy) {
                if (i == 60) {
                    throw busy;
                }
                Thread.sleep(500);
            }
        }
    }

    /** The play list of an online book of the catalogue, as the search and store pages open it. */
    private Activity onlinePlaylist() throws Exception {
        Intent list = new Intent(main, PlayListFrameActivity.class).putExtra("book_id", "900002").putExtra("from", 1);
        Activity playlist = Robolectric.buildActivity(PlayListFrameActivity.class, list).setup().get();
        waitFor(() -> chapterRow(playlist, "第4集 黑猫") != null);
        return playlist;
    }

    /** On Wi-Fi, the given chapter of the online book playing, started from its play list; returns the list. */
    private Activity playingOnWifi(String title) throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        Activity playlist = onlinePlaylist();
        chapterRow(playlist, title).performClick();
        waitFor(() -> AppModule.getPlayController().getPlayerStatus() == 3);
        return playlist;
    }

    /**
     * A new process of the program: the statics it keeps per process start empty (the test JVM
     * keeps them between tests), the launcher starts it and the system binds its service.
     */
    private void newProcess() throws Exception {
        newProcess(true);
    }

    private void newProcess(boolean launch) throws Exception {
        stopPlayer();
        SimpleHttpServer.getInstance().stopServer();
        set(SimpleHttpServer.class, "sInstance", null);
        set(AppModule.class, "hasInitialized", false);
        set(AppModule.class, "playController", null);
        AppModule.hasMainViewInitialized = false;
        AppModule.tingServiceHost = null;
        set(MediaService.class, "mInstance", create(MediaService.class));
        set(BookDataService.class, "Instance", create(BookDataService.class));
        set(ChapterDataService.class, "Instance", null);
        set(SPHelper.class, "sInstance", null);
        for (Class<?> c : new Class<?>[] {MediaCallbackFrontFilter.class, MediaBackgroundDirector.class}) {
            set(c, "instance", null);
        }
        set(PlayTimeLength.class, "Instance", null);
        set(TimingScene.class, "Instance", null);
        set(PlayerBehavior.class, "hasEnableChaptersNumStop", false);
        set(PlayerBehavior.class, "hasEnableTimedStop", false);
        set(ExtraController.class, "headSetReceiver", null);
        set(ExtraController.class, "mComponentName", null);
        set(MediaButtonsReceiver.class, "isWaitingForSecondKey", false);

        host = Robolectric.buildService(TingServiceHost.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TingServiceHost.class), host.onBind(null));
        if (launch) {
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
            main = Robolectric.buildActivity(MainFaceActivity.class, nextActivity(splash)).setup().get();
        }
    }

    /** The player of the ending process stops its ticks. */
    private static void stopPlayer() throws Exception {
        IPlayer old = (IPlayer) get(AppModule.getPlayController(), "mPlayer");
        if (old != null) {
            old.dispose();
        }
    }

    /** A folder of audio files; each is a chapter of the given length to the player. */
    private File[] book(String dir, int length, String... names) throws Exception {
        bookDir = new File(app.getExternalFilesDir(null), dir);
        bookDir.mkdirs();
        File[] files = new File[names.length];
        for (int i = 0; i < names.length; i++) {
            files[i] = new File(bookDir, names[i]);
            try (RandomAccessFile raf = new RandomAccessFile(files[i], "rw")) {
                raf.setLength(110 * 1024);
            }
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(files[i].getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(length, 0));
        }
        return files;
    }

    /** The row of the play list that shows the given chapter title. */
    private static View chapterRow(Activity playlist, String title) {
        List<PlayListItemView> rows = AppRun.all(playlist.getWindow().getDecorView(), PlayListItemView.class,
                v -> title.equals(((TextView) v.findViewById(R.id.tvTitle)).getText().toString()));
        return rows.isEmpty() ? null : rows.get(0).findViewById(R.id.layoutRoot);
    }

    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static Chapter chapter() {
        return MediaService.getInstance().getLastPlayChapter();
    }

    private Activity openPlayScreen() {
        main.findViewById(R.id.layoutRoot).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayFrameActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PlayFrameActivity.class, intent).setup().get();
    }

    /**
     * A seek button's click with the player's 1 s tick held off: a tick that read the position
     * before the click and stored it into the chapter after would replace the click's target.
     */
    private static void clickBetweenTicks(View button) throws Exception {
        Field lock = TingMediaPlayer.class.getDeclaredField("stateLocker");
        lock.setAccessible(true);
        synchronized (lock.get(get(AppModule.getPlayController(), "mPlayer"))) {
            button.performClick();
        }
    }

    private void clickNotification(int id) throws Exception {
        Notification n = shadowOf(host).getLastForegroundNotification();
        n.contentView.apply(app, null).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void clickWidget(int widgetId, int id) throws Exception {
        shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId).findViewById(id).performClick();
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (!WidgetService.class.getName().equals(intent.getComponent().getClassName()));
        Robolectric.buildService(WidgetService.class, intent).create().startCommand(0, 1);
    }

    private static Intent mediaButton(int keyCode) {
        return new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    /** Positions are compared within a second: the ticks report them once a second. */
    private static boolean near(int expected, int actual) {
        return Math.abs(expected - actual) < 1000;
    }

    /** A fixed-offset time zone in which the app's wall clock (Robolectric's) now shows the given hour. */
    private static void localHour(int hour) {
        int utcHour = Instant.ofEpochMilli(ShadowSystem.currentTimeMillis()).atZone(ZoneOffset.UTC).getHour();
        int offset = Math.floorMod(hour - utcHour, 24);
        if (offset > 12) {
            offset -= 24;
        }
        TimeZone.setDefault(TimeZone.getTimeZone(offset == 0 ? "Etc/GMT" : "Etc/GMT" + (offset > 0 ? "-" : "+") + Math.abs(offset)));
    }

    private static void clock(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static Intent nextActivity(Activity from) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int k = 0; k < 40; k++) {
            looper.idle();
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            looper.idleFor(Duration.ofMillis(500));
            Thread.sleep(5);
        }
        throw new AssertionError("no next screen");
    }

    /**
     * Background threads and the player's 1 s ticks do the work; the main looper runs what they
     * post. The clock stays put (positions too) unless a seek waits on it.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int k = 0; k < 2000 && !done.getAsBoolean(); k++) {
            looper.idle();
            // A seek to a spot within a second of the one before ends (state 8 to 3) only once
            // the position has moved a second: let that second pass.
            if (k % 150 == 149 && AppModule.getPlayController().getPlayerStatus() == 8) {
                clock(1000);
            }
            Thread.sleep(10);
        }
        looper.idle();
        assertTrue("condition not reached: status " + AppModule.getPlayController().getPlayerStatus() + " chapter " + (chapter() == null ? null : chapter().getChapterTitle() + "@" + chapter().getCurrentDuration()), done.getAsBoolean());
    }

    private static Object get(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    private static void set(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static Object create(Class<?> cls) throws Exception {
        Constructor<?> c = cls.getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }
}
