package com.torbedor.ting.modules.recommend;

import android.view.View;

import com.torbedor.ting.base.AppModule;

/**
 * Back button of a RecommendHeadToolbar: hands the click to the toolbar's callback if one is set,
 * otherwise finishes the current activity.
 */
class BackClickListener implements View.OnClickListener {

	private final RecommendHeadToolbar mToolbar;

	BackClickListener(RecommendHeadToolbar toolbar) {
		mToolbar = toolbar;
	}

	@Override
	public void onClick(View v) {
		if (mToolbar.listener != null) {
			mToolbar.listener.onAction();
		} else {
			AppModule.getCurrentActivity().finish();
		}
	}
}
