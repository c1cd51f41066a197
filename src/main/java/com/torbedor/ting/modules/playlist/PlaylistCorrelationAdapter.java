/*
 * Adapts a list of related-book items to PlaylistCorrelationItemView rows. bindData and
 * setListener only store the list and the listener; getView reuses or creates a row and applies
 * both on every call. A null list gives zero rows.
 */
package com.torbedor.ting.modules.playlist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.ListItemData;

import java.util.List;

/**
 * Rows of PlaylistCorrelationItemView over the related books.
 */
public class PlaylistCorrelationAdapter extends BaseAdapter {
	private List<ListItemData<Book>> mItems;
	private PlaylistCorrelationItemView.OnPlaylistCorrelationItemViewListener mListener;

	public void bindData(List<ListItemData<Book>> items) {
		mItems = items;
	}

	public void setListener(PlaylistCorrelationItemView.OnPlaylistCorrelationItemViewListener listener) {
		mListener = listener;
	}

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is cast directly, so the list must hand back only this adapter's row type.
		PlaylistCorrelationItemView itemView = (PlaylistCorrelationItemView) convertView;
		if (itemView == null) {
			itemView = new PlaylistCorrelationItemView(parent.getContext());
		}
		// The listener is set on every bind, so a listener changed later reaches rows as they are
		// rebound.
		itemView.setListener(mListener);
		itemView.bindData(mItems.get(position));
		return itemView;
	}
}
