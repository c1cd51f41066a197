package com.torbedor.ting.modules.recommend;

import android.view.View;

/**
 * More button of a RecommendHeadToolbar: passes the click on to the listener stored by
 * setMoreClickListener, read at click time; with none stored, the click does nothing.
 */
class MoreClickListener implements View.OnClickListener {

	private final RecommendHeadToolbar mToolbar;

	MoreClickListener(RecommendHeadToolbar toolbar) {
		mToolbar = toolbar;
	}

	@Override
	public void onClick(View v) {
		if (mToolbar.moreClickListener != null) {
			mToolbar.moreClickListener.onClick(v);
		}
	}
}
