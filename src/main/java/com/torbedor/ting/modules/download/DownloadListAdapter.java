/*
 * ListView adapter that binds DownloadListItemData entries to DownloadListItemView rows and
 * patches visible rows in place as download tasks change state. Selection lives in each item's
 * checked flag, and the getter methods collect checked or all entries from the bound list. Each
 * notify method posts its work through AppModule.runOnDispatcher, finds the matching visible child
 * of the ListView given to setAdapter, and updates only that row instead of rebinding the whole
 * list. Until setAdapter has run, no row is found and notifications do nothing.
 */
package com.torbedor.ting.modules.download;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.data.model.Chapter;
import com.torbedor.ting.base.data.model.DownloadTask;
import com.torbedor.ting.base.data.model.Quality;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadListAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Held as given by bindData. getCount treats null as empty, but getItem, getView and the
     * selection getters need bindData to have run first.
     */
    private List<DownloadListItemData> mPlayListItemDatas;

    private DownloadListItemView.OnDownloadListItemViewListener mOnPlayListItemViewListener;

    /**
     * Pushed onto each row in getView, so changing it shows only once rows are rebound.
     */
    private boolean mIsEdit;

    /**
     * Only ever set to true. It is passed to the constructor of newly created rows and selects the
     * quality match rule in getNeedChangedPlaylistItemView. Rows created before showDelete keep
     * their earlier setting when they are recycled.
     */
    private boolean mIsShowDelete;

    /**
     * Set by setAdapter; the notify methods scan its attached children.
     */
    private ListView mListView;

    public DownloadListAdapter(Context context) {
        mContext = context;
    }

    /**
     * Does not call notifyDataSetChanged; the caller refreshes the view.
     */
    public void bindData(List<DownloadListItemData> playListItemDatas) {
        mPlayListItemDatas = playListItemDatas;
    }

    public List<DownloadListItemData> getPlayListItemDatas() {
        return mPlayListItemDatas;
    }

    public void setEdit(boolean isEdit) {
        mIsEdit = isEdit;
    }

    public boolean isEdit() {
        return mIsEdit;
    }

    public void showDelete() {
        mIsShowDelete = true;
    }

    @Override
    public int getCount() {
        return null == mPlayListItemDatas ? 0 : mPlayListItemDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mPlayListItemDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycles convertView. The cast assumes every row in this list was made by this adapter.
        DownloadListItemView itemView = (DownloadListItemView) convertView;
        if (itemView == null) {
            itemView = new DownloadListItemView(mContext, mIsShowDelete);
        }
        DownloadListItemData itemData = mPlayListItemDatas.get(position);
        // The listener and edit flag are reapplied on every bind because a recycled row may carry
        // values from its previous position.
        itemView.setOnPlayListItemViewListener(mOnPlayListItemViewListener);
        itemView.setEdit(mIsEdit);
        itemView.bindData(itemData);
        return itemView;
    }

    /**
     * Collects getDownloadChapter of each checked item in list order; in DownloadListItemData this
     * returns the same chapter as getChapter.
     */
    public synchronized List<Chapter> getSelectItem() {
        List<Chapter> items = new ArrayList<Chapter>();
        Iterator<DownloadListItemData> iterator = mPlayListItemDatas.iterator();
        while (iterator.hasNext()) {
            DownloadListItemData next = iterator.next();
            if (next.isChecked()) {
                items.add(next.getDownloadChapter());
            }
        }
        return items;
    }

    public synchronized List<DownloadListItemData> getSelectedItemDatas() {
        List<DownloadListItemData> items = new ArrayList<DownloadListItemData>();
        Iterator<DownloadListItemData> iterator = mPlayListItemDatas.iterator();
        while (iterator.hasNext()) {
            DownloadListItemData next = iterator.next();
            if (next.isChecked()) {
                items.add(next);
            }
        }
        return items;
    }

    /**
     * Includes every item, checked or not.
     */
    public synchronized List<Chapter> getChapters() {
        List<Chapter> items = new ArrayList<Chapter>();
        Iterator<DownloadListItemData> iterator = mPlayListItemDatas.iterator();
        while (iterator.hasNext()) {
            DownloadListItemData next = iterator.next();
            items.add(next.getChapter());
        }
        return items;
    }

    public void setOnPlayListItemViewListener(
            DownloadListItemView.OnDownloadListItemViewListener onPlayListItemViewListener) {
        mOnPlayListItemViewListener = onPlayListItemViewListener;
    }

    /**
     * Keeps the list view so later notifications can search its children, then attaches this
     * adapter.
     */
    public void setAdapter(ListView listView) {
        mListView = listView;
        mListView.setAdapter(this);
    }

    /**
     * Sets status 4 and then refreshes the row's quality view.
     */
    public void notifyPreparing(final DownloadTask task) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DownloadListItemView needChangedPlaylistItemView = getNeedChangedPlaylistItemView(task);
                if (needChangedPlaylistItemView != null) {
                    needChangedPlaylistItemView
                            .bindDownloadStatus(4);
                    needChangedPlaylistItemView.bindQualityView();
                }
            }
        });
    }

    public void notifyPrepared(final DownloadTask task, long totalLength) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getNeedChangedPlaylistItemView(task);
            }
        });
    }

    public void notifyStart(final DownloadTask task) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                DownloadListItemView needChangedPlaylistItemView = getNeedChangedPlaylistItemView(task);
                if (needChangedPlaylistItemView != null) {
                    needChangedPlaylistItemView
                            .bindDownloadStatus(2);
                }
            }
        });

    }

    /**
     * Passes the caller's byte counts straight to the row's setProgress.
     */
    public void notifyProgressChanged(final DownloadTask task, final long currentLength,
            final long totalLength) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                DownloadListItemView needChangedPlaylistItemView = getNeedChangedPlaylistItemView(task);
                if (needChangedPlaylistItemView != null) {
                    needChangedPlaylistItemView.setProgress(currentLength, totalLength);
                }
            }
        });
    }

    public void notifyCompleted(final DownloadTask task) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                DownloadListItemView needChangedPlaylistItemView = getNeedChangedPlaylistItemView(task);
                if (needChangedPlaylistItemView != null) {
                    needChangedPlaylistItemView
                            .bindDownloadStatus(1);
                }
            }
        });
    }

    /**
     * Stop and interrupt both show status 3 on the row.
     */
    public void notifyStop(final DownloadTask task) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DownloadListItemView needChangedPlaylistItemView = getNeedChangedPlaylistItemView(task);
                if (needChangedPlaylistItemView != null) {
                    needChangedPlaylistItemView
                            .bindDownloadStatus(3);
                }
            }
        });
    }

    public void notifyInterrupted(final DownloadTask task) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DownloadListItemView needChangedPlaylistItemView = getNeedChangedPlaylistItemView(task);
                if (needChangedPlaylistItemView != null) {
                    needChangedPlaylistItemView
                            .bindDownloadStatus(3);
                }
            }
        });
    }

    /**
     * Only the currently attached children are searched, so an item scrolled off screen is not
     * updated here. A row matches when its book id equals the task's book id and the task chapter
     * isSameChapter as the row chapter; the first matching row is returned.
     */
    private DownloadListItemView getNeedChangedPlaylistItemView(DownloadTask downloadTask) {
        if (downloadTask != null && mListView != null) {
            for (int i = 0; i < mListView.getChildCount(); i++) {
                View view = mListView.getChildAt(i);
                if (view instanceof DownloadListItemView) {
                    DownloadListItemView itemView = (DownloadListItemView) view;
                    DownloadListItemData itemData = itemView.getPlayListItemData();
                    if (downloadTask.getBook().getBookId().equals(itemData.getBook().getBookId())) {
                        Chapter itemDownloadChapter = itemData.getDownloadChapter();
                        Chapter itemChapter = itemData.getChapter();
                        Chapter taskChapter = downloadTask.getChapter();
                        if (!taskChapter.isSameChapter(itemChapter)) {
                            continue;
                        }
                        // With delete shown, qualities must be equal, so for example an S task
                        // skips an H row. Otherwise only an H row paired with an S task is
                        // skipped, so an H task can still update an S row. A null download chapter
                        // accepts any quality in both modes.
                        if (mIsShowDelete) {
                            // 根据清晰度过滤任务
                            if (itemDownloadChapter != null
                                    && taskChapter.getQuality() != itemDownloadChapter.getQuality()) {
                                continue;
                            }
                        } else {
                            if (itemDownloadChapter != null) {
                                if (itemDownloadChapter.getQuality() == Quality.H
                                        && taskChapter.getQuality() == Quality.S) {
                                    continue;
                                }
                            }
                        }
                        return itemView;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Despite the name, it only delegates to AppModule.runOnDispatcher.
     */
    private void runOnUiThread(Runnable runnable) {
        AppModule.runOnDispatcher(runnable);
    }
}
