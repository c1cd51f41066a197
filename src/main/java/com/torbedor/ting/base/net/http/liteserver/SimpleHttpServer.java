package com.torbedor.ting.base.net.http.liteserver;

import com.torbedor.ting.base.log.LogRoot;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Local HTTP server on the loopback address and a free port. For each request the uri is the
 * request path without its leading "/"; the first registered handler whose isAccept(uri) is true
 * writes the whole response on a worker thread. One request per connection.
 */
public class SimpleHttpServer {

	private static final String ADDR = "127.0.0.1";

	private static SimpleHttpServer sInstance;

	private final List<AbsUriHandler> mHandlers = new CopyOnWriteArrayList<AbsUriHandler>();
	private ServerSocket mServerSocket;
	private ExecutorService mWorkers;

	public static synchronized SimpleHttpServer getInstance() {
		if (sInstance == null) {
			sInstance = new SimpleHttpServer();
		}
		return sInstance;
	}

	public String getAddr() {
		return ADDR;
	}

	/**
	 * 0 while the server is not running.
	 */
	public synchronized int getPort() {
		return mServerSocket == null ? 0 : mServerSocket.getLocalPort();
	}

	public void registerResourceUriHandler(AbsUriHandler handler) {
		mHandlers.add(handler);
	}

	public synchronized void startServer() throws IOException {
		if (mServerSocket != null) {
			return;
		}
		final ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName(ADDR));
		final ExecutorService workers = Executors.newCachedThreadPool();
		mServerSocket = server;
		mWorkers = workers;
		Thread acceptor = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!server.isClosed()) {
					try {
						final Socket client = server.accept();
						workers.execute(new Runnable() {
							@Override
							public void run() {
								serve(client);
							}
						});
					} catch (Exception e) {
						if (!server.isClosed()) {
							LogRoot.error("tr", e);
						}
					}
				}
			}
		}, "SimpleHttpServer");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public synchronized void stopServer() throws IOException {
		if (mServerSocket == null) {
			return;
		}
		try {
			mServerSocket.close();
		} finally {
			mWorkers.shutdownNow();
			mServerSocket = null;
			mWorkers = null;
		}
	}

	private void serve(Socket client) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
			String requestLine = reader.readLine();
			if (requestLine == null) {
				return;
			}
			// e.g. "GET /http://host/a.abk?bookid=1 HTTP/1.1"
			String[] parts = requestLine.split(" ");
			String path = parts.length > 1 ? parts[1] : "";
			String uri = path.startsWith("/") ? path.substring(1) : path;

			HttpHeadersCollection headers = new HttpHeadersCollection();
			String line;
			while ((line = reader.readLine()) != null && line.length() > 0) {
				int colon = line.indexOf(':');
				if (colon > 0) {
					headers.addHeader(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
				}
			}

			OutputStream out = client.getOutputStream();
			AbsUriHandler handler = findHandler(uri);
			if (handler == null) {
				out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("ISO-8859-1"));
				out.flush();
				return;
			}
			handler.handle(uri, new HttpContext(out, headers));
		} catch (Exception e) {
			LogRoot.error("tr", e);
		} finally {
			try {
				client.close();
			} catch (IOException e) {
			}
		}
	}

	private AbsUriHandler findHandler(String uri) {
		for (AbsUriHandler handler : mHandlers) {
			try {
				if (handler.isAccept(uri)) {
					return handler;
				}
			} catch (Exception e) {
				LogRoot.error("tr", e);
			}
		}
		return null;
	}
}
