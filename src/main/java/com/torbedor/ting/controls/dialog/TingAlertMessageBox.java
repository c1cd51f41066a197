/*
 * Keeps one app-wide alert box on screen at a time. Each static showDialog dismisses the box
 * currently shown, builds a new one on the application context and shows it. The system alert
 * window type lets the box appear without an activity window.
 */
package com.torbedor.ting.controls.dialog;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.torbedor.ting.base.AppModule;

public class TingAlertMessageBox extends TingMessageBox {

	public TingAlertMessageBox(Context context, String title, String content) {
		super(context, title, content);
		setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
	}

	/**
	 * A single shared instance. Each call replaces it with a new box holding the given title,
	 * content and listeners.
	 */
	private static TingAlertMessageBox mDialog;

	/**
	 * This variant uses AppModule's context and the standalone OK button, so no listener is
	 * attached and OK only dismisses.
	 */
	public static void showDialog(String title, String content) {
		hideDialog();
		mDialog = new TingAlertMessageBox(AppModule.getAppContext(), title,
				content);
		mDialog.configOneOk();
		mDialog.show();
	}

	public static void showDialog(Context c, String title, String content,
			View.OnClickListener ok) {
		hideDialog();
		mDialog = new TingAlertMessageBox(c.getApplicationContext(), title, content);
		mDialog.setOnOkClickListener(ok);

		mDialog.show();
	}

	public static void showDialog(Context c, String title, String content,
			View.OnClickListener ok, View.OnClickListener cancel) {
		hideDialog();
		mDialog = new TingAlertMessageBox(c.getApplicationContext(), title, content);
		mDialog.setOnOkClickListener(ok);
		mDialog.setOnCancelListener(cancel);
		mDialog.show();
	}
	
	public static void hideDialog(){
		// A box that is already dismissed is left alone, and mDialog keeps its reference until the
		// next showDialog replaces it.
		if(mDialog != null && mDialog.isShowing()){
			mDialog.dismiss();
		}
	}

}
