package com.torbedor.ting.controls.slidemenu;

/**
 * DragLayout.getStatus derives this from the offset: Close at 0, Open at the full range, Drag in
 * between.
 */
public enum Status {
	Drag, Open, Close;
}
