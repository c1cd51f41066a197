/*
 * A suggestion list. bindData asks SearchService for suggestions matching the typed key and passes
 * them, with the key for highlighting, to a SearchAdapter that is reattached to the ListView. The
 * listener given to setOnItemClickListener goes on every row the adapter builds after it is set.
 */
package com.torbedor.ting.modules.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.torbedor.tingreader.R;

import java.util.List;

public class SearchKeyView extends FrameLayout {
    private ListView mListView;
    private SearchAdapter mSearchAdapter;

    public SearchKeyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.search_key_view, this);
        mListView = (ListView) findViewById(R.id.listView);
        mSearchAdapter = new SearchAdapter(getContext());
    }
    
    public void bindData(String key){
        List<String> list = SearchService.getInstance().searchKey(key);
        mSearchAdapter.setData(list,key);
        // Reattaching the adapter makes the list redraw from the new data.
        mListView.setAdapter(mSearchAdapter);
    }
    
    public void setOnItemClickListener(View.OnClickListener l){
        mSearchAdapter.setOnClickListener(l);
    }
}
