/*
 * Receives pushed messages, unwraps them and turns each into either a saved dialog payload or a
 * system notification. onReceive acts only on the message-received action: it Base64-decodes the
 * message, DES-decrypts it and passes the plaintext to pareJson, which parses it through
 * PushManager. Dialog-type pushes are written to the push path before PushManager.showDialog is
 * called. Notification-type pushes are shown only inside their start/end time window.
 */
package com.torbedor.tingreader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torbedor.componments.suck.BASE64;
import com.torbedor.iReader.tools.Util;
import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.io.FileUtils;
import com.torbedor.ting.modules.activity.SplashActivity;
import com.torbedor.ting.modules.config.PATH;
import com.torbedor.ting.modules.notification.CustomNotification;
import com.torbedor.ting.modules.push.PushManager;
import com.torbedor.ting.modules.push.PushObject;

import io.selrerix.android.manager.SelreRixManager;

import org.json.JSONException;

public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (SelreRixManager.MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
			String topic = intent.getStringExtra(SelreRixManager.MQTT_TOPIC);
			String msg = intent.getStringExtra(SelreRixManager.MQTT_MSG);

			try {
				// 解密
				byte[] msgSrc = BASE64.decode(msg);
				byte[] msgByte = Util.desDecrypt(msgSrc, "YOUR_DES_KEY");
				msg = new String(msgByte);

				pareJson(msg);
				System.out.println("PushReceiver:" + msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void pareJson(String msg) throws JSONException {
		PushObject push = PushManager.parse(msg);

		// 0,通知 1,对话框
		if (1 == push.show_type) {
			FileUtils.write(PATH.getPushPath(), msg.getBytes());
			PushManager.showDialog();
		} else {
			long nowTime = System.currentTimeMillis();
			// start_time and end_time are compared as epoch milliseconds: with a start of 1000 and
			// an end of 5000, the push is shown only when now is from 1000 to 5000 inclusive. A
			// non-numeric value throws NumberFormatException.
			if (Long.parseLong(push.start_time) <= nowTime
					&& Long.parseLong(push.end_time) >= nowTime) {
				if (push.push_type == 1 && push.act_type == 1) {
					Intent intent = new Intent(AppModule.getAppContext(),
							SplashActivity.class);
					intent.setAction(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					CustomNotification no = new CustomNotification();
					no.showNotification(push.id, push.name, push.desc, intent,
							push.prompt_type);
				} else {
					Intent intent = new Intent(AppModule.getAppContext(),
							SplashActivity.class);
					CustomNotification no = new CustomNotification();
					// The per-push action keeps intents for different push ids distinct, and the
					// raw JSON travels in the data extra.
					intent.setAction("push_" + push.id);
					intent.putExtra("intent_useage", "push");
					intent.putExtra("data", msg);
					no.showNotification(push.id, push.name, push.desc, intent,
							push.prompt_type);
				}
			}
		}
	}

}
