package com.torbedor.ting.modules.media.proxy;

import com.torbedor.ting.base.TingUrlUtils;
import com.torbedor.ting.base.net.http.liteserver.SimpleHttpServer;
import com.torbedor.ting.modules.media.IPlayStateCallback;
import com.torbedor.ting.modules.media.TingMediaPlayer;

public class ProxyMediaPlayer extends TingMediaPlayer {

	public ProxyMediaPlayer(IPlayStateCallback eventsObserver) {
		super(eventsObserver);
	}

	@Override
	public void playRemoteMedia(String url, int position) {
		mIsRemoteMedia = true;
		try {

			// The original URL is appended after the slash without encoding; if looking up the
			// server throws, the URL is played unchanged.
			url = String.format("http://%s:%d/%s", SimpleHttpServer.getInstance().getAddr(), SimpleHttpServer.getInstance().getPort(),
					url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.playRemoteMedia(url, position);
	}

	@Override
	public void playLocalMedia(String localMedia, int position) {
		mIsRemoteMedia = false;
		try {
			if (TingUrlUtils.parserUrl(localMedia.toLowerCase()).endsWith(".abk")) {
				String url;
				if (localMedia.startsWith("/")) {
					url = String.format("http://%s:%d/file://%s", SimpleHttpServer.getInstance().getAddr(), SimpleHttpServer.getInstance()
							.getPort(), localMedia.substring(1));
				} else {
					url = String.format("http://%s:%d/file://%s", SimpleHttpServer.getInstance().getAddr(), SimpleHttpServer.getInstance()
							.getPort(), localMedia);
				}
				super.playRemoteMedia(url, position);
			} else {
				super.playLocalMedia(localMedia, position);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
