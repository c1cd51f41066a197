package com.torbedor.ting.controls.slidemenu;

/**
 * Told SlideMenuFrame.STATE_CLOSED or STATE_OPEN whenever the frame draws at a rest position.
 */
public interface OnMenuStateChangeListener {
	void onMenuStateChanged(int state);
}
