package com.torbedor.ting.base.net.http.liteserver;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

/**
 * Request headers of one request. Names are matched case-insensitively.
 */
public class HttpHeadersCollection {

	private final Map<String, String> mHeaders = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

	void addHeader(String name, String value) {
		mHeaders.put(name, value);
	}

	public Collection<String> getAllHeaderKeys() {
		return mHeaders.keySet();
	}

	public boolean hasHeaderExist(String name) {
		return mHeaders.containsKey(name);
	}

	public String getHeaderValue(String name) {
		return mHeaders.get(name);
	}
}
