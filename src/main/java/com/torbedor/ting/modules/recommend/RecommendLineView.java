/*
 * Row container inflated from a layout. Views added through addGridItemView share the content area
 * by equal weight and can be looked up by index or removed by reference. hideLine makes the
 * divider invisible.
 */
package com.torbedor.ting.modules.recommend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torbedor.tingreader.R;

public class RecommendLineView extends RelativeLayout {
	private ViewGroup mContentView;
	private View mLine;

	public RecommendLineView(Context context) {
		super(context);
		initViews();
	}

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.guess_grid_line_view, this);
		mContentView = (ViewGroup) findViewById(R.id.listGirdContentView);
		mLine = findViewById(R.id.line);
	}

	public void hideLine() {
		// INVISIBLE rather than GONE, so the divider keeps its space and the row height does not
		// change.
		mLine.setVisibility(View.INVISIBLE);
	}

	public void addGridItemView(View view) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Uses LinearLayout params with weight 1 for each view. In a linear content view, children
		// then split the space equally, so three views get a third each.
		lp.weight = 1;
		mContentView.addView(view, lp);
	}

	public View getWrappedViewAt(int position) {
		return mContentView.getChildAt(position);
	}

	public void removeWrappedView(View view) {
		mContentView.removeView(view);
	}
}
