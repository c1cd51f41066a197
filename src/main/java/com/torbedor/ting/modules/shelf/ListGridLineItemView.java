/*
 * One row of a grid built inside a list. It inflates one of two row layouts, chosen by isShelf,
 * and keeps the inner container into which cell views are inserted, fetched by index and removed.
 * ListGridViewAdapter uses it to hold a row's cells.
 */
package com.torbedor.ting.modules.shelf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torbedor.tingreader.R;

public class ListGridLineItemView extends RelativeLayout {

	private ViewGroup mContentView;
	
	public ListGridLineItemView(Context context, boolean isShelf) {
		super(context);
		initViews(isShelf);
	}
	
	public void addGridItemView(View view, int pos){
		// LinearLayout params with weight 1 split the row evenly among its cells; they only take
		// effect if the container is a LinearLayout.
		LinearLayout.LayoutParams param =new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		param.weight = 1;
		mContentView.addView(view, pos, param);
	}
	
	private void initViews(boolean isShelf){
		if (isShelf) {
			LayoutInflater.from(getContext()).inflate(R.layout.list_grid_line_item_view, this);
		}else {
			LayoutInflater.from(getContext()).inflate(R.layout.guess_grid_line_view, this);
		}
		mContentView = (ViewGroup) findViewById(R.id.listGirdContentView);
	}
	
	public View getWrappedViewAt(int pos){
		// Returns null when pos is at or past the child count, which the adapter uses to spot an
		// empty slot.
		return mContentView.getChildAt(pos);
	}
	
	public void removeWrappedView(View view){
		mContentView.removeView(view);
	}

}
