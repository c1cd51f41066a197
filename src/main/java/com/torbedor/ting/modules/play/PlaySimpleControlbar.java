/*
 * Shows a simple control bar for a book, with play, download and share buttons and a
 * batch-download chooser. The constructor inflates the layout and wires the listeners. bindData
 * then supplies the book, sets button visibility by the book's source, and loads up to nine
 * chapters for the chooser, either from the database or from the network. Play resumes the book's
 * last played chapter and opens the play screen once playback succeeds.
 */
package com.torbedor.ting.modules.play;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.Chapter;
import com.torbedor.ting.base.data.model.Quality;
import com.torbedor.ting.modules.ChapterDataService;
import com.torbedor.ting.modules.DownloadChapterService;
import com.torbedor.ting.modules.NavigateService;
import com.torbedor.ting.modules.ThreadService;
import com.torbedor.ting.modules.fetchers.Result;
import com.torbedor.ting.modules.playlist.PlayListFrameService;
import com.torbedor.ting.modules.playlist.PlaylistBatchDownloadView;
import com.torbedor.ting.modules.sns.ShareModule;
import com.torbedor.tingreader.R;

import java.util.List;

public class PlaySimpleControlbar extends FrameLayout {

    private View mDownload;
    private View mShare;
    private View mPlay;
    /**
     * Created in code rather than found in the layout, and shown only by the download button.
     */
    private PlaylistBatchDownloadView mBatchDownloadView;

    private Book mBook;
    /**
     * Chapters offered to the batch-download chooser. While this is null, a download click does
     * nothing.
     */
    private List<Chapter> mChapters;

    public PlaySimpleControlbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        initListeners();
    }

    private void initViews(){
        LayoutInflater.from(getContext()).inflate(R.layout.play_simple_controlbar , this);
        mDownload = findViewById(R.id.btnDownload);
        mShare = findViewById(R.id.btnAdd);
        mPlay = findViewById(R.id.btnBeginPlay);
        mBatchDownloadView = new PlaylistBatchDownloadView(getContext());
    }
    /**
     * Failure callback for playOnlineChapter. It does nothing, so a failed start keeps the user on
     * the current screen.
     */
    private final Runnable mPlayFail = new Runnable() {
        @Override
        public void run() {
            }
    };

    private final Runnable mPlaySuccess = new Runnable() {
        @Override
        public void run() {
               // Opens the play screen for the bound book and its source after playback starts.
               NavigateService.navigateToPlay(mBook.getBookId(),mBook.getFrom());
            }
    } ;

    private void initListeners(){
        mPlay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Reads mBook, so bindData must run before this button is clicked. The chapter
                // played is the last played one that ChapterDataService returns for the book.
                Chapter chapter =ChapterDataService.getInstance().queryLastPlayChapter(mBook);
                PlayListFrameService.getInstance().playOnlineChapter(mBook, chapter, mPlaySuccess, mPlayFail);
            }
        });

        mDownload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (mBook != null && mChapters != null) {
                    mBatchDownloadView.show(mBook, mChapters);
                }
            }
        });

        mShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares with a placeholder chapter: index 0, quality S.
                Chapter chapter = new Chapter();
                chapter.setChapterIndex(0);
                chapter.setQuality(Quality.S);
                ShareModule.shareShelfItemData(mBook, chapter);
            }
        });

        mBatchDownloadView.setOnItemClickListener(new PlaylistBatchDownloadView.OnQualityItemClickListener() {
            @Override
            public void onClick(final int beginIndex,final int endIndex,final  int quality) {
                // The download is started through the traffic-protection wrapper. The chooser is
                // dismissed only when that runnable runs, after batchDownload is called.
                DownloadChapterService.getInstance().startDownloadTaskWithTrafficProtectionAsync(new Runnable(){

                    @Override
                    public void run() {
                        PlayListFrameService.getInstance().batchDownload(mBook.getBookId(), beginIndex, endIndex, quality);
                        mBatchDownloadView.dismiss();
                    }
                });
            }
        });
    }

    public void bindData(Book book){
        mBook = book;
        // INVISIBLE keeps the buttons' space in the layout. Books from other sources make them
        // visible again.
        if (mBook.getFrom() == Book.BookFrom.LOCATION) {
            mDownload.setVisibility(View.INVISIBLE);
            mShare.setVisibility(View.INVISIBLE);
        } else {
            mDownload.setVisibility(View.VISIBLE);
            mShare.setVisibility(View.VISIBLE);
        }

        if (mBook.getFrom() != Book.BookFrom.LOCATION) {
            // Loads at most nine chapters: a book with 5 chapters loads indices 0 to 4, and one
            // with 20 loads indices 0 to 8.
            int size = 9;
            if (mBook.getMaxChapterCount() <= 9) {
                size = mBook.getMaxChapterCount();
            }
            if (mBook.isShowInShelf()) {
                // Shelf books are read from the database at once. Other books are fetched off the
                // current thread, and mChapters is cleared until a fetch returns code 0.
                // Until then a download click does nothing.
                mChapters = ChapterDataService.getInstance().queryFromDatabase(mBook, 0, 0, size - 1);
            } else {
                mChapters = null;
                final int showCount = size;
                ThreadService.runOnAnyThread(new Runnable() {
                    @Override
                    public void run() {
                        // A non-zero code shows the message as a toast and leaves mChapters null.
                        Result<List<Chapter>> result = ChapterDataService.getInstance().queryFromNewWork(mBook, 0, showCount - 1,Quality.S, false);
                        if (result.code != 0) {
                            AppModule.showToast(result.msg);
                        } else {
                            mChapters = result.body;
                        }
                    }
                });
            }
        }

    }
}
