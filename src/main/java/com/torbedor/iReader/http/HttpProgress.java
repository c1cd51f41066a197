package com.torbedor.iReader.http;

/**
 * Progress of a response body: announced length and bytes received so far.
 */
public final class HttpProgress {

	public final int contentLength;

	public final int received;

	HttpProgress(int contentLength, int received) {
		this.contentLength = contentLength;
		this.received = received;
	}
}
