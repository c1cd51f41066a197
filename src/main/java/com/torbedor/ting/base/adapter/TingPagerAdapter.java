package com.torbedor.ting.base.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages are the views of the given list itself, so callers change the list and then call
 * notifyDataSetChanged (or setAdapter again).
 */
public class TingPagerAdapter extends PagerAdapter {

	private List<View> mViews;

	public TingPagerAdapter(List<View> views) {
		mViews = views;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// A view that moved in the list (e.g. one inserted before it) gets its new index.
		int index = mViews.indexOf(object);
		return index < 0 ? POSITION_NONE : index;
	}
}
