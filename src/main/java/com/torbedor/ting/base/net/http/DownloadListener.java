/*
 * Gives an empty body for every download callback, so subclasses need to override only the events
 * they use.
 */
package com.torbedor.ting.base.net.http;

public class DownloadListener implements com.seldato.util.net.http.HttpUtils_2.DownloadListener {
	@Override
	public void onDownloadProgressChanged(long downloadedSize, long totalLength) {
	}

	@Override
	public void onInterrupted(Exception ex) {
	}

	@Override
	public void onPrepared(long totalLength) {
	}

	@Override
	public void onCompleted() {
	}
}
