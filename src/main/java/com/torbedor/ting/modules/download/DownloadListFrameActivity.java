/*
 * Activity listing one book's chapters, as returned by
 * ChapterDataService.queryFromDatabaseWithDownloaded, with an edit mode for selecting and deleting
 * them. The book id comes from the book_id intent extra. The loaded Book is cached in mBook, and
 * bindData rebuilds the list from the database both at creation and whenever DownloadFrameService
 * reports a change. DownloadListView drives edit mode and calls back to swap the play bar and
 * title toolbar for the edit header and panel. Pressing back or the header's submit button leaves
 * edit mode.
 */
package com.torbedor.ting.modules.download;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.torbedor.ting.base.Action;
import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.activity.TingActivityBase;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.Chapter;
import com.torbedor.ting.controls.EditPanel;
import com.torbedor.ting.controls.HeadEditToolbar;
import com.torbedor.ting.controls.HeadToolbar;
import com.torbedor.ting.controls.PlayControlBar;
import com.torbedor.ting.modules.BookDataService;
import com.torbedor.ting.modules.ChapterDataService;
import com.torbedor.ting.modules.ThreadService;
import com.torbedor.tingreader.R;

import java.util.ArrayList;
import java.util.List;

public class DownloadListFrameActivity extends TingActivityBase {

    private HeadEditToolbar mEditHeader;

    private EditPanel mEditPanel;

    private DownloadListView mDownloadListView;

    private PlayControlBar mPlayControlBar;

    private HeadToolbar mHeadToolbar;

    private Book mBook;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initListeners();
        // Registered before the first bindData and removed in onDestroy. Otherwise the singleton
        // would keep referencing this activity after it is destroyed.
        DownloadFrameService.getInstance().registerDataChangedObserver(mDataChangedCallback);
        bindData();
    }

    @Override
    protected void onDestroy() {
        DownloadFrameService.getInstance().unregisterDataChangedObserver(mDataChangedCallback);
        super.onDestroy();
    }

    private void initViews() {
        setContentView(R.layout.download_list_frame);
        mHeadToolbar = (HeadToolbar) findViewById(R.id.downloadListHeadToolbar);
        mEditHeader = (HeadEditToolbar) findViewById(R.id.headEditToolbar);
        mEditPanel = (EditPanel) findViewById(R.id.editPanel);
        mPlayControlBar = (PlayControlBar) findViewById(R.id.playControlBar);
        mDownloadListView = (DownloadListView) findViewById(R.id.downloadListView);
        // The list view receives the edit panel before its panel listener and edit-change callback
        // are wired.
        mDownloadListView.setParentViews(mEditPanel);
        mDownloadListView.setEditPanelListener();
        mDownloadListView.setOnEditChangeListener(mOnEditChangeListener);
    }

    private void initListeners() {
        mEditHeader.setOnSubmitListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDownloadListView.setEdit(false);
            }
        });
    }

    /**
     * Invoked on whichever thread called notifyDataChanged, often the download thread, so it hops
     * to the UI thread before touching views.
     */
    private final Runnable mDataChangedCallback = new Runnable() {

        @Override
        public void run() {
            notifyDataSetChanged();
        }
    };

    private void notifyDataSetChanged() {
        ThreadService.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bindData();
            }
        });
    }

    /**
     * The id lookup runs only while mBook is null, so later refreshes reuse the same Book object.
     * A failed lookup shows a toast and leaves the list empty. An empty chapter list finishes the
     * activity, for example after its last chapter is deleted.
     */
    private void bindData() {
        if (mBook == null) {
            String book_id = getIntent().getStringExtra("book_id");
            mBook = BookDataService.getInstance().queryFromDatabase(book_id);
        }
        if (mBook == null) {
            AppModule.showToast("加载失败");
            return;
        }
        mHeadToolbar.setTitle(mBook.getTitle());
        List<Chapter> chapters = ChapterDataService.getInstance().queryFromDatabaseWithDownloaded(
                mBook.getBookId());
        if (chapters.size() == 0) {
            finish();
            return;
        }
        // Every chapter is wrapped with the same Book. Checked flags start out false, so each
        // refresh clears any selection.
        ArrayList<DownloadListItemData> items = new ArrayList<DownloadListItemData>();
        for (Chapter chapter : chapters) {
            DownloadListItemData itemData = new DownloadListItemData();
            itemData.setBook(mBook);
            itemData.setChapter(chapter);
            items.add(itemData);
        }
        mDownloadListView.bindData(items);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The play bar is active only between onStart and onStop.
        mPlayControlBar.onActive();
    }

    @Override
    protected void onStop() {
        mPlayControlBar.onDeactive();
        super.onStop();
    }

    /**
     * Receives the new edit state and shows exactly one of the two sets of bars.
     */
    private final Action<Boolean> mOnEditChangeListener = new Action<Boolean>() {
        @Override
        public void execute(Boolean isEdit) {
            if (isEdit) {
                mPlayControlBar.setVisibility(View.GONE);
                mHeadToolbar.setVisibility(View.GONE);
                mEditHeader.setVisibility(View.VISIBLE);
                mEditPanel.setVisibility(View.VISIBLE);
            } else {
                mPlayControlBar.setVisibility(View.VISIBLE);
                mHeadToolbar.setVisibility(View.VISIBLE);
                mEditHeader.setVisibility(View.GONE);
                mEditPanel.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While editing, back leaves edit mode instead of closing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && mDownloadListView.getAdapter().isEdit()) {
            mDownloadListView.setEdit(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
