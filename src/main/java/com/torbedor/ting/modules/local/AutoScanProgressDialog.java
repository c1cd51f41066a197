/*
 * Modal untitled progress dialog for the automatic scan, with a spinning icon and a cancel button.
 * Touching outside never dismisses it, and the cancel button does not dismiss the dialog itself
 * but only runs the Action given to setOnCancelListener.
 */
package com.torbedor.ting.modules.local;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.torbedor.ting.base.Action;
import com.torbedor.ting.base.log.LogRoot;
import com.torbedor.ting.controls.RotateLoadingView;
import com.torbedor.tingreader.R;

public class AutoScanProgressDialog extends Dialog {
	private RotateLoadingView mLoadingView;
	private Button mCancel;
	private Action<View> mCancelAction;

	public AutoScanProgressDialog(Context context) {
		super(context, R.style.TingProgressDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		initViews();
	}

	private void initViews() {
		setContentView(R.layout.autoscan_dialog);

		mLoadingView = (RotateLoadingView) findViewById(R.id.rotateLoadingView);
		mLoadingView.setDrawable(R.drawable.autoscaning);
		mCancel = (Button) findViewById(R.id.cancel_button);
		mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCancelAction != null) {
					mCancelAction.execute(v);
				}
			}
		});
	}

	/**
	 * This overload takes an Action<View> and fires only for the cancel button; it is separate
	 * from Dialog's own cancel listener, which the back key and cancel() use.
	 */
	public void setOnCancelListener(Action<View> action) {
		mCancelAction = action;
	}

	@Override
	public void show() {
		super.show();
		mLoadingView.beginRotate();
	}

	/**
	 * Calls super.show directly, so beginRotate is not invoked on this path; any exception while
	 * showing is logged and swallowed.
	 */
	public void show(boolean cancelAble) {
		try {
			this.setCancelable(cancelAble);
			super.show();
		} catch (Exception e) {
			LogRoot.debug("tr", e.toString());
		}
	}
}
