package com.torbedor.ting.controls.slidemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The main panel (child 1) of a DragLayout. While the menu is not closed the panel is drawn moved
 * right and scaled, but still laid out over the whole layout: a touch left of the drawn panel is
 * left to the menu below, and a tap on the panel closes the menu.
 */
public abstract class DragMainLayout extends CustomViewGroup {

	private DragLayout mDragLayout;

	public DragMainLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDragLayout(DragLayout dragLayout) {
		mDragLayout = dragLayout;
	}

	/**
	 * Whether a rightward swipe on this panel may open the menu.
	 */
	public abstract boolean isEnableViewPager();

	public abstract View getCurrentView();

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mDragLayout == null || mDragLayout.getStatus() == Status.Close) {
			return super.dispatchTouchEvent(ev);
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN && ev.getX() < mTranslateX) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			mDragLayout.close();
		}
		return true;
	}
}
