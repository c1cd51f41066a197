/*
 * Broadcast receiver bound to one PollingService that stops it on command. When the stop-polling
 * action arrives, it cancels the service's scheduled ticks through dispose and then stops the
 * service. Other actions are ignored.
 */
package com.torbedor.ting.base.polling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torbedor.ting.base.log.LogRoot;

public class PollingCommandReceiver extends BroadcastReceiver {

	static public class Actions{
		static public String Notify_StopCronPolling = "com.torbedor.tingreader.cdsa.stop_cron_polling";
	}
	
	private PollingService service;
	
	
	public PollingCommandReceiver(PollingService service){
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(Actions.Notify_StopCronPolling.equals(action)){
			LogRoot.debug("tr", "command received, cron polling should be died");
			// dispose comes first so the scheduled ticks are cancelled even though onDestroy,
			// triggered by stopSelf, calls dispose again.
			this.service.dispose();
			this.service.stopSelf();
		}
		
	}


}
