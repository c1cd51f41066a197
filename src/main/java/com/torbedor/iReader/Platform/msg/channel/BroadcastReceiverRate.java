/*
 * Forwards each broadcast it receives to execute on the shared AlarmChannelManager, which submits
 * a config task.
 */
package com.torbedor.iReader.Platform.msg.channel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BroadcastReceiverRate extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AlarmChannelManager.getInstance().execute();
	}

}
