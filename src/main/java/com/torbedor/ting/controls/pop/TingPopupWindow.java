/*
 * Popup base that sizes to its content, takes focus and is dismissed by touches outside it. The
 * empty ColorDrawable gives it the background PopupWindow relies on for outside-touch dismissal.
 */
package com.torbedor.ting.controls.pop;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class TingPopupWindow extends PopupWindow {

	public TingPopupWindow(Context context) {
		super(context);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setBackgroundDrawable(new ColorDrawable());
		this.setOutsideTouchable(true);
		this.setTouchable(true);
		update();
	}
	
}
