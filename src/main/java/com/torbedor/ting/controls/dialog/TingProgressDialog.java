/*
 * Progress dialog showing one line of text. Its show and dismiss calls log any exception under the
 * tag "tr" instead of throwing it.
 */
package com.torbedor.ting.controls.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.torbedor.ting.base.log.LogRoot;
import com.torbedor.tingreader.R;

public class TingProgressDialog extends Dialog {

	private TextView mProgressText;

	/**
	 * Unlike the one-argument constructor, this leaves the default outside-touch behaviour as it
	 * is.
	 */
	public TingProgressDialog(Context context, int theme) {
		super(context, theme);
		initViews();
	}

	public TingProgressDialog(Context context) {
		super(context, R.style.TingProgressDialog);
		this.setCanceledOnTouchOutside(false);
		initViews();
	}

	private void initViews() {
		// setText relies on mProgressText, so every constructor must run this.
		this.setContentView(R.layout.ctl_progress_dialog);
		mProgressText = (TextView) this.findViewById(R.id.progressDialogText);
	}

	public void setText(String value) {
		this.mProgressText.setText(value);
	}

	/**
	 * Makes the dialog cancelable each time, which overrides any earlier show(false).
	 */
	public void show() {
		try {
			this.setCancelable(true);
			super.show();
		} catch (Exception e) {
			LogRoot.debug("tr", e.toString());
		}
	}

	public void show(boolean cancelable) {
		try {
			this.setCancelable(cancelable);
			super.show();
		} catch (Exception e) {
			LogRoot.debug("tr", e.toString());
		}
	}

	public void dismiss() {
		try {
			super.dismiss();
		} catch (Exception e) {
			LogRoot.debug("tr", e.toString());
		}
	}

}
