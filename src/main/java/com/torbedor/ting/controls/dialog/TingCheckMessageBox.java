/*
 * Message box that reveals the checkbox row the base layout hides, lets callers label it and reads
 * whether the user ticked it.
 */
package com.torbedor.ting.controls.dialog;

import android.content.Context;
import android.view.View;

public class TingCheckMessageBox extends TingMessageBox {

	public TingCheckMessageBox(Context context) {
		super(context);
		mLayoutCheck.setVisibility(View.VISIBLE);
	}

	public void setCheckText(String text) {
		mCheckText.setText(text);
	}

	public boolean isChecked() {
		return mCheckBox.isChecked();
	}
}
