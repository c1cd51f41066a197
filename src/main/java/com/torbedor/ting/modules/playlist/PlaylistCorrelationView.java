/*
 * Loads and shows the books related to a given book. bindDataAsync hands the blocking fetch to
 * ThreadService. A non-zero result code shows the result message as a toast. A zero code sends the
 * result to the UI thread, where each body element is wrapped in a ListItemData and given to the
 * adapter. The adapter's listener opens BookDetailActivity with the tapped book id under
 * "book_id", or navigates to a URL for the more action.
 */
package com.torbedor.ting.modules.playlist;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.ListItemData;
import com.torbedor.ting.modules.ThreadService;
import com.torbedor.ting.modules.bookdetail.BookDetailActivity;
import com.torbedor.ting.modules.config.URL;
import com.torbedor.ting.modules.fetchers.MediaDataFetcher;
import com.torbedor.ting.modules.fetchers.ResultCustom;
import com.torbedor.tingreader.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 相关推荐
 */
public class PlaylistCorrelationView extends FrameLayout {
	private ListView mListView;
	private PlaylistCorrelationAdapter mAdapter;
	

	public PlaylistCorrelationView(Context context) {
		super(context);
		initViews();
	}

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.playlist_correlation_view, this);
		mListView = (ListView) findViewById(R.id.listView);
		// One adapter and one listener live for the whole view, and every bind reuses them.
		mAdapter = new PlaylistCorrelationAdapter();
		mAdapter.setListener(new PlaylistCorrelationItemView.OnPlaylistCorrelationItemViewListener() {
			@Override
			public void onMore(String url) {
				AppModule.navigateToActivity(url);
			}

			@Override
			public void onClick(String bookId) {
				Intent intent = new Intent(AppModule.getCurrentActivity(),
						BookDetailActivity.class);
				intent.putExtra("book_id", bookId);
				AppModule.navigateToActivity(intent);
			}
		});
	}

	public void bindDataAsync(final String bookId) {
		ThreadService.runOnAnyThread(new Runnable() {
			@Override
			public void run() {
				bindData(bookId);
			}
		});
	}
	
	private void bindData(final String bookId) {
		// Blocking network call, kept off the UI thread by bindDataAsync. The request address is
		// built by URL.getCorrelationUrl from the book id and 6. Only code 0 counts as success.
		final ResultCustom result = MediaDataFetcher.getInstance().fetchCustom(URL.getCorrelationUrl(bookId, 6));
		if (0 != result.code) {
			AppModule.showToast(result.msg);
		} else {
			ThreadService.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					bindView(result);
				}
			});
		}
	}

	private void bindView(ResultCustom result) {

		List<ListItemData<Book>> items = new ArrayList<ListItemData<Book>>();
		// Every element is assumed to be a Book. Any other element type
		// throws ClassCastException inside this loop.
		for (Book book : result.body) {
			items.add(new ListItemData<Book>(book));
		}

		mAdapter.bindData(items);
		// The adapter is set again after its data is replaced on every bind, so the list rebuilds
		// its rows from the new items.
		mListView.setAdapter(mAdapter);
	}

}
