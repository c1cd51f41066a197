/*
 * Adapts the list of search-history strings to SearchHistoryItemView rows. setData and setListener
 * only store the list and the listener, and getView applies them on every call. Rows are built
 * with the Context given to the constructor, not the parent's, and a null list gives zero rows.
 */
package com.torbedor.ting.modules.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Lists the search history strings, one SearchHistoryItemView per entry.
 */
public class SearchHistoryAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> mDatas;
    private SearchHistoryItemView.OnSearchHistoryItemViewListener mListener;

    public SearchHistoryAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<String> list) {
        mDatas = list;
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchHistoryItemView view = (SearchHistoryItemView) convertView;
        if (view == null) {
            // New rows use the constructor's Context.
            view = new SearchHistoryItemView(mContext);
        }
        // Text and listener are set again on each bind, so a recycled row shows this position's
        // entry.
        view.setText(mDatas.get(position));
        view.setListener(mListener);
        return view;
    }

    public void setListener(SearchHistoryItemView.OnSearchHistoryItemViewListener listener) {
        mListener = listener;
    }
}
