package com.torbedor.ting.base.polling;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * A repeating alarm that starts the polling service with its ticked action every interval
 * (seconds).
 */
public class PollingDriver {

	public static void startPollingService(Context context, int seconds, Class<?> serviceClazz, String action) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		long intervalMs = seconds * 1000L;
		manager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + intervalMs, intervalMs,
				getPendingIntent(context, serviceClazz, action));
	}

	public static void stopPollingService(Context context, Class<?> serviceClazz, String action) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = getPendingIntent(context, serviceClazz, action);
		manager.cancel(pendingIntent);
		pendingIntent.cancel();
	}

	private static PendingIntent getPendingIntent(Context context, Class<?> serviceClazz, String action) {
		Intent intent = new Intent(context, serviceClazz);
		intent.setAction(action);
		return PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
