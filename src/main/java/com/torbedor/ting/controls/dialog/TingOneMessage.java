/*
 * Message box with only the standalone OK button, which a touch outside the window cannot close.
 */
package com.torbedor.ting.controls.dialog;

import android.content.Context;

/**
 * 只带有确认按钮的Dialog
 */
public class TingOneMessage extends TingMessageBox {

	public TingOneMessage(Context c, String title, String content) {
		super(c, title, content);
		this.setCanceledOnTouchOutside(false);
		configOneOk();
	}

}
