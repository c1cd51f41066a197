package com.torbedor.ting.controls.dialog;

import android.app.Dialog;
import android.content.Context;

import com.torbedor.tingreader.R;

/**
 * Base of the app's dialogs: the TingDialog style unless a theme is given.
 */
public class TingDialog extends Dialog {

	public TingDialog(Context context) {
		super(context, R.style.TingDialog);
	}

	public TingDialog(Context context, int theme) {
		super(context, theme);
	}
}
