/*
 * Main screen header with a left button whose action the owner supplies, a right button that opens
 * search, and a red dot inflated lazily from a stub. At construction the dot is shown if the
 * last-shown day stored in preferences is earlier than today.
 */
package com.torbedor.ting.modules.maingui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.SPHelper;
import com.torbedor.ting.modules.search.SearchActivity;
import com.torbedor.ting.modules.slidemenu.SlideMenuView;
import com.torbedor.tingreader.R;

public class MainHeadToolbar extends RelativeLayout {
	private View mLeftButton;
	private View mRightButton;
	private ImageView mRedCircleImageView;
	private ViewStub mRedCircleViewStub;

	public MainHeadToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.main_head_toolbar, this);
		mLeftButton = findViewById(R.id.btnLeft);
		mRightButton = findViewById(R.id.btnRight);
		mRedCircleViewStub = (ViewStub) findViewById(R.id.main_red_circle_viewstub);
		mRightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppModule.navigateToActivity(SearchActivity.class);
			}
		});

		initRedCircleShow();
	}

	public void setOnLeftClickListener(View.OnClickListener listener) {
		mLeftButton.setOnClickListener(listener);
	}

	private void initRedCircleShow() { // 每天只show一次小红点
		long lastShownDay = SPHelper.getInstance().getLong(SlideMenuView.KEY_RED_LAST_SHOW, 0L);
		// Whole days since the epoch in UTC; for today 20000 and a stored 19999 the difference is
		// 1 and the dot shows, while a stored 20000 gives 0 and it stays hidden. The default 0
		// makes it show when nothing is stored.
		long today = System.currentTimeMillis() / 1000 / 60 / 60 / 24;
		long daysSinceLastShow = today - lastShownDay;
		if (daysSinceLastShow > 0) {
			showRedCircle();
		}
	}

	public void showRedCircle() {
		if (mRedCircleViewStub != null) {
			// The stub is inflated once and the view reused, since a stub leaves the hierarchy on
			// inflation and cannot be inflated again; later calls only change visibility.
			if (mRedCircleImageView == null) {
				mRedCircleImageView = (ImageView) mRedCircleViewStub.inflate();
			}
			mRedCircleImageView.setVisibility(View.VISIBLE);
		}
	}

	public void hideRedCircle() {
		if (mRedCircleImageView != null) {
			mRedCircleImageView.setVisibility(View.GONE);
		}
	}

	public boolean isRedCircleShow() {
		return mRedCircleImageView != null && mRedCircleImageView.getVisibility() == View.VISIBLE;
	}
}
