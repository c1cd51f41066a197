/*
 * Static front for logging that sends every call to one shared ILogger. That logger is a
 * DefaultLogger made on first use.
 */
package com.torbedor.ting.base.log;

public class LogRoot {

	private static ILogger mLogger;

	/**
	 * Starts true, so info, warn and debug are logged until setAllowDebug(false) is called.
	 */
	private static boolean allowDebug = true;

	public static void setAllowDebug(boolean allowDebug) {
		LogRoot.allowDebug = allowDebug;
	}

	protected static ILogger getLogger() {
		if (mLogger == null) {
			mLogger = new DefaultLogger();
		}

		return mLogger;
	}

	public static void info(String tag, String msg) {
		if (allowDebug) {
			getLogger().info(tag, msg);
		}
	}

	public static void warn(String tag, String msg) {
		if (allowDebug) {
			getLogger().warn(tag, msg);
		}
	}

	public static void debug(String tag, String msg) {
		if (allowDebug) {
			getLogger().debug(tag, msg);
		}
	}

	/**
	 * Errors skip the allowDebug check, so they are logged even when debug output is off.
	 */
	public static void error(String tag, String msg) {
		getLogger().error(tag, msg);
	}

	public static void error(String tag, Exception ex) {
		getLogger().error(tag, ex);
	}
}
