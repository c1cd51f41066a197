/*
 * GZIP compression and decompression of whole byte arrays held in memory; any stream error
 * surfaces as IOException.
 */
package com.torbedor.iReader.tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class Zip {

	public static byte[] gZip(byte[] data) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(bos);
		try {
			gzip.write(data);
		} finally {
			// Closing writes the GZIP trailer, so bos is read only after close.
			gzip.close();
		}
		return bos.toByteArray();
	}

	public static byte[] unGZip(byte[] data) throws IOException {
		GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data));
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			int len;
			// Loops until the stream reports end of data with -1; a truncated or malformed input
			// throws instead.
			while ((len = gzip.read(buffer)) > 0) {
				bos.write(buffer, 0, len);
			}
		} finally {
			gzip.close();
		}
		return bos.toByteArray();
	}
}
