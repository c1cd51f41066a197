/*
 * Grid adapter over ListItemData<Book>. It holds the list passed to bindData and builds or reuses
 * a RecommendGridItemView for each position. Before binding each item, it hands the view the
 * shared listener and choose flag. Checked state lives in the items themselves, so getCheckedItems
 * just filters the list and checks survive view recycling.
 */
package com.torbedor.ting.modules.recommend;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.ListItemData;
import com.torbedor.ting.modules.shelf.ListGridViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class RecommendApdater extends BaseAdapter {
	private final Context mContext;
	private List<ListItemData<Book>> mData;
	private RecommendGridItemView.OnRecommendGridItemViewListener mOnRecommendGridItemViewListener;
	private ListGridViewAdapter mListAdapter;
	private boolean mCanChoose;

	public RecommendApdater(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		// Requires bindData to have been called before the adapter is attached, which
		// RecommendGridView ensures.
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id.
		return position;
	}

	public void bindData(List<ListItemData<Book>> data) {
		mData = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position >= getCount()) {
			return null;
		}

		RecommendGridItemView guessItem = null;
		if (convertView == null) {
			guessItem = new RecommendGridItemView(mContext);
		} else {
			if (convertView instanceof RecommendGridItemView) {
				guessItem = (RecommendGridItemView) convertView;
			}
		}
		ListItemData<Book> data = mData.get(position);
		// The listener and choose flag are set on every bind, so values changed through the
		// setters after a view was created still reach recycled views.
		guessItem.setOnRecommendGridItemViewListener(mOnRecommendGridItemViewListener);
		guessItem.setCanChoose(mCanChoose);

		guessItem.bindData(data);
		return guessItem;
	}

	public void setOnRecommendGridItemViewListener(RecommendGridItemView.OnRecommendGridItemViewListener listener) {
		mOnRecommendGridItemViewListener = listener;
	}

	public void setCanChoose(boolean can) {
		mCanChoose = can;
	}

	public List<ListItemData<Book>> getCheckedItems() {
		// Returns a new list in data order. It is empty when no data is bound.
		List<ListItemData<Book>> selects = new ArrayList<ListItemData<Book>>();
		if (mData != null) {
			for (ListItemData<Book> item : mData) {
				if (item.isChecked()) {
					selects.add(item);
				}
			}
		}

		return selects;
	}
}
