/*
 * Sends log messages to Android's Log at the matching level, with "spy_" in front of every tag.
 */
package com.torbedor.ting.base.log;

import android.util.Log;

public class DefaultLogger implements ILogger {

	@Override
	public void info(String TAG, String msg) {
		Log.i("spy_" + TAG, msg);
	}

	@Override
	public void warn(String TAG, String msg) {
		Log.w("spy_" + TAG, msg);
	}

	@Override
	public void error(String TAG, String msg) {
		Log.e("spy_" + TAG, msg);
	}

	@Override
	public void error(String TAG, Exception err) {
		// A null exception is logged under the bare "spy_" tag with a fixed text, and the caller's
		// tag is dropped.
		if (err == null) {
			Log.e("spy_", "null pointer occurs...!");
			return;
		}

		// When getMessage is null a fixed text is logged. Otherwise toString gives the class name
		// with the message. The stack trace goes to standard error.
		Log.e("spy_" + TAG, err.getMessage() == null ? "error occurs..." : err.toString());
		err.printStackTrace();
	}

	@Override
	public void debug(String TAG, String msg) {
		Log.d("spy_" + TAG, msg);
	}
}
