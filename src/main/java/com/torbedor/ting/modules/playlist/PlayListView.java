/*
 * Lists a book's chapters: online books are shown one page of chapters at a time through the
 * chapter service, and local books are loaded in full from the database. Online binding passes the
 * last played chapter to the base class's page setup, then a worker thread fetches that page's
 * chapter range and posts the result to the UI thread. When there is no internet, the fetch is
 * told to use the cache. Picking a page in the popup grid refetches through the same path.
 * Download and player callbacks from the base class redraw the adapter, each time on the UI
 * thread.
 */
package com.torbedor.ting.modules.playlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.seldato.util.Action;
import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.InternetStateMgr;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.Chapter;
import com.torbedor.ting.base.data.model.DownloadTask;
import com.torbedor.ting.base.sorts.LocalChapterTitleComparator;
import com.torbedor.ting.controls.PlayListViewBase;
import com.torbedor.ting.modules.BookDataService;
import com.torbedor.ting.modules.ChapterDataService;
import com.torbedor.ting.modules.ThreadService;
import com.torbedor.ting.modules.bookdetail.BookDetailPageGridView;
import com.torbedor.ting.modules.fetchers.Result;
import com.torbedor.ting.modules.media.PlayTask;
import com.torbedor.tingreader.R;

import java.util.Collections;
import java.util.List;

public class PlayListView extends PlayListViewBase {

    private ListView mListView;
    private PlayListAdapter mAdapter;

    private BookDetailPageGridView mPageGridView;

    /**
     * Book bound by bindOnlineData or bindLocalData; the worker fetch, chapter taps and
     * player-state filtering all read it.
     */
    private Book mBook;

    private final Action<Integer> mOnItenClickListener = new Action<Integer>() {
        @Override
        public void execute(Integer position) {
            // The page number is the grid position plus one, so tapping position 0 selects page 1.
            // The grid is closed, given the same page and redrawn so its highlight matches, before
            // the new page's chapters are fetched.
            setCurrentPage(position + 1);
            mPageGridView.dismiss();
            mPageGridView.setCurrentPage(getCurrentPage());
            mPageGridView.mAdapter.notifyDataSetChanged();
            bindDataAsync();
        }
    };

    private final PlayListItemView.OnPlaylistItemViewListener mOnPlaylistItemViewListener = new PlayListItemView.OnPlaylistItemViewListener() {
        @Override
        public void onClick(Chapter chapter) {
            // Tapping a chapter plays it as an online chapter of the bound book, with no success
            // or failure callbacks.
            PlayListFrameService.getInstance().playOnlineChapter(mBook, chapter, null, null);
        }
    };

    public PlayListView(Context context) {
        super(context);
        initViews();
        onCreate();
    }

    public PlayListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        onCreate();
    }

    private void initViews() {
        // Inflates the layout into this view itself, so the list can only be looked up after this
        // call.
        LayoutInflater.from(getContext()).inflate(R.layout.play_list_view, this);

        mListView = (ListView) findViewById(R.id.listView);
        mListView.setEmptyView(LayoutInflater.from(getContext()).inflate(R.layout.empty_view_net, null));
        mAdapter = new PlayListAdapter();
        mPageGridView = new BookDetailPageGridView(getContext());
        mPageGridView.setOnItemClickListener(mOnItenClickListener);
        mAdapter.setOnItemClickListener(mOnPlaylistItemViewListener);
    }

    public ListView getListView() {
        return mListView;
    }

    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        mListView.setOnScrollListener(l);
    }

    public void setOnItemClickListener(PlayListItemView.OnPlaylistItemViewListener l) {
        mAdapter.setOnItemClickListener(l);
    }

    public void bindOnlineData(Book book) {
        mBook = book;

        getCurrentPage();
        // A book that was never played gives index 0; otherwise the stored index of the last
        // played chapter goes, with the book's chapter count, to the base class's page setup.
        Chapter lastPlayChapter = ChapterDataService.getInstance().queryLastPlayChapter(mBook);
        int lastPlayChapterIndex = 0;
        if (lastPlayChapter != null){
            lastPlayChapterIndex = lastPlayChapter.getChapterIndex();
        }

        initPageNumber(lastPlayChapterIndex, mBook.getMaxChapterCount());

        // The grid gets the page chosen by the base class before its data is bound, and then that
        // page's chapters are fetched off the UI thread.
        mPageGridView.setCurrentPage(getCurrentPage());
        mPageGridView.bindData(book);
        bindDataAsync();
    }

    public void showAsDropDown(View anchor) {
        mPageGridView.showAsDropDown(anchor);
    }

    public void notifyDataSetChangedOnUiThread() {
        ThreadService.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void bindDataAsync() {

        // The range is read on the calling thread, so a page change made while the worker waits to
        // run does not alter this request.
        final int beginIndex = getBeginIndex();
        final int endIndex = getEndIndex();

        ThreadService.runOnAnyThread(new Runnable() {

            @Override
            public void run() {
                // without network only cached data can be used
                boolean useCache = false;
                if (!InternetStateMgr.getInstance(AppModule.getContext()).hasInternet()) {
                    useCache = true;
                }
                // A nonzero result code means failure, and its message is shown as a toast. On
                // success the book's update time is stamped and the chapters are handed to the UI
                // thread.
                Result<List<Chapter>> result = ChapterDataService.getInstance()
                        .queryFromNewWork(mBook, beginIndex, endIndex, mBook.getMaxQuality(), useCache, false);
                if (result.code != 0) {
                    AppModule.showToast(result.msg);
                } else {
                    mBook.setLastDataUpdateTime(System.currentTimeMillis());
                    bindView(result.body);
                }
            }
        });
    }

    private void bindView(final List<Chapter> chapters) {
        ThreadService.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                // A successful result with a null body leaves the list as it was.
                if (chapters != null) {
                    mAdapter.bindData(mBook, chapters);
                    mAdapter.setAdapter(mListView);
                }
            }
        });
    }

    /**
     * Reads the database on the calling thread rather than through a worker. A book with no stored
     * chapters is deleted and the current activity is closed instead of showing an empty list.
     */
    public void bindLocalData(Book book) {
        mBook = book;

        List<Chapter> chapters = ChapterDataService.getInstance().queryFromDatabase(book);
        if (chapters.size() == 0) {
            BookDataService.getInstance().deleteLocalBook(book);
            AppModule.getCurrentActivity().finish();
        } else {
            try {
                // If a title comparison throws, the trace is printed and the chapters are still
                // shown, in whatever order the sort left them.
                Collections.sort(chapters, new LocalChapterTitleComparator());
            } catch (Exception e) {
                e.printStackTrace();
            }

            mAdapter.bindData(book, chapters);
            mListView.setAdapter(mAdapter);
            mListView.setVisibility(View.VISIBLE);
            Chapter chapter = ChapterDataService.getInstance().queryLastPlayChapter(mBook);
            // Passes the last played chapter, null if none, to the base class to position the
            // list.
            setCurrentPosition(chapter, mListView);
        }
    }

    @Override
    protected void notifyDownloadStateChanged() {
        // Android views may only be touched on the UI thread, so this adapter refresh is posted
        // there, as are the progress and player updates below.
        ThreadService.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void notifyDownloadProgressChanged(final DownloadTask downloadTask, final long downloadedSize, final long total) {
        ThreadService.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mAdapter.notifyProgressChanged(downloadTask, downloadedSize, total);
            }
        });
    }

    @Override
    protected void notifyPlayerStateChanged(PlayTask lastPlayTask, int state) {
        // The list is redrawn only for a task on this book in one of the listed states; events for
        // other books and all other states are ignored.
        if (lastPlayTask != null && lastPlayTask.getBook().equals(mBook) && (state == 3
                || state == 0 || state == 4 || state == 7 || state == 5)) {
            ThreadService.runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }

}
