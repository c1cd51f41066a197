/*
 * Header bar for recommendation screens. The constructor inflates the bar's layout into the bar
 * itself and attaches click listeners to the back and more buttons. Callers then set the title,
 * choose whether the more button is visible and store their callbacks.
 */
package com.torbedor.ting.modules.recommend;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.tingreader.R;

public class RecommendHeadToolbar extends RelativeLayout {

	private View backButton;
	private TextView titleView;
	private View moreButton;
	View.OnClickListener moreClickListener;

	public RecommendHeadToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
		initListeners();
	}

	private void initView() {
		LayoutInflater layoutInflater = LayoutInflater.from(getContext());
		// Inflating with this as root attaches the layout's children directly to the bar, which is
		// why the later findViewById calls on this find the title and more button.
		View rootView = layoutInflater.inflate(R.layout.recommend_head_tool_bar, this);
		backButton = rootView.findViewById(R.id.backButton);
		titleView = (TextView) findViewById(R.id.tvTitle);
		moreButton = findViewById(R.id.btnMore);
	}

	private void initListeners() {
		backButton.setOnClickListener(new BackClickListener(this));
		moreButton.setOnClickListener(new MoreClickListener(this));
	}

	ToolbarCallback listener;

	public void setListener(ToolbarCallback listener) {
		this.listener = listener;
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void hideMore() {
		moreButton.setVisibility(View.GONE);
	}

	public void showMore() {
		moreButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Only stores the listener. The more button's actual click handler is the one attached in
	 * initListeners.
	 */
	public void setMoreClickListener(View.OnClickListener moreClickListener) {
		this.moreClickListener = moreClickListener;
	}

	public interface ToolbarCallback {
		void onAction();
	}

}
