/*
 * One page button in the page-number dialog, labelled with its page number and chapter range,
 * which reports that page number to its action when pressed.
 */
package com.torbedor.ting.modules.playlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.torbedor.ting.base.Action;
import com.torbedor.ting.base.TingPageNumberToolkit;
import com.torbedor.tingreader.R;

public class PlayListPageNumberListItemView extends RelativeLayout {
	private Button mButton;
	private Action<Integer> mItemClickListener;
	private int mPage;

	public PlayListPageNumberListItemView(Context context) {
		super(context);
		initViews();
	}

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.playlist_pagenumber_item_view, this);
		this.mButton = (Button) findViewById(R.id.button1);
		this.mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The page sent is the one stored by bindData, so bindData and
				// setOnItemClickListener must both run before a press.
				mItemClickListener.execute(mPage);
			}
		});
	}

	public void bindData(int page, int sumCount) {
		this.mPage = page;
		// 30 chapters per page
		int minIndex = TingPageNumberToolkit.getBeginIndex(page, 30) + 1;
		int maxIndex = TingPageNumberToolkit.getEndIndex(page, 30, sumCount) + 1;
		this.mButton.setText("第" + page + "页(" + minIndex + "~" + maxIndex + "集)");
	}

	public void setOnItemClickListener(Action<Integer> listener) {
		this.mItemClickListener = listener;
	}

}
