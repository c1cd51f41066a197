/*
 * Accepts URIs whose TingUrlUtils.parserUrl value for "audiotype", read from the lowercased URI,
 * equals "abk", and serves them exactly as StreamMediaHandlerNet does.
 */
package com.torbedor.ting.modules.media.proxy;

import com.torbedor.ting.base.TingUrlUtils;
import com.torbedor.ting.base.net.http.liteserver.HttpContext;

public class StreamMediaHandlerAbk extends StreamMediaHandlerNet {

	@Override
	public boolean isAccept(String uri) {
		return TingUrlUtils.parserUrl(uri.toLowerCase(), "audiotype").equals("abk");
	}

	@Override
	public void handle(String uri, HttpContext httpContext) {
		super.handle(uri, httpContext);
	}

}
