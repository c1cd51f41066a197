/*
 * Reports the service version string; getCurrent returns the fixed V120 value.
 */
package com.torbedor.ting.base.net.http.liteserver;

public class ServiceVersions {
	public static final String V120 = "0120";

	public static String getCurrent() {
		return V120;
	}
}
