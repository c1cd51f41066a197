/*
 * Wraps a GridView and a RecommendApdater and loads recommendations into them. Offline, it reads
 * the asset list at once on the calling thread and binds it. Online, it shows a progress dialog,
 * fetches on a new thread, and binds on the UI thread. The selection setters and the checked-item
 * query pass straight through to the adapter.
 */
package com.torbedor.ting.modules.recommend;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.InternetStateMgr;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.ListItemData;
import com.torbedor.ting.modules.ThreadService;
import com.torbedor.tingreader.R;

import java.util.List;

public class RecommendGridView extends RelativeLayout {
	private GridView mGridView;
	private RecommendApdater mAdapter;

	public RecommendGridView(Context context) {
		super(context);
		initViews();
	}

	public RecommendGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		View v = LayoutInflater.from(getContext()).inflate(R.layout.guess_grid_view, this);
		mGridView = (GridView) v.findViewById(R.id.gridView);
		mAdapter = new RecommendApdater(getContext());
	}

	private void bindData(List<ListItemData<Book>> data) {
		mAdapter.bindData(data);
		// The data is handed to the adapter before setAdapter, so the grid's first getCount
		// already sees a list.
		mGridView.setAdapter(mAdapter);
	}

	public void bindDataAsync(final Context context) {
		if (!InternetStateMgr.getInstance(context).hasInternet()) {
			List<ListItemData<Book>> data = PresetRecommendBooks.acquireRecommendFromPreset(context);
			bindData(data);
			return;
		}

		AppModule.showProgressDialog("正在加载中...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<ListItemData<Book>> datas = PresetRecommendBooks.acquireRecommendFromOnline(context);
				// When AppModule reports a cancel, the fetched data is discarded and nothing is
				// bound.
				if (!AppModule.isCancel()) {
					// Waits 500 ms on the worker thread before posting the bind.
					ThreadService.waitFor(500L);
					ThreadService.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Binding and hiding the indicator both run on the UI thread, because
							// views may only be touched there.
							bindData(datas);
							AppModule.hideIndicator();
						}
					});
				}
			}
		}).start();
	}

	public void setOnRecommendGridItemViewListener(RecommendGridItemView.OnRecommendGridItemViewListener listener) {
		mAdapter.setOnRecommendGridItemViewListener(listener);
	}

	public void setCanChoose(boolean can) {
		mAdapter.setCanChoose(can);
	}

	public List<ListItemData<Book>> getCheckedItems() {
		return mAdapter.getCheckedItems();
	}
}
