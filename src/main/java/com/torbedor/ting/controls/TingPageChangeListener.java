package com.torbedor.ting.controls;

import android.support.v4.view.ViewPager;

/**
 * Empty OnPageChangeListener, so callers override only what they need.
 */
public abstract class TingPageChangeListener implements ViewPager.OnPageChangeListener {

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
