package com.torbedor.ting.base.net.http.liteserver;

import java.io.OutputStream;

/**
 * One request as a handler sees it: the headers it came with and the stream the whole response
 * (status line, headers and body) is written to.
 */
public class HttpContext {

	private final OutputStream mOutputStream;
	private final HttpHeadersCollection mRequestHeaders;

	HttpContext(OutputStream out, HttpHeadersCollection requestHeaders) {
		mOutputStream = out;
		mRequestHeaders = requestHeaders;
	}

	public OutputStream getOutputStream() {
		return mOutputStream;
	}

	public HttpHeadersCollection getRequestHeaders() {
		return mRequestHeaders;
	}
}
