package com.seldato.util;

import java.util.Locale;

/**
 * Formats media times given in milliseconds.
 */
public class TimeUtils {

	/**
	 * "mm:ss", or "h:mm:ss" from one hour on; negative times count as 0.
	 */
	public static String timeToMediaString(long millis) {
		long seconds = Math.max(0, millis) / 1000;
		long hours = seconds / 3600;
		long minutes = (seconds % 3600) / 60;
		long secs = seconds % 60;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
		}
		return String.format(Locale.US, "%02d:%02d", minutes, secs);
	}
}
