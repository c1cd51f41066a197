/*
 * Singleton that turns play, pause, stop and next/previous requests into calls on the app's play
 * controller, and keeps the last played book and chapter in step with the player. A play request
 * may first check for a vanished downloaded file and show a traffic-protection prompt. It then
 * reloads unsaved records from the database, resets the position near the chapter end, and either
 * resumes the same chapter or runs a pay check on a pool thread before handing a PlayTask to the
 * controller. saveState and saveChapterPosition take the controller's status and position, persist
 * play data and emit timing events. Next and previous choose between the quality 0 and quality 1
 * records of the neighbouring chapter.
 */
package com.torbedor.ting.modules;

import android.text.TextUtils;
import android.view.View;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.InternetStateMgr;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.Chapter;
import com.torbedor.ting.base.data.model.Quality;
import com.torbedor.ting.base.io.FileUtils;
import com.torbedor.ting.base.log.LogRoot;
import com.torbedor.ting.modules.behavior.PlayTimeLength;
import com.torbedor.ting.modules.media.PlayTask;
import com.torbedor.ting.modules.media.TingPlayerController;
import com.torbedor.ting.modules.pay.PayService;
import com.torbedor.ting.modules.setting.PlayerBehavior;
import com.torbedor.tingreader.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class MediaService {

    /**
     * Created eagerly when the class loads, so getInstance never builds a second instance.
     */
    private static volatile MediaService mInstance = new MediaService();

    // 播放控制
    private MediaService() {
    }

    public static MediaService getInstance() {
        return mInstance;
    }

    /**
     * Starts straight at improveData, skipping both the vanished-file repair and the traffic
     * prompt, and leaves the callbacks from an earlier play call in place.
     */
    public void playWithoutTrafficCheck(Book book, Chapter chapter, boolean finishChapterBegin) {
        improveData(book, chapter, finishChapterBegin);
    }

    public void play(Book book, Chapter chapter, boolean finishChapterBegin) {
        play(book, chapter, finishChapterBegin, null, null);
    }

    /**
     * The callbacks are kept in fields, replacing earlier ones, and are run later on the UI thread
     * by playTask or fullPosition. The repair check only runs when a fail callback is given,
     * because of the short-circuit. When it removes a record whose file is gone, the fail callback
     * runs and nothing plays.
     */
    public void play(Book book, Chapter chapter, boolean finishChapterBegin, Runnable playsuccess, Runnable playfail) {
        mPlaySuccess = playsuccess;
        mPlayFail = playfail;

        if (mPlayFail != null && repairChapterState(book, chapter)) {
            mPlayFail.run();
        } else {
            trafficCheck(book, chapter, finishChapterBegin);
        }
    }

    /**
     * Runs on the cached pool, so the caller never waits for the pay call.
     */
    public void playAndVerificationPermissionAsync(final Book book, final Chapter chapter) {
        ThreadService.runOnAnyThread(new Runnable() {
            @Override
            public void run() {
                // Pay and play requests run one at a time. A failed pay keeps the
                // pair so payResult(true) can retry it.
                synchronized (mPayLock) {
                    if (!PayService.getIntance().pay(book, chapter)) {
                        mbook = book;
                        mchapter = chapter;
                    } else {
                        playTask(book, chapter);
                        mbook = null;
                        mchapter = null;
                    }
                }
            }
        });
    }

    /**
     * Book and chapter of the last failed pay. payResult(true) replays them and clearPayResult
     * drops them.
     */
    private final Object mPayLock = new Object();
    private Book mbook;
    private Chapter mchapter;

    /**
     * A true result sends the stored pair back through playAndVerificationPermissionAsync, so pay
     * is asked again before playing. A false result keeps the pair.
     */
    public void payResult(boolean payResult) {
        if (payResult && mbook != null && mchapter != null) {
            playAndVerificationPermissionAsync(mbook, mchapter);
        }
    }

    public void clearPayResult() {
        mbook = null;
        mchapter = null;
    }

    // 播放控制
    private void playTask(Book book, Chapter chapter) {
        // When the chapter matches the last played one, the controller's current task is resumed
        // or replayed according to its status; otherwise a new task is played. The success
        // callback is posted after the hand-off whatever the controller then does.
        if (isPlayingTask(book, chapter)) {
            playTheSamePlayTask(new PlayTask(book, chapter));
        } else {
            AppModule.getPlayController().play(new PlayTask(book, chapter));
        }
        if (mPlaySuccess != null) {
            ThreadService.runOnUiThread(mPlaySuccess);
        }
    }

    /**
     * Decides by chapter equality alone. getLastPlayChapter also refreshes mChapter from the
     * controller or from storage as a side effect.
     */
    private boolean isPlayingTask(Book book, Chapter chapter) {
        Chapter lastChapter = MediaService.getInstance().getLastPlayChapter();
        return lastChapter != null && lastChapter.equals(chapter);
    }

    /**
     * An id of -1 marks a record that is not in the database. The book is reloaded by bookId, and
     * the chapter by book, index and quality. If a lookup gives null or still -1, a toast is shown
     * and playback stops here. Otherwise the database copies, not the caller's objects, go on to
     * fullPosition.
     */
    private void improveData(Book book, Chapter chapter, boolean finishChapterBegin) {
        if (book.getId() == -1) {
            book = BookDataService.getInstance().queryFromDatabase(book.getBookId());
        }
        if (chapter.getId() == -1) {
            chapter = ChapterDataService.getInstance().queryFromDatabase(book, chapter.getChapterIndex(), chapter.getQuality());
        }
        if (book == null || chapter == null || book.getId() == -1 || chapter.getId() == -1) {
            AppModule.showToast("请确认书籍被添加到了书架上");
        } else {
            fullPosition(book, chapter, finishChapterBegin);
        }
    }

    private Runnable mPlaySuccess;

    private Runnable mPlayFail;

    /**
     * The prompt appears only when all four hold: online book, chapter file not on disk, traffic
     * protection on, and a mobile connection. The dialog is shown on the UI thread, and only its
     * click listener goes on to improveData.
     */
    private void trafficCheck(final Book book, final Chapter chapter, final boolean finishChapterBegin) {
        final InternetStateMgr ism = InternetStateMgr.getInstance(AppModule.getAppContext());
        if (book.getFrom() == Book.BookFrom.ONLINE && !isMediaCached(book, chapter) && PlayerBehavior.isTrafficProtectionEnable() && ism.hasMobile()) {
            ThreadService.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppModule.showMessageBox("流量保护", "流量保护已开启，确定在非Wi-Fi下进行播放？", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            improveData(book, chapter, finishChapterBegin);
                        }
                    });
                }
            });

        } else {
            improveData(book, chapter, finishChapterBegin);
        }
    }

    /**
     * Local books count as cached without checking the file. Online chapters count as cached only
     * with a non-empty path whose file exists.
     */
    public boolean isMediaCached(Book book, Chapter chapter) {
        if (book.getFrom() == Book.BookFrom.LOCATION) {
            return true;
        }

        String mediaPath = chapter.getPath();
        if (TextUtils.isEmpty(mediaPath)) {
            return false;
        }

        return new File(mediaPath).exists();
    }

    /**
     * Time of the last throttled write in saveChapterPosition. It starts at 0, so the first call
     * always writes.
     */
    private long lastUpdateTime;

    private void fullPosition(Book book, Chapter chapter, boolean finishChapterBegin) {
        // Within 900 of the end, playback restarts from 0. For example, duration 10000 and current
        // 9500 leave 500, which is under 900, so the position becomes 0.
        if (chapter.getDuration() - chapter.getCurrentDuration() < 900) {
            chapter.setCurrentDuration(0);
        }

        LogRoot.debug("tr", "mediaservice fullPosition " + chapter.getCurrentDuration() + "...." + chapter.getDuration());

        // The same chapter in status 4 is resumed directly and skips the pay check. Every other
        // case goes through pay.
        if (isPlayingTask(book, chapter) && AppModule.getPlayController().getPlayerStatus() == 4) {

            AppModule.getPlayController().resume();
            if (mPlaySuccess != null) {
                ThreadService.runOnUiThread(mPlaySuccess);
            }
        } else {
            playAndVerificationPermissionAsync(book, chapter);
        }
    }

    private void playTheSamePlayTask(PlayTask playTask) {
        int playerState = AppModule.getPlayController().getPlayerStatus();
        // Any status other than 4, 0 or 5 leaves the controller untouched.
        if (playerState == 4) {
            // 播放继续
            AppModule.getPlayController().resume();
        } else if (playerState == 0 || playerState == 5) {
            // 播放底层任务
            AppModule.getPlayController().play(playTask);
        }
    }

    public void pause() {
        int playerStatus = AppModule.getPlayController().getPlayerStatus();
        // Statuses 1, 7 and 8 are stopped rather than paused. Every other status goes to the
        // controller's pause.
        if (playerStatus == 1 || playerStatus == 7
                || playerStatus == 8) {
            AppModule.getPlayController().stop();
        } else {
            AppModule.getPlayController().pause();
        }
    }

    public void stop() {

        // Status 0 skips the call entirely.
        if (AppModule.getPlayController().getPlayerStatus() != 0) {
            AppModule.getPlayController().stop();
        }
    }

    public void stop(Book book) {
        Book playingBook = MediaService.getInstance().getLastPlayBook();
        // Compares the given book with the last played one, so book must not be null. On a match,
        // the controller's task is cleared before stopping.
        if (book.equals(playingBook)) {
            AppModule.getPlayController().clearPlayTask();
            stop();
        }
    }

    /**
     * A null chapter does nothing. On a match by isSameChapter, local books are stopped and their
     * task cleared, while online books are only paused.
     */
    public void stop(Book book, Chapter chapter) {
        if (chapter != null) {
            Chapter playingChapter = MediaService.getInstance().getLastPlayChapter();
            if (chapter.isSameChapter(playingChapter)) {
                if (book.getFrom() == Book.BookFrom.LOCATION) {
                    AppModule.getPlayController().clearPlayTask();
                    stop();
                } else {
                    pause();
                }
            }
        }
    }

    public Chapter playNext() {
        return playNext(null);
    }

    public Chapter playNext(Runnable runnable) {
        // Works from the last played pair, which comes from storage when the controller has no
        // task.
        Book book = MediaService.getInstance().getLastPlayBook();
        Chapter chapter = MediaService.getInstance().getLastPlayChapter();
        return playNext(book, chapter, runnable);
    }

    public Chapter playNext(Book book, Chapter chapter, Runnable runnable) {
        // Looks up index + 1 in quality 0 and quality 1. When neither exists, a toast is shown and
        // null is returned.
        Chapter standardChapter = ChapterDataService.getInstance().queryFromDatabase(book, chapter.getChapterIndex() + 1, 0);
        Chapter highChapter = ChapterDataService.getInstance().queryFromDatabase(book, chapter.getChapterIndex() + 1, 1);
        Chapter next = null;

        if (standardChapter == null && highChapter == null) {
            AppModule.showToast(R.string.tip_media_already_last);
        } else {
            next = getTheChapter(standardChapter, highChapter);

            // When the repair removed a record, the runnable runs. A local book then stops and the
            // removed chapter is returned. An online book goes on to play the chapter online.
            if (repairChapterState(book, next)) {
                if (runnable != null) {
                    runnable.run();
                }

                if (book.getFrom() == Book.BookFrom.LOCATION) {
                    stop();
                    return next;
                }
            }
            if (next != null) {
                // This play overload passes null callbacks, so it clears mPlaySuccess and
                // mPlayFail.
                play(book, next, false);
            }
        }

        return next;
    }

    /**
     * Returns true only when it deleted a record. A local chapter whose file is gone is deleted. A
     * chapter with download status 1 whose file is gone is deleted along with the book dir. If no
     * downloaded chapters remain, the book also leaves the download manager. A null chapter gives
     * false.
     */
    private boolean repairChapterState(Book book, Chapter next) {
        boolean result = true;
        if (next != null && book.getFrom() == Book.BookFrom.LOCATION && !FileUtils.exists(next.getPath())) {

            AppModule.showToast("文件已经不存在");
            ChapterDataService.getInstance().deleteLocalChapter(book, next);
        } else if (next != null && next.getDownloadStatus() == 1 && !FileUtils.exists(next.getPath())) {
            ChapterDataService.getInstance().deleteOnlineChapterAndClearBookDir(book, next);

            List<Chapter> chapterList = ChapterDataService.getInstance().queryFromDatabaseWithoutUnDownload(book.getBookId());
            int chapterSize = chapterList.size();
            if (chapterSize == 0) {
                BookDataService.getInstance().deleteFromDownloadManager(book);
            }
            AppModule.showToast("文件已经不存在，只能在线播放");
        } else {
            result = false;
        }
        return result;
    }

    public Chapter playPrevious() {
        return playPrevious(null);
    }

    /**
     * Same flow as playNext with index - 1 and the first-chapter toast.
     */
    public Chapter playPrevious(Runnable runnable) {
        Book book = MediaService.getInstance().getLastPlayBook();
        Chapter chapter = MediaService.getInstance().getLastPlayChapter();

        Chapter standardChapter = ChapterDataService.getInstance().queryFromDatabase(book, chapter.getChapterIndex() - 1, 0);
        Chapter highChapter = ChapterDataService.getInstance().queryFromDatabase(book, chapter.getChapterIndex() - 1, 1);
        Chapter pre = null;

        if (standardChapter == null && highChapter == null) {
            AppModule.showToast(R.string.tip_media_already_first);
        } else {
            pre = getTheChapter(standardChapter, highChapter);

            if (repairChapterState(book, pre)) {
                if (runnable != null) {
                    runnable.run();
                }
                if (book.getFrom() == Book.BookFrom.LOCATION) {
                    stop();
                    return pre;
                }
            }
            if (pre != null) {
                play(book, pre, false);
            }
        }
        return pre;
    }

    public Chapter getTheChapter(Book book, Chapter chapter) {
        // With no quality 1 record, the quality 0 lookup is returned as it is, possibly null, and
        // the choice rules below are skipped.
        Chapter standardChapter = ChapterDataService.getInstance().queryFromDatabase(book, chapter.getChapterIndex(), 0);
        Chapter highChapter = ChapterDataService.getInstance().queryFromDatabase(book, chapter.getChapterIndex(), 1);
        if (highChapter != null) {
            standardChapter = getTheChapter(standardChapter, highChapter);
        }
        return standardChapter;
    }

    /**
     * The order of choice is: a lone standard record, then a high record with a non-zero download
     * status, then a standard record with a non-zero download status. Otherwise the network
     * decides, with Wi-Fi using the Quality.H setting and other networks using setting 1. The
     * result can be null. For example, only a high record with status 0 exists, Wi-Fi is on and
     * the setting is not H, so the null standard record is returned.
     */
    private Chapter getTheChapter(Chapter standardChapter, Chapter highChapter) {
        Chapter theChapter;
        if (standardChapter != null && highChapter == null) {
            theChapter = standardChapter;
        } else if (highChapter != null && highChapter.getDownloadStatus() != 0) {
            theChapter = highChapter;
        } else if (standardChapter != null && standardChapter.getDownloadStatus() != 0) {
            theChapter = standardChapter;
        } else {
            InternetStateMgr ism = InternetStateMgr.getInstance(AppModule.getAppContext());
            if (ism.hasWifi()) {
                if (PlayerBehavior.getWifiPlayQuality() == Quality.H) {
                    theChapter = highChapter;
                } else {
                    theChapter = standardChapter;
                }
            } else {
                if (PlayerBehavior.getUnWifiPlayQuality() == 1) {
                    theChapter = highChapter;
                } else {
                    theChapter = standardChapter;
                }
            }
        }
        return theChapter;
    }

    public void updatePlayTask(Book book, Chapter chapter) {
        // A null book or chapter leaves both the fields and the controller's play bag unchanged.
        if (book != null && chapter != null) {
            mBook = book;
            mChapter = chapter;
            AppModule.getPlayController().alterPlayBag(new PlayTask(book, chapter));
        }
    }

    public void clearPlayTask() {
        // Clears only the cached fields. The getters refill them from the controller or from
        // storage.
        mBook = null;
        mChapter = null;
    }

    // 状态处理
    public synchronized void saveState(TingPlayerController ctrl, PlayTask task) {
        // Both timing checks read the tracked status before it is updated below. A transition into
        // 3 emits a start time under "bi", and a transition from 3 to 0 or 4 emits an end time
        // under "ov".
        boolean saveHandle = false;
        boolean switchHandle = false;
        int status = ctrl.getPlayerStatus();
        LogRoot.debug("tr", "mediaservice status  " + status);

        long nowTime = System.currentTimeMillis();
        // 初始化时间赋值
        if (PlayTimeLength.getInstance().getPlayStatus() == 0 && status == 3) {
            // Returning here also skips the status update and all persistence. The tracked status
            // stays 0, so the next status 3 call tries the start event again.
            if (mBook == null) {
                return;
            }

            HashMap<String, String> mapValue = new HashMap<String, String>();
            mapValue.put("bid", mBook.getBookId());
            mapValue.put("bi", Long.toString(nowTime));
            BEvent.event("no_bid_time", mapValue);
        }

        // 结束时间赋值
        if (PlayTimeLength.getInstance().getPlayStatus() == 3 && (status == 0 || status == 4)) {
            if (mBook == null) {
                return;
            }
            HashMap<String, String> mapValue = new HashMap<String, String>();
            mapValue.put("bid", mBook.getBookId());
            mapValue.put("ov", Long.toString(nowTime));
            BEvent.event("no_bid_time", mapValue);
        }

        // 首次进入handle打点
        if (status == 4 || status == 0) {
            // For example, calls with 3, 3 and then 4 emit the start once, nothing on the second
            // 3, then the end once.
            PlayTimeLength.getInstance().setPlayStatus(0);
        }

        if (status == 3) {
            PlayTimeLength.getInstance().setPlayStatus(3);
        }

        // Statuses 4, 0 and 5 also write the chapter position, while status 1 saves only book
        // data.
        if (status == 4 || status == 0 || status == 5) {
            saveHandle = true;
        }

        if (status == 1) {
            switchHandle = true;
        }

        if (switchHandle || saveHandle) {
            if (task == null) {
                // With no task, the cached pair and the stored last-played book are all cleared.
                mBook = null;
                mChapter = null;
                BookDataService.getInstance().saveLastPlayBook(null);
            } else {
                // The task's chapter id becomes the book's last-play chapter, and listen time and
                // shelf sort weight both take the current time before the book is saved.
                mChapter = task.getChapter();
                mBook = task.getBook();
                mBook.setLastPlayChapterId(mChapter.getId());
                mBook.setLastListenTime(System.currentTimeMillis());
                mBook.setShelfSortWeight(System.currentTimeMillis());
                BookDataService.getInstance().saveLastPlayBook(mBook);
                BookDataService.getInstance().updateFromDatabaseForPlayData(mBook);
                if (saveHandle) {
                    updateChapterPosition();
                }

                // 阅读记录排序需要
                if (ctrl.getPlayerStatus() == 1) {
                    // The status is read again from the controller. Order listeners are told only
                    // when there is no previous task or it held another book, so a chapter change
                    // within one book does not reorder.
                    if (task.getPreviousPlayTask() == null || !mBook.equals(task.getPreviousPlayTask().getBook())) {
                        BookDataService.getInstance().notifyOrderChenged();
                    }
                }

            }
        }
    }

    /**
     * The position goes into mChapter, not into the task's chapter. The 30 s are counted from the
     * previous write, not from the previous call.
     */
    public synchronized void saveChapterPosition(TingPlayerController ctrl, PlayTask task, float percent, long position) {

        // Writes at most once per 30 s. Requires mChapter to be set. The position is cast to int,
        // and percent is ignored.
        if (System.currentTimeMillis() - lastUpdateTime > 30 * 1000) {
            LogRoot.debug("tr", "mediaservice saveChapterPosition  ");
            mChapter.setCurrentDuration((int) position);
            updateChapterPosition();
            lastUpdateTime = System.currentTimeMillis();
        }
    }

    private synchronized void updateChapterPosition() {
        // Writes mChapter's current position, so mChapter must be set before any caller gets here.
        ChapterDataService.getInstance().updateFromDatabaseForPosition(mChapter);
        LogRoot.debug("tr", "mediaservice save position ..." + mChapter.getCurrentDuration());
    }

    public synchronized void seekToPosition(Chapter chapter) {
        // The target is read once: the player's 1 s ticks write the playing position into the
        // same chapter, also while the position is being saved.
        int position = chapter.getCurrentDuration();
        mChapter.setCurrentDuration(position);
        updateChapterPosition();
        // When status is 0, the full play path runs with callbacks cleared. That path can reset
        // the position to 0 within 900 of the end. Otherwise the controller seeks directly.
        if (getPlayerStatus() == 0) {
            play(mBook, mChapter, true);
        } else {
            AppModule.getPlayController().seekToPosition(position);
        }
    }

    public Book getLastPlayBook() {
        // Prefers the controller's task, then the cached field, then storage, and caches the
        // result in mBook.
        PlayTask task = AppModule.getPlayController().getPlayTask();
        if (task != null) {
            mBook = task.getBook();
        }

        if (mBook == null) {
            mBook = BookDataService.getInstance().queryLastPlayBookFromStorage();
        }

        return mBook;
    }

    public Chapter getLastPlayChapter() {
        // Resolves in the same order as getLastPlayBook and caches the result in mChapter.
        PlayTask task = AppModule.getPlayController().getPlayTask();
        if (task != null) {
            mChapter = task.getChapter();
        }
        if (mChapter == null) {
            mChapter = ChapterDataService.getInstance().queryLastPlayChapterFromStorage();
        }
        return mChapter;
    }

    public int getPlayerStatus() {
        return AppModule.getPlayController().getPlayerStatus();
    }

    public void clearPlayRunnable() {
        // Drops both callbacks so a later resume or play does not run them.
        mPlaySuccess = null;
        mPlayFail = null;
    }

    /**
     * Last played pair. saveState, updatePlayTask and the two getters write it, and the position
     * and seek methods read it.
     */
    private Book mBook;
    private Chapter mChapter;
}
