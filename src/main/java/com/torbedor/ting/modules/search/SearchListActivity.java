/*
 * Shows the locally stored books whose title or declaimer contains the search keyword passed in
 * the launching intent, and opens a book's playlist screen when a row is tapped. onCreate builds
 * the views, wires the row listener and then filters the data, so the adapter created in initViews
 * exists before the other two steps use it. The play control bar is switched on in onStart and off
 * in onStop.
 */
package com.torbedor.ting.modules.search;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.activity.TingActivityBase;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.controls.HeadToolbar;
import com.torbedor.ting.controls.PlayControlBar;
import com.torbedor.ting.modules.BookDataService;
import com.torbedor.ting.modules.playlist.PlayListFrameActivity;
import com.torbedor.tingreader.R;

import java.util.ArrayList;
import java.util.List;

public class SearchListActivity extends TingActivityBase
{
    private HeadToolbar mHeadToolbar;
    private PlayControlBar mPlayControlBar;
    private ListView mListView;
    private SearchListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initViews();
        initListeners();
        initData();
    }

    private void initViews()
    {
        setContentView(R.layout.search_result_view);

        mHeadToolbar = (HeadToolbar) findViewById(R.id.headToolbar);
        mPlayControlBar = (PlayControlBar) findViewById(R.id.playControlBar);
        mAdapter = new SearchListAdapter(this);
        mListView = (ListView) findViewById(R.id.listView);

    }

    private void initListeners()
    {
        // The listener handed to the adapter receives the tapped book, and its id and source go to
        // the playlist screen as the 'book_id' and 'from' extras.
        mAdapter.setOnListener(new SearchListItemView.SearchListItemViewListener()
        {
            @Override
            public void onClick(Book book)
            {
                Intent intent = new Intent(AppModule.getCurrentActivity(), PlayListFrameActivity.class);
                intent.putExtra("book_id", book.getBookId());
                intent.putExtra("from", book.getFrom());
                AppModule.navigateToActivity(intent);
            }
        });
    }

    private void initData()
    {
        Intent intent = getIntent();
        String keyword = intent.getStringExtra("keyword");

        mHeadToolbar.setTitle(keyword);

        List<Book> books = BookDataService.getInstance().queryFromDatabase();

        List<Book> datas = new ArrayList<Book>();
        for (Book item : books)
        {
            // Matching uses String.contains, so it is case-sensitive: keyword 'abc' matches a
            // title 'xabcx' but not 'ABC'.
            if (item.getTitle().contains(keyword) || item.getDeclaimer().contains(keyword))
            {
                datas.add(item);
            }
        }

        mAdapter.setData(datas);

        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        mPlayControlBar.onActive();
    }

    @Override
    protected void onStop()
    {
        // The bar is deactivated before the superclass stop runs, the reverse of onStart, where it
        // is activated after.
        mPlayControlBar.onDeactive();
        super.onStop();
    }
}
