/*
 * Dialog listing one button per page of chapters, 30 chapters to a page; picking a page passes its
 * 1-based number to the registered action and closes the dialog. Each bindData call appends a full
 * set of buttons without removing earlier ones.
 */
package com.torbedor.ting.modules.playlist;

import android.content.Context;
import android.view.ViewGroup;

import com.torbedor.ting.base.Action;
import com.torbedor.ting.base.TingPageNumberToolkit;
import com.torbedor.ting.controls.dialog.TingDialog;
import com.torbedor.tingreader.R;

public class PlayListPageNumberList extends TingDialog {
	private Action<Integer> mOnItemClickListener;
	private ViewGroup mLayoutRoot;

	public PlayListPageNumberList(Context context) {
		super(context);
		initViews();
	}

	private void initViews() {
		setContentView(R.layout.playlist_pagenumberlist);
		this.mLayoutRoot = (ViewGroup) findViewById(R.id.layoutRoot);
	}

	public void bindData(int count) {
		// 30 chapters per page
		int sumPage = TingPageNumberToolkit.getSumPageCount(30, count);
		for (int i = 0; i < sumPage; i++) {
			PlayListPageNumberListItemView itemView = new PlayListPageNumberListItemView(getContext());
			// Pages are numbered from 1, and the total count lets the item work out the last
			// page's range.
			itemView.bindData(i + 1, count);
			itemView.setOnItemClickListener(new Action<Integer>() {
				@Override
				public void execute(Integer args) {
					mOnItemClickListener.execute(args);
					dismiss();
				}
			});
			mLayoutRoot.addView(itemView);
		}
	}

	public void setOnItemClickListener(Action<Integer> listener) {
		this.mOnItemClickListener = listener;
	}
}
