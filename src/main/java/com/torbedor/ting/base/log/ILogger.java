package com.torbedor.ting.base.log;

/**
 * Where LogRoot writes its entries.
 */
public interface ILogger {
	void info(String TAG, String msg);

	void warn(String TAG, String msg);

	void error(String TAG, String msg);

	void error(String TAG, Exception err);

	void debug(String TAG, String msg);
}
