package com.torbedor.iReader.Platform.Collection;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts one collected archive with its topic header and reports the HTTP status.
 */
public class CollectionHttpChannel {

	private static final int TIMEOUT = 30 * 1000;

	/**
	 * Returns the response status, or -1 when the request could not be made.
	 */
	public int openUrl(String topic, String url, byte[] body) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty(CollectionUtil.REQUEST_HEAD_TOPIC, topic);
			connection.setRequestProperty("Content-Type", "application/octet-stream");
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			return connection.getResponseCode();
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
