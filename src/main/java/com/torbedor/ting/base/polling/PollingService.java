/*
 * Base service for periodic polling. On creation it registers a PollingCommandReceiver for the
 * stop action and schedules repeating starts through PollingDriver, using the interval, the
 * service class and a tick action. Each start delivered to onStart runs onPollingTicked, which
 * subclasses override. Destruction cancels the schedule and unregisters the receiver.
 */
package com.torbedor.ting.base.polling;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.torbedor.ting.base.log.LogRoot;

public class PollingService extends Service {

	private int pollingInterval;
	private PollingCommandReceiver commandReceiver;
	
	public PollingService(int pollingInterval) {
		this.pollingInterval = pollingInterval;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.commandReceiver = new PollingCommandReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(PollingCommandReceiver.Actions.Notify_StopCronPolling);		
		// Registered on the application context, so onDestroy must unregister on the same context.
		super.getApplicationContext().registerReceiver(commandReceiver, filter);
		
		// Uses the same class and action that dispose passes to stopPollingService, so both calls
		// refer to one schedule.
		PollingDriver.startPollingService(super.getApplicationContext(), this.pollingInterval, getServiceClazz(), getTickedAction());
		LogRoot.debug("tr",	"PollingService created..." + getServiceClazz().getName());  
	}
	
	@Override  
	public void onStart(Intent intent, int startId) {  
		LogRoot.debug("tr", "PollingService onStart....");
		
		// Each scheduled start arrives here, so one call equals one poll.
		onPollingTicked();
	}
	
	@Override
	public void onDestroy() {
		// Cancels the schedule before unregistering the receiver.
		dispose();
		super.getApplicationContext().unregisterReceiver(commandReceiver);
		super.onDestroy();
		LogRoot.debug("tr",	"PollingService destroyed..." + getServiceClazz().getName()); 
	}
	
	protected Class<?> getServiceClazz(){
		return this.getClass();
	}
	
	protected String getTickedAction(){
		return this.getClass().getCanonicalName();
	}
	
	/**
	 * Empty by default; subclasses put the periodic work here.
	 */
	protected void onPollingTicked(){};
	public void dispose(){
		PollingDriver.stopPollingService(super.getApplicationContext(), getServiceClazz(), getTickedAction());
	}
}
