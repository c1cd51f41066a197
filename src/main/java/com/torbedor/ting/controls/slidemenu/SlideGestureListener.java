package com.torbedor.ting.controls.slidemenu;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A horizontal fling opens (rightward) or closes (leftward) the menu of a SlideMenuFrame.
 */
class SlideGestureListener extends GestureDetector.SimpleOnGestureListener {

	private final SlideMenuFrame mFrame;

	SlideGestureListener(SlideMenuFrame frame) {
		mFrame = frame;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (Math.abs(velocityX) <= Math.abs(velocityY)) {
			return false;
		}
		if (velocityX > 0) {
			mFrame.openMenu();
		} else {
			mFrame.closeMenu();
		}
		return true;
	}
}
