/*
 * Closes any Closeable and swallows its IOException, so cleanup in finally blocks cannot throw.
 */
package com.torbedor.iReader.tools;

import java.io.Closeable;
import java.io.IOException;

public class IOUtil {

	/**
	 * Closes quietly; null is allowed.
	 */
	public static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
			}
		}
	}
}
