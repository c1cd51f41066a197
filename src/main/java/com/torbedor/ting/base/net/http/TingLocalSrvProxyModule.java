/*
 * Starts and stops the local HTTP server that plays media. On startup the four stream media
 * handlers are registered, then the server is started. Shutdown stops it on a background thread.
 * Both methods lock the class, but shutdown holds the lock only while it queues the task.
 */
package com.torbedor.ting.base.net.http;

import android.content.Context;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.log.LogRoot;
import com.torbedor.ting.base.net.http.liteserver.SimpleHttpServer;
import com.torbedor.ting.modules.ThreadService;
import com.torbedor.ting.modules.media.proxy.StreamMediaHandlerAbk;
import com.torbedor.ting.modules.media.proxy.StreamMediaHandlerLocal;
import com.torbedor.ting.modules.media.proxy.StreamMediaHandlerMp3;
import com.torbedor.ting.modules.media.proxy.StreamMediaHandlerNet;

public class TingLocalSrvProxyModule {

	public static synchronized void onStartUp(Context ctx) {
		try {
			SimpleHttpServer.getInstance().registerResourceUriHandler(new StreamMediaHandlerAbk());
			SimpleHttpServer.getInstance().registerResourceUriHandler(new StreamMediaHandlerNet());
			SimpleHttpServer.getInstance().registerResourceUriHandler(new StreamMediaHandlerLocal());
			SimpleHttpServer.getInstance().registerResourceUriHandler(new StreamMediaHandlerMp3());
			SimpleHttpServer.getInstance().startServer();
		} catch (Exception e) {
			// Any failure during registration or start is not rethrown. The user sees a message
			// box asking them to turn on the network and restart the app.
			AppModule.showMessageBox("提示", "开启服务失败！请开启网络后重启程序");
		}
	}

	public static synchronized void shutdown() {
		// stopServer runs on another thread, so shutdown returns before the server has stopped.
		// Errors from stopping are only logged.
		ThreadService.runOnAnyThread(new Runnable() {
			@Override
			public void run() {
				try {
					SimpleHttpServer.getInstance().stopServer();
				} catch (Exception ex) {
					LogRoot.error("tr", ex);
				}
			}
		});
	}
}
