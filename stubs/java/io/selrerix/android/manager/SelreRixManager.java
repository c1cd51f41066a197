// Stand-in for the SelreRix push SDK. No push server is reachable here: start, subscribe and
// setAlias only keep what they are handed (getTopics/getAlias read it back) and call no listener.
// A message reaches the app as the real SDK delivers it: a broadcast with MESSAGE_RECEIVED_ACTION
// and the MQTT_TOPIC and MQTT_MSG extras, which a test sends itself.
package io.selrerix.android.manager;

import android.content.Context;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;

public class SelreRixManager {
	public static final String MESSAGE_RECEIVED_ACTION = "io.selrerix.android.intent.MESSAGE_RECEIVED";
	public static final String MQTT_TOPIC = "mqtt_topic";
	public static final String MQTT_MSG = "mqtt_msg";

	private static boolean sStarted;
	private static String[] sTopics;
	private static String sAlias;

	public static synchronized void start(Context context) {
		sStarted = true;
	}

	public static synchronized void subscribe(Context context, String[] topics, IMqttActionListener listener) {
		sTopics = topics == null ? null : topics.clone();
	}

	public static synchronized void setAlias(Context context, String alias, IMqttActionListener listener) {
		sAlias = alias;
	}

	public static synchronized boolean isStarted() {
		return sStarted;
	}

	public static synchronized String[] getTopics() {
		return sTopics == null ? null : sTopics.clone();
	}

	public static synchronized String getAlias() {
		return sAlias;
	}
}
