/*
 * Holds the process-wide network type that HttpChannel reads, guarded by the class lock.
 */
package com.torbedor.iReader.http;

public final class HttpConfig {

	private static int netType;

	public static final synchronized int getNetType() {
		return netType;
	}

	public static final synchronized void switchNetType(int netTyp) {
		netType = netTyp;
	}

}
