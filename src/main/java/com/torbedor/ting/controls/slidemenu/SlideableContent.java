package com.torbedor.ting.controls.slidemenu;

/**
 * The content child of a SlideMenuFrame says whether a rightward swipe may open the menu now.
 */
public interface SlideableContent {
	boolean canOpenMenu();
}
