/*
 * Adapts a page of chapters to PlaylistOnlineItemView rows. bindData and setOnItemClickListener
 * only store the chapters and the listener; getView reuses or creates a row and applies both on
 * every call. A null list gives zero rows.
 */
package com.torbedor.ting.modules.playlist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torbedor.ting.base.data.model.Chapter;

import java.util.List;

/**
 * Rows of PlaylistOnlineItemView over a page of chapters.
 */
public class PlaylistOnlineAdapter extends BaseAdapter {
    private List<Chapter> mChapters;
    private PlaylistOnlineItemView.OnPlaylistItemViewListener mListener;

    public void bindData(List<Chapter> chapters) {
        mChapters = chapters;
    }

    public void setOnItemClickListener(PlaylistOnlineItemView.OnPlaylistItemViewListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mChapters == null ? 0 : mChapters.size();
    }

    @Override
    public Object getItem(int position) {
        return mChapters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is cast directly, so only this adapter's row type may come back from the
        // list.
        PlaylistOnlineItemView itemView = (PlaylistOnlineItemView) convertView;
        if (itemView == null) {
            itemView = new PlaylistOnlineItemView(parent.getContext());
        }
        // Setting the listener on each bind lets a recycled row take the current listener.
        itemView.setOnItemClickListener(mListener);
        itemView.bindData(mChapters.get(position));
        return itemView;
    }
}
