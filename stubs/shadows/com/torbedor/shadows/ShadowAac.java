// Stand-in for the audio part of the native library libtingReader (com.torbedor.iReader.JNI.aac),
// whose DRM format can't be decoded here. It reads a plain stand-in format instead and passes the
// audio bytes through unchanged: a header line of JSON ({"bookId":..,"chapterId":..,"quality":..,
// "length":<audio bytes>}) ended by '\n', then the audio bytes. A token is required to open a
// file or stream (error type 8 without one), as the real library requires it; an unreadable file
// or header gives error type 11.
package com.torbedor.shadows;

import com.torbedor.iReader.JNI.aac;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = aac.class, isInAndroidSdk = false)
public class ShadowAac {
	private static final int ERR_TOKEN = 8;
	private static final int ERR_FILE = 11;

	private static final Map<Integer, Handle> HANDLES = new HashMap<Integer, Handle>();
	private static int sNextHandle = 1;
	private static String sMemTime;

	private static final class Handle {
		String path;
		long audioStart;
		int errType;
	}

	@Implementation
	protected static void __staticInitializer__() {
	}

	/** The server time last handed to setMemTime. */
	public static synchronized String getMemTime() {
		return sMemTime;
	}

	@Implementation
	protected static synchronized int create() {
		int handle = sNextHandle++;
		HANDLES.put(handle, new Handle());
		return handle;
	}

	@Implementation
	protected static synchronized void delete(int handle) {
		HANDLES.remove(handle);
	}

	@Implementation
	protected static synchronized void release(int handle) {
		Handle h = HANDLES.get(handle);
		if (h != null) {
			h.path = null;
			h.audioStart = 0;
		}
	}

	@Implementation
	protected static synchronized int init(int handle, String filePath, String tokenPath) {
		Handle h = HANDLES.get(handle);
		if (h == null)
			return -1;
		if (tokenPath == null || !new File(tokenPath).isFile()) {
			h.errType = ERR_TOKEN;
			return -1;
		}
		byte[] head = readHead(filePath);
		JSONObject json = head == null ? null : parse(head, head.length - 1);
		if (json == null) {
			h.errType = ERR_FILE;
			return -1;
		}
		h.path = filePath;
		h.audioStart = head.length;
		h.errType = 0;
		return (int) (new File(filePath).length() - head.length);
	}

	@Implementation
	protected static synchronized int readData(int handle, byte[] data, int maxlen, int filepos) {
		Handle h = HANDLES.get(handle);
		if (h == null || h.path == null)
			return -1;
		try (RandomAccessFile file = new RandomAccessFile(h.path, "r")) {
			file.seek(h.audioStart + filepos);
			int total = 0;
			while (total < maxlen) {
				int n = file.read(data, total, maxlen - total);
				if (n < 0)
					break;
				total += n;
			}
			return total == 0 && maxlen > 0 ? -1 : total;
		} catch (IOException e) {
			return -1;
		}
	}

	@Implementation
	protected static int getAacInfo(String filePath, byte[] info, int len) {
		byte[] head = readHead(filePath);
		if (head == null || parse(head, head.length - 1) == null)
			return -1;
		int n = Math.min(head.length - 1, Math.min(len, info.length));
		System.arraycopy(head, 0, info, 0, n);
		return n;
	}

	/** Length of the header line including its '\n', 0 while it is not complete. */
	@Implementation
	protected static int getHeaderLength(byte[] key, int len) {
		for (int i = 0; i < key.length; i++) {
			if (key[i] == '\n')
				return i + 1;
		}
		return 0;
	}

	@Implementation
	protected static synchronized int getErrType(int handle) {
		Handle h = HANDLES.get(handle);
		return h == null ? ERR_FILE : h.errType;
	}

	@Implementation
	protected static synchronized void setMemTime(String strTimu) {
		sMemTime = strTimu;
	}

	/** Returns the audio length the header announces. */
	@Implementation
	protected static synchronized int initStream(int handle, byte[] dat, int datlen, byte[] file, int filenum) {
		Handle h = HANDLES.get(handle);
		if (h == null)
			return -1;
		if (file == null || filenum <= 0) {
			h.errType = ERR_TOKEN;
			return -1;
		}
		JSONObject json = datlen > 0 ? parse(dat, datlen - 1) : null;
		if (json == null || !json.has("length")) {
			h.errType = ERR_FILE;
			return -1;
		}
		h.errType = 0;
		return json.optInt("length");
	}

	/** The bytes pass through: blocksize bytes of ptr end up in data. */
	@Implementation
	protected static int readStream(int handle, byte[] data, int maxlen, byte[] ptr, int blocksize, int blocknum) {
		int n = Math.min(blocksize, Math.min(maxlen, data.length));
		if (data != ptr)
			System.arraycopy(ptr, 0, data, 0, n);
		return n;
	}

	private static byte[] readHead(String filePath) {
		try (RandomAccessFile file = new RandomAccessFile(filePath, "r")) {
			byte[] buffer = new byte[(int) Math.min(file.length(), 64 * 1024)];
			file.readFully(buffer);
			int end = getHeaderLength(buffer, buffer.length);
			if (end == 0)
				return null;
			byte[] head = new byte[end];
			System.arraycopy(buffer, 0, head, 0, end);
			return head;
		} catch (IOException e) {
			return null;
		}
	}

	private static JSONObject parse(byte[] data, int len) {
		try {
			return new JSONObject(new String(data, 0, len, StandardCharsets.UTF_8));
		} catch (JSONException | RuntimeException e) {
			return null;
		}
	}
}
