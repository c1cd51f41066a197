/*
 * Adapts the list of matched shelf books to SearchListItemView rows. setData and setOnListener
 * only store the list and the listener; getView reuses or creates a row and applies both on every
 * call. Rows are built with the Context given to the constructor, and a null list gives zero rows.
 */
package com.torbedor.ting.modules.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torbedor.ting.base.data.model.Book;

import java.util.List;

/**
 * Lists the shelf books that matched a search, one SearchListItemView per book.
 */
public class SearchListAdapter extends BaseAdapter {
    private Context mContext;
    private List<Book> mDatas;
    private SearchListItemView.SearchListItemViewListener mListener;

    public SearchListAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<Book> list) {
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
        SearchListItemView view = (SearchListItemView) convertView;
        if (view == null) {
            // New rows use the constructor's Context rather than the parent's.
            view = new SearchListItemView(mContext);
        }
        // The book is bound before the listener is set, and both are applied on every call,
        // including for recycled rows.
        view.bindData(mDatas.get(position));
        view.setOnListener(mListener);
        return view;
    }

    public void setOnListener(SearchListItemView.SearchListItemViewListener listener) {
        mListener = listener;
    }
}
