/*
 * Hosts the download chapter list with an empty-list marker and connects it to an external
 * EditPanel for multi-select. Row events reach mListener through the adapter. mListener plays,
 * deletes, starts or stops downloads through DownloadFrameService and DownloadChapterService, and
 * a long press enters edit mode. setEdit clears selections when edit mode ends, tells the
 * edit-change listener and refreshes the adapter. mItemsData is the list that the panel's
 * select-all and setEdit's clearing walk over, and bindData replaces it. setParentViews must run
 * before setEditPanelListener and before any row is checked, since both use mEditPanel.
 */
package com.torbedor.ting.modules.download;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.ting.base.Action;
import com.torbedor.ting.base.ListViewHelper;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.Chapter;
import com.torbedor.ting.controls.EditPanel;
import com.torbedor.ting.modules.DownloadChapterService;
import com.torbedor.ting.modules.ThreadService;
import com.torbedor.tingreader.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DownloadListView extends FrameLayout {
    private ListView mListView;
    private Action<Boolean> mOnEditChangeListener;
    private EditPanel mEditPanel;
    private View mNoMore;
    private DownloadListAdapter mAdapter;
    private ArrayList<DownloadListItemData> mItemsData;

    /**
     * Each panel action changes the checked flags in mItemsData directly, then refreshes the
     * adapter so the rows redraw from those flags.
     */
    private final EditPanel.OnEditPanelListener mEditPanelListener = new EditPanel.OnEditPanelListener() {
        @Override
        public void onUnSelectAll() {
            for (DownloadListItemData itemData : mItemsData) {
                itemData.setChecked(false);
            }
            mEditPanel.reset();
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onSelectAll() {
            for (DownloadListItemData itemData : mItemsData) {
                itemData.setChecked(true);
            }
            // Every item is now checked, so the selected and total counts are both the list size;
            // 12 rows give setCount(12, 12).
            mEditPanel.setCount(mItemsData.size(), mItemsData.size());
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onDelete() {
            // Deletes whatever the adapter reports as checked. The completion Runnable then leaves
            // edit mode, which also unchecks anything left over.
            DownloadFrameService.getInstance().delete(mAdapter.getSelectedItemDatas(), true, new Runnable() {
                @Override
                public void run() {
                    setEdit(false);
                }
            });
        }
    };

    public DownloadListView(Context context) {
        super(context);
        initViews();
    }

    public DownloadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.ting_list_view, this);
        mListView = (ListView) findViewById(R.id.listView);
        View v = new View(getContext());
        // An empty footer 60 pixels tall leaves blank space below the last row.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(0, 60);
        v.setLayoutParams(params);
        mListView.addFooterView(v);
        mNoMore = findViewById(R.id.iv_no_more);
        mAdapter = new DownloadListAdapter(getContext());
        mAdapter.showDelete();
        mItemsData = new ArrayList<DownloadListItemData>();
        // Row events from the adapter's rows are routed to mListener below.
        mAdapter.setOnPlayListItemViewListener(mListener);
    }

    /**
     * Stores the caller's list itself rather than a copy, so the checked flags set here show up in
     * the caller's items. An empty list shows mNoMore instead of a bare list.
     */
    public void bindData(final ArrayList<DownloadListItemData> items) {
        ListViewHelper.bindDataNoRefresh(mListView, new Runnable() {
            @Override
            public void run() {
                mItemsData = items;
                mAdapter.bindData(mItemsData);
                mAdapter.setAdapter(mListView);
                if (mItemsData.size() == 0) {
                    mNoMore.setVisibility(VISIBLE);
                } else {
                    mNoMore.setVisibility(GONE);
                }
            }
        });
    }

    public DownloadListAdapter getAdapter() {
        return mAdapter;
    }

    public void setOnEditChangeListener(Action<Boolean> listener) {
        mOnEditChangeListener = listener;
    }

    /**
     * Posted through ThreadService.runOnUiThread so that the item and adapter changes happen on
     * the UI thread. Leaving edit mode unchecks every item first, so the next edit session starts
     * with nothing selected. The edit-change listener hears of the switch before the adapter
     * redraws its rows.
     */
    public void setEdit(final boolean isEdit) {
        ThreadService.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isEdit) {
                    if (mItemsData != null) {
                        for (DownloadListItemData itemData : mItemsData) {
                            itemData.setChecked(false);
                        }
                    }
                }

                if (mOnEditChangeListener != null) {
                    mOnEditChangeListener.execute(isEdit);
                }
                mAdapter.setEdit(isEdit);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Must come before setEditPanelListener and before any onCheck or panel callback, since all of
     * them dereference mEditPanel.
     */
    public void setParentViews(EditPanel panel) {
        mEditPanel = panel;
    }

    public void setEditPanelListener() {
        mEditPanel.setOnEditPanelListener(mEditPanelListener);
    }

    private DownloadListItemView.OnDownloadListItemViewListener mListener = new DownloadListItemView.OnDownloadListItemViewListener() {

        @Override
        public void onClick(DownloadListItemData itemData) {
            // Playback starts only when this view sits in a DownloadListFrameActivity; in any
            // other context a tap does nothing.
            if (getContext() instanceof DownloadListFrameActivity) {
                Chapter chapter = itemData.getDownloadChapter();
                Book book = itemData.getBook();

                DownloadFrameService.getInstance().play(book, chapter);
            }
        }

        @Override
        public void onDelete(DownloadListItemData itemData) {
            // Records a BEvent with the chapter title under the "bid" key, then deletes just that
            // chapter of its book.
            HashMap<String, String> mapValue = new HashMap<String, String>();
            mapValue.put("pos", "wo");
            mapValue.put("bid", itemData.getDownloadChapter().getChapterTitle());
            BEvent.event("sd_dlm_delete", mapValue);
            DownloadFrameService.getInstance().delete(itemData.getDownloadChapter(), itemData.getBook());

        }

        @Override
        public void onBeginDownoad(final DownloadListItemData itemData) {
            // The start call is wrapped in a Runnable and handed to
            // startDownloadTaskWithTrafficProtectionAsync, so the task starts when that service
            // runs the Runnable, not directly here.
            DownloadChapterService.getInstance().startDownloadTaskWithTrafficProtectionAsync(
                    new Runnable() {
                        @Override
                        public void run() {
                            DownloadChapterService.getInstance().startDownloadTask(
                                    itemData.getBook(), itemData.getDownloadChapter());
                        }
                    });
        }

        @Override
        public void onEndDownload(DownloadListItemData itemData) {
            // The local class keeps the item in its own field. It runs on the download thread
            // rather than the UI thread and skips items whose book or chapter is null.
            class StopDownloadRunnable implements Runnable {
                final DownloadListItemData itemData;

                public StopDownloadRunnable(DownloadListItemData data) {
                    itemData = data;
                }

                @Override
                public void run() {
                    Chapter chapter = itemData.getDownloadChapter();
                    Book book = itemData.getBook();
                    if (book != null && chapter != null) {
                        DownloadChapterService.getInstance().stopDownloadTask(book, chapter);
                    }
                }
            }
            ;
            ThreadService.runOnDownloadThread(new StopDownloadRunnable(itemData));

        }

        @Override
        public void onForceDownload(final DownloadListItemData itemData) {
            // Rows with status 4 arrive here, and this queues the same stop request on the
            // download thread as onEndDownload.
            class StopDownloadRunnable implements Runnable {
                final DownloadListItemData itemData;

                public StopDownloadRunnable(DownloadListItemData data) {
                    itemData = data;
                }

                @Override
                public void run() {
                    Chapter chapter = itemData.getDownloadChapter();
                    Book book = itemData.getBook();
                    if (book != null && chapter != null) {
                        DownloadChapterService.getInstance().stopDownloadTask(book, chapter);
                    }
                }
            }
            ;
            ThreadService.runOnDownloadThread(new StopDownloadRunnable(itemData));
        }

        @Override
        public void onLongClick(DownloadListItemData itemData) {
            // Enters edit mode only if it is not already on. The row has already checked its item
            // and calls onCheck right after this, so the panel count includes the pressed row.
            if (!mAdapter.isEdit()) {
                setEdit(true);
            }
        }

        @Override
        public void onCheck(DownloadListItemData itemData) {
            // Recounts from the adapter on every toggle, selected rows against all rows; 3 checked
            // of 10 gives setCount(3, 10).
            mEditPanel.setCount(mAdapter.getSelectItem().size(), mAdapter.getCount());
        }
    };
}
