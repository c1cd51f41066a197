/*
 * Drives the rich playback control bar: play, pause, next, previous, rewind and fast-forward
 * buttons, a loading spinner, a seek bar and two time labels. After inflation it finds its child
 * views, attaches click and seek listeners, and registers a play-state observer with the
 * controller from AppModule, which onDestroy unregisters. Player callbacks and onStart's bindData
 * refresh the buttons, the buffering level and the progress from the player status and from the
 * chapter MediaService last played. Skip and seek actions write a new position into that chapter,
 * then either seek the player or start playback, depending on the player status.
 */
package com.torbedor.ting.modules.play;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.TimeToolkit;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.Chapter;
import com.torbedor.ting.base.data.model.Quality;
import com.torbedor.ting.base.log.LogRoot;
import com.torbedor.ting.controls.RotateLoadingView;
import com.torbedor.ting.controls.TingSeekBar;
import com.torbedor.ting.modules.ChapterDataService;
import com.torbedor.ting.modules.MediaService;
import com.torbedor.ting.modules.ThreadService;
import com.torbedor.ting.modules.media.PlayTask;
import com.torbedor.ting.modules.media.TingPlayStateCallbackAdapter;
import com.torbedor.ting.modules.media.TingPlayerController;
import com.torbedor.ting.modules.setting.PlayerBehavior;
import com.torbedor.tingreader.R;

public class PlayRichControlbar extends LinearLayout{

    public PlayRichControlbar(Context context , AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // Child views exist only once inflation finishes, so they are looked up here rather than
        // in the constructor. initViews must run before initListeners, because the listeners are
        // attached to the fields it fills.
        super.onFinishInflate();
        initViews();
        initListeners();
        registerObserver();
    }

    private void registerObserver(){
        AppModule.getPlayController().registerPlayStateObserver(mTingPlayStateCallback);
    }

    private void unregisterObserver(){
        AppModule.getPlayController().unregisterPlayStateObserver(mTingPlayStateCallback);
        mTingPlayStateCallback = null;
    }

    private View mPlay;
    private View mPause;
    private View mNext;
    private View mPrevious;
    private RotateLoadingView mLoading;
    private TingSeekBar mSeekBar;
    private TextView mCurrentDuration;
    private TextView mDuration;
    private View mFastForward;
    private View mRewind;

    private void initViews(){
        mPlay = findViewById(R.id.btnPlaylistControlBarPlay);
        mPause = findViewById(R.id.btnPlaylistControlBarPause);
        mNext = findViewById(R.id.btnPlaylistControlBarNext);
        mPrevious = findViewById(R.id.btnPlaylistControlBarPrevious);
        mFastForward = findViewById(R.id.btnPlaylistControlBar_fast_forward);
        mRewind = findViewById(R.id.btnPlaylistControlBar_rewind);
        mLoading = (RotateLoadingView)findViewById(R.id.btnPlaylistControlBarLoading);
        mLoading.setDrawable(R.drawable.playlist_controlbar_loading);
        mSeekBar = (TingSeekBar)findViewById(R.id.seekBar);
        // The listener field is assigned in its declaration, which runs during construction and so
        // before onFinishInflate, so it is not null here.
        mSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
        mCurrentDuration = (TextView)findViewById(R.id.tvCurrentDuration);
        mDuration = (TextView)findViewById(R.id.tvDuration);
    }

    private void initListeners(){
        mPlay.setOnClickListener(new OnClickListener() {
            @Override
             public void onClick(View view){
                // Resumes whatever MediaService played last. play() shows a toast instead when
                // either the book or the chapter is null.
                MediaService ms = MediaService.getInstance();
                final Book book = ms.getLastPlayBook();
                final Chapter chapter = ms.getLastPlayChapter();
                play(book , chapter);

            }
         });

        mPause.setOnClickListener(new OnClickListener() {
            @Override
             public void onClick(View view){
                MediaService ms = MediaService.getInstance();
                ms.pause();
            }
        });

        mNext.setOnClickListener(new OnClickListener() {
            @Override
             public void onClick(View view){
                MediaService ms = MediaService.getInstance();
                // The completion callback is empty, so this view changes only through the
                // play-state observer.
                ms.playNext(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        });

        mPrevious.setOnClickListener(new OnClickListener() {
            @Override
             public void onClick(View view){
                MediaService ms = MediaService.getInstance();
                ms.playPrevious(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        });

        mLoading.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final MediaService ms = MediaService.getInstance();
                // The spinner is clickable because play and pause are both hidden while it shows,
                // so this is the way to pause during loading.
                ms.pause();
            }
        });

        mRewind.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final MediaService ms= MediaService.getInstance();
                Chapter chapter =ms.getLastPlayChapter();
                Book book = ms.getLastPlayBook();
                if(chapter == null){
                    AppModule.showToast("当前没有播放内容");
                    return;
                }
                // Moves back 15000 (1000*15) and clamps at zero: position 40000 becomes 25000, and
                // position 10000 becomes 0 rather than -5000.
                int postion =chapter.getCurrentDuration();
                int addtion = postion -1000*15;
                if(addtion <0){
                    addtion=0;
                }
                chapter.setCurrentDuration(addtion);

                // With status 0, playback is started from the new position through play(). Any
                // other status seeks the running player to it.
                if(AppModule.getPlayController().getPlayerStatus() == 0){
                    play(book , chapter);
                }else{
                    ms.seekToPosition(chapter);
                }
            }
        });
        mFastForward.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final MediaService ms= MediaService.getInstance();
                Chapter chapter =ms.getLastPlayChapter();
                Book book = ms.getLastPlayBook();
                if(chapter == null){
                    AppModule.showToast("当前没有播放内容");
                    return;
                }
                int postion =chapter.getCurrentDuration();
                // Clamped at the chapter's length: with duration 100000 and position 90000 the
                // target is 100000 rather than 105000.
                int addtion = postion +1000*15;
                if(addtion >chapter.getDuration()){
                    addtion=chapter.getDuration();
                }
                chapter.setCurrentDuration(addtion);

                if(AppModule.getPlayController().getPlayerStatus() == 0){
                    play(book , chapter);
                }else{
                    ms.seekToPosition(chapter);
                }
            }
        });
     }
    /**
     * Fills the bar from the current state. Without a last played chapter only the buttons are
     * refreshed, and the time labels keep their text.
     */
    private void bindData(){
        switchingPlayStatusView();

        Chapter chapter = MediaService.getInstance().getLastPlayChapter();
        if(chapter != null){
            long duration = chapter.getDuration();
            long position = chapter.getCurrentDuration();
            String na = TimeToolkit.timeToMediaString(duration);
            mDuration.setText(na);
            // The controller's last buffering level is shown as secondary progress before the
            // primary progress is set.
            mSeekBar.setSecondaryProgress(AppModule.getPlayController().getLastBufferingPercent());
            setProgress(position , duration);
        }
    }

    /**
     * Statuses 1 and 7 show the spinner with both play and pause hidden. Statuses 0, 4 and 5 show
     * play. Every other status shows pause.
     */
    private void switchingPlayStatusView(){
        int newStatus = AppModule.getPlayController().getPlayerStatus();
        if(newStatus == 1
                || newStatus == 7){
            mLoading.setVisibility(View.VISIBLE);
            mLoading.beginRotate();
        }else{
            mLoading.stopRotate();
            mLoading.setVisibility(View.GONE);
        }

        if(newStatus == 1
                || newStatus == 7 ){
                mPause.setVisibility(View.GONE);
                mPlay.setVisibility(View.GONE);

        }else if(newStatus == 0
                || newStatus == 4
                || newStatus == 5){

                    mPause.setVisibility(View.GONE);
                    mPlay.setVisibility(View.VISIBLE);
        }else{
             mPause.setVisibility(View.VISIBLE);
             mPlay.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the chapter through MediaService, or shows a toast when the book or the chapter is
     * null.
     */
    private void play(Book book , Chapter chapter){
        LogRoot.debug("tr", "PlayListControlBar play....");
        if(book != null && chapter != null){
            if(chapter.getDuration() - chapter.getCurrentDuration() < 15 * 60 && PlayerBehavior.isAutoPlayNextChapter()){
                // chapter is practically finished: move on to the next one when auto-play is enabled
                MediaService.getInstance().playNext(book, chapter, null);
               return;
               }

            // The third argument is true and the success callback is empty. On failure, the second
            // callback asks ChapterDataService for a chapter of quality S. It finishes the current
            // activity when none is found, or calls play again with that chapter.
            MediaService.getInstance().play(book, chapter,true, new Runnable() {
                @Override
                public void run() {
                }
            }, new Runnable() {
                    @Override
                    public void run() {
                     Chapter chapter = ChapterDataService.getInstance().quaryFromDatabaseFirst(book, Quality.S);
                     if(chapter == null){
                        AppModule.getCurrentActivity().finish();
                     }else{
                       play(book , chapter);
                       }
                }
            });
           }else{
              AppModule.showToast("当前没有播放内容");
        }
    }


    /**
     * Set while the user drags the seek bar, so that position updates from the player do not move
     * the thumb under the finger.
     */
    private boolean isSeekBarTrackingTouch;
    /**
     * Observer registered in onFinishInflate. Its callbacks post view changes to the UI thread,
     * and setProgress dispatches through AppModule itself.
     */
    private TingPlayStateCallbackAdapter mTingPlayStateCallback = new TingPlayStateCallbackAdapter() {

        @Override
        public void onMediaPreparing(TingPlayerController controller, final PlayTask playTask) {
            ThreadService.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setProgress(playTask.getChapter().getCurrentDuration(), playTask.getChapter().getDuration());
                }
            });
            LogRoot.debug("tr", "PlaylistRichControlBar onMediaPreparing" + playTask.getChapter().getChapterTitle());
        }

        @Override
        public void onMediaPrepared(TingPlayerController controller, PlayTask playTask, final long duration) {
            ThreadService.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String na = TimeToolkit.timeToMediaString(duration);
                    mDuration.setText(na);
                }
            });
        }

        @Override
        public void onBufferingProgressChanged(TingPlayerController controller, PlayTask playTask, final int percent) {
            ThreadService.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogRoot.debug("tr_buffering", "PlaylistRichControlBar onBufferingProgressChanged：" + percent);
                    mSeekBar.setSecondaryProgress(percent);
                }
            });
        }

        @Override
        public void onPlayerStateChanged(TingPlayerController controller, PlayTask playTask, final int newState) {
            ThreadService.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switchingPlayStatusView();
                    LogRoot.debug("tr", "PlaylistRichControlBar onPlayerStateChanged  status  "
                            + newState);
                }
            });
        }

        @Override
        public void onPlayPositionChanged(TingPlayerController controller, PlayTask playTask, float percent, long position) {
            if (!isSeekBarTrackingTouch) {
                // The total length is recovered from the position and its percentage: position
                // 30000 at 25 percent gives 100*30000/25 = 120000.
                setProgress(position, (long) (100L * position / percent));
            }
        }

        @Override
        public void onBeginSeek(TingPlayerController controller, final PlayTask playTask, final int seekPosition) {
            ThreadService.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Chapter c = playTask.getChapter();
                    // Shows the seek target at once, before the player reports its new position.
                    setProgress(seekPosition, c.getDuration());
                }
            });
        }
    };

    /**
     * Called by the host screen when it starts, so the bar shows the current state before any
     * player callback arrives.
     */
    public void onStart() {
        bindData();
    }

    /**
     * Must be called when the host is destroyed; otherwise the controller keeps holding this
     * view's callback.
     */
    public void onDestroy() {
        unregisterObserver();
    }


    private final SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if(fromUser){
                Chapter mChapter = MediaService.getInstance().getLastPlayChapter();
                if(mChapter == null){
                    return;
                }
                // Progress is read as parts of 10000: progress 2500 on a chapter of 600000 gives
                // 150000. Only the time label follows the drag. The player is sought only when the
                // touch ends.
                int position = (int)(mChapter.getDuration() *  (progress / 10000f));
                String progressStr =  "" + TimeToolkit.timeToMediaString(position);
                mCurrentDuration.setText(progressStr);
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isSeekBarTrackingTouch = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Chapter mChapter = MediaService.getInstance().getLastPlayChapter();
            if(mChapter == null){
                isSeekBarTrackingTouch = false;
                return;
            }
            float percent = seekBar.getProgress() / 10000f;
            // The target is written into the chapter before seekToPosition, which receives the
            // chapter itself. The tracking flag is cleared on both exits so that player updates
            // move the bar again.
            mChapter.setCurrentDuration((int) (mChapter.getDuration() * percent));
            MediaService.getInstance().seekToPosition(mChapter);
            isSeekBarTrackingTouch = false;
        }
    };

    /**
     * Posts the update through AppModule's dispatcher, so callers on any thread can use it.
     * TingSeekBar's setProgress takes the position and the duration rather than a scaled value.
     */
    private void setProgress(final long position , final long duration){
        AppModule.runOnDispatcher(new Runnable() {
            @Override
            public void run() {
                String progressStr = TimeToolkit.timeToMediaString(position);
                mCurrentDuration.setText(progressStr);
                mSeekBar.setProgress(position, duration);
            }
        });
    }
}
