/*
 * Polling service that, on each tick, makes sure the app is started up, launches the book-update
 * and notice fetches in the background, and tries to upload collected behavior logs. The polling
 * period goes to PollingService through the constructor. isCurrentCronServiceProcess lets callers
 * check whether they run in the process whose name ends in :CronDeamon.
 */
package com.torbedor.ting.modules.fetchers;

import android.content.Context;
import android.content.Intent;

import com.torbedor.iReader.Platform.Collection.behavior.BehaviorManager;
import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.ProcessToolkit;
import com.torbedor.ting.base.log.LogRoot;
import com.torbedor.ting.base.polling.PollingService;

import java.util.Calendar;

public class CrontabService extends PollingService {
	public static boolean isCurrentCronServiceProcess(Context context) {
		String processName = ProcessToolkit.getCurrentProcessName(context);
		// A process name that cannot be found counts as not being the cron process.
		if (processName == null) {
			return false;
		}
		return processName.endsWith(":CronDeamon");
	}

	@Override public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, 1, startId);
	}

	public CrontabService() {		
		super(1800);
	}

	@Override
	protected void onPollingTicked() {
		AppModule.startupOnce(getApplicationContext());
		LogRoot.debug("tr", "CrontabService ticked..." + Calendar.getInstance().getTime().getHours() + ":"
				+ Calendar.getInstance().getTime().getMinutes() + ":"
				+ Calendar.getInstance().getTime().getSeconds());
		new BooksInfoUpdaterFetcher().beginFetchAsync();
		new NoticeNewsFetcher().beginFetchAsync();
		BehaviorManager.getInstance().tryUpload("http://log.example/log-agent/log", 12288L, 0, 100000);
	}
}
