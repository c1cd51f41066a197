/*
 * Control bar for a playlist screen that shows one of two panels: an unplayed panel with begin or
 * continue actions, or a played panel with title, seek bar, times, play/pause/loading and quality
 * buttons. setBookAndChapter stores the book and chapter and hands a ChapterLoadTask to
 * TaskExecutor. showPlayingState and showChapter then switch panels and report 0 or 1 to the
 * PlayControlCallback. A player listener is registered at construction and removed in onDestroy. A
 * seek is sent to PlayController when the user releases the thumb.
 */
package com.torbedor.ting.modules.playlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torbedor.ting.base.AppUtils;
import com.torbedor.ting.base.TimeUtil;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.Chapter;
import com.torbedor.ting.base.log.TingLog;
import com.torbedor.ting.controls.RotateLoadingView;
import com.torbedor.ting.controls.TingSeekBar;
import com.torbedor.ting.modules.PlayController;
import com.torbedor.ting.modules.TaskExecutor;
import com.torbedor.ting.modules.config.PlaySettings;
import com.torbedor.ting.modules.maingui.PlayerLifecycleListener;
import com.torbedor.ting.modules.media.PlayerListener;
import com.torbedor.tingreader.R;

public class PlayListControlBar extends RelativeLayout implements PlayerLifecycleListener {
    private View playedView;
    private View unPlayedView;

    private TextView titleText;
    /**
     * Package-visible fields such as this one, callback, chapter, book and seeking can be reached
     * by the helper classes in this package that are built with this bar.
     */
    TingSeekBar seekBar;
    TextView currentTimeText;
    TextView durationText;
    private View beginPlayButton;

    private Button addButton;

    private View continuePlayButton;

    private View qualityHighButton;
    private View qualityLowButton;

    private View playButton;
    private View pauseButton;
    private View previousButton;
    private View nextButton;
    private RotateLoadingView loadingView;

    private View downloadButton;

    private View shareButton;
    private View commentButton;
    private View correlationButton;
    PlayControlCallback callback;

    /**
     * Order matters. Views must be inflated and looked up before listeners are attached to them.
     * playerListener is already set by its field initializer when registerListener runs.
     */
    public PlayListControlBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
        bindClickListeners();
        registerListener();
    }

    Chapter chapter;
    Book book;

    /**
     * Inflates the layout into this view and caches its children. Both panels start hidden, so
     * nothing shows until showPlayingState or showChapter picks one.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.play_list_control_bar, this);
        playedView = findViewById(R.id.playedView);
        unPlayedView = findViewById(R.id.unPlayedView);
        playedView.setVisibility(GONE);
        unPlayedView.setVisibility(GONE);
        titleText = (TextView) findViewById(R.id.tvPlaylistControlTitle);
        seekBar = (TingSeekBar) findViewById(R.id.seekBar);
        currentTimeText = (TextView) findViewById(R.id.tvCurrentDuration);
        durationText = (TextView) findViewById(R.id.tvDuration);
        seekBar.setOnSeekBarChangeListener(new ProgressSeekListener());

        downloadButton = findViewById(R.id.btnDownload);
        beginPlayButton = findViewById(R.id.btnBeginPlay);
        continuePlayButton = findViewById(R.id.btnContinuePlay);
        shareButton = findViewById(R.id.btnShare);
        addButton = (Button) findViewById(R.id.btnAdd);
        correlationButton = findViewById(R.id.btnCorrelation);
        commentButton = findViewById(R.id.btnComment);

        playButton = findViewById(R.id.btnPlaylistControlBarPlay);
        pauseButton = findViewById(R.id.btnPlaylistControlBarPause);
        previousButton = findViewById(R.id.btnPlaylistControlBarPrevious);
        nextButton = findViewById(R.id.btnPlaylistControlBarNext);
        loadingView = (RotateLoadingView) findViewById(R.id.btnPlaylistControlBarLoading);
        loadingView.setLoadingDrawable(R.drawable.playlist_controlbar_loading);

        qualityHighButton = findViewById(R.id.btnQualityHigh);
        qualityLowButton = findViewById(R.id.btnQualityLow);
        playedView.setVisibility(GONE);
        unPlayedView.setVisibility(GONE);
    }

    /**
     * Each listener is built with this bar. The correlation button is not bound here and gets its
     * handler only from setCorrelationClickListener.
     */
    private void bindClickListeners() {

        shareButton.setOnClickListener(new ShareClickListener(this));
        commentButton.setOnClickListener(new CommentClickListener(this));
        addButton.setOnClickListener(new AddClickListener(this));
        downloadButton.setOnClickListener(new DownloadClickListener(this));

        beginPlayButton.setOnClickListener(new BeginPlayClickListener(this));

        continuePlayButton.setOnClickListener(new ContinuePlayClickListener(this));

        playButton.setOnClickListener(new PlayClickListener(this));

        pauseButton.setOnClickListener(new PauseClickListener(this));

        loadingView.setOnClickListener(new LoadingClickListener(this));

        nextButton.setOnClickListener(new NextClickListener(this));

        previousButton.setOnClickListener(new PreviousClickListener(this));

        qualityHighButton.setOnClickListener(new QualityHighClickListener(this));
        qualityLowButton.setOnClickListener(new QualityLowClickListener(this));
    }

    public void setCorrelationClickListener(View.OnClickListener clickListener) {
        correlationButton.setOnClickListener(clickListener);
    }

    /**
     * Paired with unregisterListener, which onDestroy calls with the same listener instance.
     */
    private void registerListener() {
        AppUtils.getPlayer().addPlayerListener(playerListener);
    }

    private void unregisterListener() {
        AppUtils.getPlayer().removePlayerListener(playerListener);
    }

    /**
     * Stores the pair, then runs a ChapterLoadTask for the chapter through TaskExecutor. No view
     * is changed directly here.
     */
    public void setBookAndChapter(Book book, Chapter chapter) {
        this.book = book;
        this.chapter = chapter;
        TaskExecutor.execute(new ChapterLoadTask(this, chapter));
    }

    /**
     * Shows the unplayed panel. State 2 picks the continue button and any other value picks the
     * begin button. Add and download appear only for books whose getFrom() is 1. Needs book and
     * callback already set, and reports 0 to the callback.
     */
    public void showPlayingState(int state) {
        hideActionButtons();
        unPlayedView.setVisibility(VISIBLE);
        if (state == 2) {
            continuePlayButton.setVisibility(VISIBLE);
        } else {
            beginPlayButton.setVisibility(VISIBLE);
        }
        if (book.getFrom() == 1) {
            addButton.setVisibility(VISIBLE);
            downloadButton.setVisibility(VISIBLE);
        }
        callback.onPlayStateChanged(0);
    }

    /**
     * Switches to the played panel for the given chapter and records its id as the book's last
     * played chapter. Fills in title, duration, buffered progress and position, sets the quality
     * buttons and reports 1 to the callback. Needs book and callback set.
     */
    public void showChapter(Chapter chapter) {
        playedView.setVisibility(VISIBLE);
        unPlayedView.setVisibility(GONE);
        // The play/pause buttons read the player's state, not the chapter, so this can run before
        // the chapter field is replaced.
        updatePlayPauseButtons();
        this.chapter = chapter;
        book.setLastPlayChapterId(this.chapter.getId());
        titleText.setText(this.chapter.getChapterTitle());
        long duration = chapter.getDuration();
        long currentDuration = chapter.getCurrentDuration();

        // This local shadows the field of the same name, hence this.durationText on the next line.
        String durationText = TimeUtil.formatDuration(duration);

        this.durationText.setText(durationText);
        this.seekBar.setSecondaryProgress(AppUtils.getPlayer().getBufferedProgress());
        updateProgress(currentDuration, duration);
        updateQualityButtons(chapter.getQuality());

        callback.onPlayStateChanged(1);
    }

    /**
     * True from onStartTrackingTouch until onStopTrackingTouch has asked PlayController to seek.
     */
    boolean seeking;

    public void setAddButtonEnabled(boolean enabled) {
        addButton.setEnabled(enabled);
    }

    /**
     * Sets the action buttons and both panels to GONE, so showPlayingState can then make only its
     * chosen ones visible.
     */
    private void hideActionButtons() {
        continuePlayButton.setVisibility(GONE);
        beginPlayButton.setVisibility(GONE);
        downloadButton.setVisibility(GONE);
        addButton.setVisibility(GONE);
        playedView.setVisibility(GONE);
        unPlayedView.setVisibility(GONE);
    }

    private final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean isFromUser) {
            // Only user drags update the time label; progress set by code leaves it alone.
            // Example: progress 2500 on a chapter of duration 1200 shows the formatted value of
            // 300.
            if (isFromUser) {
                // seek bar progress runs from 0 to 10000
                String newCurrentText = "" + TimeUtil.formatDuration((int) (chapter.getDuration() * (progress / 10000.0F)));
                currentTimeText.setText(newCurrentText);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            seeking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Turns the thumb position into a chapter position and seeks to it. Example: progress
            // 5000 on a chapter of duration 1000 sets the current duration to 500.
            float percentage = seekBar.getProgress() / 10000.0F;
            chapter.setCurrentDuration((int) (percentage * chapter.getDuration()));
            PlayController.getInstance().seekTo(chapter);
            seeking = false;
        }
    }

    /**
     * Does not touch views directly. It passes both values in a ProgressUpdateRunnable to
     * AppUtils.runOnUiThread.
     */
    private void updateProgress(final long currentTime, final long duration) {
        AppUtils.runOnUiThread(new ProgressUpdateRunnable(this, currentTime, duration));
    }

    /**
     * Created by the field initializers before the constructor body calls registerListener. The
     * same instance is later passed to removePlayerListener.
     */
    private final PlayerListener playerListener = new ControlBarPlayerListener(this);

    /**
     * Plays the stored book and chapter. When less than 15 * 60 (900) remains and auto restart is
     * on, it starts from the beginning. Example: duration 3600 with current 3000 leaves 600, so
     * playFromStart is used; current 1000 leaves 2600, so play resumes. With no book or chapter it
     * shows a toast instead.
     */
    final void play() {
        TingLog.debug("tr", "PlayListControlBar play....");
        if (book != null && chapter != null) {
            if (chapter.getDuration() - chapter.getCurrentDuration() < 15 * 60 && PlaySettings.isAutoRestart()) {
                PlayController.getInstance().playFromStart(book, chapter, null);
            } else {
                PlayController.getInstance().play(book, chapter, true);
            }

        } else {
            AppUtils.showToast("当前没有播放内容");
        }

    }

    /**
     * Maps the player's play state to the buttons. States 1 and 7 show the spinning loading view
     * and hide both buttons. States 0, 4 and 5 show play. Any other value shows pause.
     */
    final void updatePlayPauseButtons() {
        int playState = AppUtils.getPlayer().getPlayState();
        if (playState == 1 || playState == 7) {
            showLoading();
        } else {
            hideLoading();
        }
        if (playState == 1 || playState == 7) {
            pauseButton.setVisibility(GONE);
            playButton.setVisibility(GONE);
        } else if (playState == 0 || playState == 4 || playState == 5) {
            pauseButton.setVisibility(GONE);
            playButton.setVisibility(VISIBLE);
        } else {
            pauseButton.setVisibility(VISIBLE);
            playButton.setVisibility(GONE);
        }
    }

    /**
     * For books whose getFrom() is 1, add and download are visible and correlation, share and
     * comment are enabled. Other books hide the first two and disable the rest. Add is also
     * disabled whenever the book is already shown in the shelf.
     */
    final void updateActionButtons() {
        int addVisible = book.getFrom() == 1 ? View.VISIBLE : View.GONE;
        boolean contenVisible = book.getFrom() == 1;

        addButton.setVisibility(addVisible);
        downloadButton.setVisibility(addVisible);
        correlationButton.setEnabled(contenVisible);
        shareButton.setEnabled(contenVisible);
        commentButton.setEnabled(contenVisible);
        addButton.setEnabled(book.isShowInShelf() ? false : true);
    }

    /**
     * Both buttons are hidden first. Only when getFrom() is 1 and getMaxQuality() is 1 does the
     * chapter quality count: 0 shows an enabled low button, 1 shows the high button, and any other
     * value shows neither. In every other case the low button is shown disabled.
     */
    private void updateQualityButtons(int quality) {
        qualityHighButton.setVisibility(GONE);
        qualityLowButton.setVisibility(GONE);

        if (book.getFrom() == 1 && book.getMaxQuality() == 1) {
            if (quality == 0) {
                qualityLowButton.setEnabled(true);
                qualityLowButton.setVisibility(VISIBLE);
            } else if (quality == 1) {
                qualityHighButton.setVisibility(VISIBLE);
            }
        } else {
            qualityLowButton.setVisibility(VISIBLE);
            qualityLowButton.setEnabled(false);
        }
    }

    private void showLoading() {
        loadingView.setVisibility(VISIBLE);
        loadingView.startRotate();
    }

    /**
     * Stops the rotation before hiding, the reverse order of showLoading.
     */
    private void hideLoading() {
        loadingView.stopRotate();
        loadingView.setVisibility(GONE);
    }

    public void setCallback(PlayControlCallback callback) {
        this.callback = callback;
    }

    /**
     * Repeats setBookAndChapter with the stored pair, which queues a fresh ChapterLoadTask. Does
     * nothing if either one is unset.
     */
    @Override
    public void onResume() {
        if (book != null && chapter != null) {
            setBookAndChapter(book, chapter);
        }
    }

    @Override
    public void onPause() {

    }

    /**
     * Removes the player listener added in the constructor; onPause does nothing at all.
     */
    @Override
    public void onDestroy() {
        unregisterListener();
    }

    /**
     * onPlayStateChanged receives 0 from showPlayingState and 1 from showChapter.
     */
    public interface PlayControlCallback {
        void onPlayStateChanged(int state);

        void onShareClicked();

        void onCommentClicked();

        void onAddClicked();

        void onDownloadClicked();

        void onNextClicked();

        void onPreviousClicked();

        void onPlayClicked();
    }


}
