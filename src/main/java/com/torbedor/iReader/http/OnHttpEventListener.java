package com.torbedor.iReader.http;

/**
 * Receives the events of an HttpChannel (HTTP.EVENT_*) with their data.
 */
public interface OnHttpEventListener {
	public void onHttpEvent(HttpChannel httpChannel, int eventType, Object data);
}
