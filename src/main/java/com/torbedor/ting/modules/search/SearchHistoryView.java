/*
 * A list of past searches read from SearchService. bindData reloads the list and reattaches the
 * adapter, so callers call it whenever history may have changed. The listener is passed to the
 * adapter, which initViews creates in the constructor before any listener can be set.
 */
package com.torbedor.ting.modules.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.torbedor.tingreader.R;

import java.util.List;

public class SearchHistoryView extends FrameLayout {
    private ListView mListView;
    private SearchHistoryAdapter mAdapter;

    public SearchHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.search_history_view, this);
        mListView = (ListView) findViewById(R.id.listView);
        mAdapter = new SearchHistoryAdapter(getContext());
    }

    public void bindData() {
        List<String> list = SearchService.getInstance().searchHistory();
        mAdapter.setData(list);
        // Setting the adapter again makes the ListView redraw every row from the new list.
        mListView.setAdapter(mAdapter);
    }

    public void setOnSearchHistoryListener(SearchHistoryItemView.OnSearchHistoryItemViewListener listener) {
        mAdapter.setListener(listener);
    }
}
