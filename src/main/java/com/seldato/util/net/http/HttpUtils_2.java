/*
 * Blocking HTTP helpers built on HttpURLConnection, each connection made by open with fixed
 * timeouts and redirects followed. getData, postData and uploadForm send a request and read the
 * whole reply through readResponse, while downloadData streams a body into a file through
 * download, resuming a .partial file with a Range request and renaming it when done. copy moves
 * the bytes in 8 KB blocks on every path and reports progress to an optional listener. Each
 * connection is disconnected in a finally block.
 */
package com.seldato.util.net.http;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Blocking HTTP helpers over HttpURLConnection. A status of 400 or above throws IOException.
 */
public class HttpUtils_2 {

	/**
	 * A successful download ends with onCompleted, a failed one with onInterrupted; totalLength is
	 * -1 when the server sends no length.
	 */
	public interface DownloadListener {
		void onPrepared(long totalLength);

		void onDownloadProgressChanged(long downloadedSize, long totalLength);

		void onCompleted();

		void onInterrupted(Exception ex);
	}

	/**
	 * Milliseconds: 15 s to connect, 30 s without data while reading.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	public static byte[] getData(String url) throws Exception {
		HttpURLConnection conn = open(url);
		try {
			return readResponse(conn);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * POSTs the parameters as an UTF-8 urlencoded form.
	 */
	public static byte[] postData(String url, List<NameValuePair> params) throws Exception {
		HttpURLConnection conn = open(url);
		try {
			// The body is built up front so its exact length can be declared with fixed-length
			// streaming.
			byte[] body = URLEncodedUtils.format(params, "UTF-8").getBytes("UTF-8");
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			return readResponse(conn);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * POSTs a multipart form: the text fields of params and the file under fileField.
	 */
	public static byte[] uploadForm(Map<String, String> params, String fileField, File file, String fileName, String url)
			throws Exception {
		// The timestamp makes the boundary; every part opens with two dashes and the boundary, and
		// the body ends with the boundary followed by two dashes.
		String boundary = "----HttpUtils2Boundary" + System.currentTimeMillis();
		HttpURLConnection conn = open(url);
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// Chunked mode lets the file stream without knowing the total body length in advance.
			conn.setChunkedStreamingMode(8192);
			OutputStream out = conn.getOutputStream();
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
							+ "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
				}
			}
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\""
					+ fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			try {
				copy(in, out, null, 0, 0);
			} finally {
				in.close();
			}
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			return readResponse(conn);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Downloads url to path. The bytes go to path + ".partial" first; a partial file left by an
	 * earlier attempt is resumed with a Range request, and the file is renamed to path when
	 * complete. The listener (may be null) hears the progress on this thread; on failure it gets
	 * onInterrupted and the exception is thrown on.
	 */
	public static void downloadData(String url, String path, DownloadListener listener) throws Exception {
		try {
			File target = new File(path);
			File parent = target.getAbsoluteFile().getParentFile();
			if (parent != null && !parent.isDirectory()) {
				parent.mkdirs();
			}
			File partial = new File(path + ".partial");
			// The first pass resumes from whatever .partial holds; it returns false only on a 416
			// answer to a range request.
			if (!download(url, partial, listener, true)) {
				// the server refused the range: start again from the first byte
				partial.delete();
				// With resume off no Range is sent, so this call either finishes or throws; its
				// result is not checked.
				download(url, partial, listener, false);
			}
			if (target.exists()) {
				target.delete();
			}
			if (!partial.renameTo(target)) {
				throw new IOException("cannot rename " + partial + " to " + target);
			}
			if (listener != null) {
				listener.onCompleted();
			}
		} catch (Exception e) {
			if (listener != null) {
				listener.onInterrupted(e);
			}
			throw e;
		}
	}

	/**
	 * downloadData on a new thread; failures reach the listener only.
	 */
	public static void downloadDataAsync(final String url, final String path, final DownloadListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					downloadData(url, path, listener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, "HttpUtils_2-download").start();
	}

	/**
	 * False when a Range request was answered 416.
	 */
	private static boolean download(String url, File partial, DownloadListener listener, boolean resume)
			throws Exception {
		// Example: a 1000-byte .partial with resume on sends Range bytes=1000-; with resume off or
		// no file, existing is 0 and no Range is sent.
		long existing = resume && partial.isFile() ? partial.length() : 0;
		HttpURLConnection conn = open(url);
		try {
			if (existing > 0) {
				conn.setRequestProperty("Range", "bytes=" + existing + "-");
			}
			int code = conn.getResponseCode();
			if (code == 416 && existing > 0) {
				return false;
			}
			if (code >= 400) {
				throw new IOException("HTTP " + code + " for " + url);
			}
			// Only a 206 reply is appended; a 200 to a range request carries the whole body, so
			// the file is rewritten from byte 0.
			boolean append = existing > 0 && code == HttpURLConnection.HTTP_PARTIAL;
			long offset = append ? existing : 0;
			long length = conn.getContentLength();
			// Example: existing 1000 and a 206 with Content-Length 4000 give offset 1000 and total
			// 5000, and progress counts on from 1000; an unknown length gives total -1.
			long total = length < 0 ? -1 : offset + length;
			if (listener != null) {
				listener.onPrepared(total);
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(partial, append);
			try {
				long received = copy(in, out, listener, offset, total);
				// received includes offset, so only this response's bytes are compared with
				// length; a short body throws and leaves .partial for a later resume.
				if (length >= 0 && received - offset < length) {
					throw new IOException("connection closed after " + received + " of " + total + " bytes");
				}
			} finally {
				out.close();
				in.close();
			}
			return true;
		} finally {
			conn.disconnect();
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setInstanceFollowRedirects(true);
		return conn;
	}

	private static byte[] readResponse(HttpURLConnection conn) throws IOException {
		// Error statuses throw before the body is read, so callers never get an error page as
		// data.
		int code = conn.getResponseCode();
		if (code >= 400) {
			throw new IOException("HTTP " + code + " for " + conn.getURL());
		}
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out, null, 0, 0);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static long copy(InputStream in, OutputStream out, DownloadListener listener, long done, long total)
			throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
			done += n;
			if (listener != null) {
				listener.onDownloadProgressChanged(done, total);
			}
		}
		// The result is the starting done plus all bytes copied, so a caller passing an offset
		// gets the absolute position.
		return done;
	}
}
