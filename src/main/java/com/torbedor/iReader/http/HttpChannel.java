/*
 * Runs one HTTP/1.1 request at a time over a plain or TLS socket and reports every stage to an
 * OnHttpEventListener. A public getUrl* call picks the response mode (0 string, 1 byte array, 2
 * file), parses the URL into host and port, and queues an HttpWorker on HttpThreadPool; the
 * request loop in doRequest builds the request text, connects, sends, then runs
 * readResponseHeaders and handleResponse. handleResponse repeats readBody, writeFileBuffer and
 * shouldReadMore until finishResponse delivers the result. Failures travel as HttpException codes
 * that doRequest turns into a retry, a redirect or an error event. cancel may come from another
 * thread, so it and the file writer share lock around fileStream.
 */
package com.torbedor.iReader.http;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class HttpChannel {

	/**
	 * Replaced on every attempt; close() shuts the current one.
	 */
	Socket socket = null;

	/**
	 * Stays -1 until a status line is parsed; handleResponse treats -1 as a response header error.
	 */
	int statusCode;

	/**
	 * Insertion order is wire order; keys keep the caller's case, and setRequestProperty matches
	 * them case-insensitively.
	 */
	Map requestHeaders = new LinkedHashMap();

	/**
	 * Keys are lowercased by readResponseHeaders; a repeated header keeps only its last value.
	 */
	Map responseHeaders = new LinkedHashMap();

	String url;

	String host;

	int port;

	String ip;

	int redirectCount;

	/**
	 * Body bytes of the current response; in file mode it is flushed to disk whenever it fills.
	 */
	private byte[] responseBuffer;

	int responseMode;

	/**
	 * 0 when the header is absent, unparsable or negative, which the reading code treats as
	 * unknown length.
	 */
	private int contentLength;

	/**
	 * In file mode, equals contentLength; the download ends when written plus buffered bytes reach
	 * it.
	 */
	int expectedLength;

	private boolean chunked;

	private boolean gzipped;

	/**
	 * Bytes still unread in the current chunk; 0 makes readBody read the next size line.
	 */
	private int chunkRemaining;

	String filePath;

	/**
	 * Counts only this attempt's bytes and is reset at the start of each attempt.
	 */
	int fileWritten = 0;

	/**
	 * When true, failed attempts keep the partial file and the retry asks for the rest with a
	 * Range header.
	 */
	boolean resumeDownload;

	OnHttpEventListener listener;

	/**
	 * Logical limit of the buffer; bufferLength is filled, readChunk is the next read size,
	 * lastRead the last read result (-1 for end of stream or end of chunks).
	 */
	int bufferSize;

	int bufferLength;

	int readChunk;

	int lastRead;

	/**
	 * Incremented at the start of each attempt and zeroed only before the loop, so redirects count
	 * toward the limit.
	 */
	int retryCount;

	int requestType;

	byte[] postData;

	byte[] requestBytes;

	int netType;

	/**
	 * Volatile because cancel runs on a different thread from the request loop.
	 */
	volatile boolean cancelled;

	boolean closed;

	/**
	 * Guards fileStream and the final delivery, so a cancel cannot close the file mid-write or
	 * race a finish event.
	 */
	private Object lock = new Object();

	private DataOutputStream fileStream;

	private Object addedData;

	private String lastModified;

	private boolean checkLastModified;

	/**
	 * Default headers; callers can replace them through setRequestProperty, whose lookup ignores
	 * case.
	 */
	public HttpChannel() {
		requestHeaders.put("Accept", "*/*");
		requestHeaders.put("User-Agent", "MAUI_WAP_Browser");
	}

	public Object getAddedData() {
		return addedData;
	}

	/**
	 * Reads one byte at a time up to LF, dropping every CR, and stops early at end of stream or on
	 * cancel; end of stream yields an empty string, which readResponseHeaders takes as the end of
	 * the headers.
	 */
	private String readLine(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int value;
		while (!cancelled) {
			value = is.read();
			if (value == -1) {
				break;
			}
			if (value == (int) '\r') {
				continue;
			}
			if (value == (int) '\n') {
				break;
			}
			bos.write(value);
		}
		String line = bos.toString();
		bos.close();
		bos = null;
		return line;
	}

	/**
	 * Runs once per attempt thanks to closed; the file stream is closed under lock so it never
	 * closes during a write, and IO errors are ignored.
	 */
	final void close() {
		if (!closed) {
			closed = true;
			try {
				if (socket != null) {
					socket.close();
				}
				synchronized (lock) {
					if (fileStream != null) {
						fileStream.close();
						fileStream = null;
					}
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Sets cancelled before closing, so a blocked read fails, the loops stop, and onError and
	 * finishResponse skip the listener.
	 */
	public void cancel() {
		HttpUtils.logInfo("LOG", "============cancel==============");
		if (!cancelled) {
			cancelled = true;
			if (!closed) {
				HttpUtils.logInfo("cancel", "start");
				this.close();
				synchronized (this.lock) {
					cancelled = true;
				}
				HttpUtils.logInfo("cancel", "end");
			}
		}
	}

	// ----------------事件处理--------------------------------
	private void fireEvent(int eventCode) {
		// Builds a fresh snapshot of path, expected length, bytes written and lastModified for
		// each file event.
		HttpSupport http = new HttpSupport(filePath, expectedLength,
				fileWritten, lastModified);
		listener.onHttpEvent(this, eventCode, http);

	}

	// connects, sends the request and reads the response, retrying on failure
	void doRequest() {
		// parseUrl sets host to empty on a malformed URL, so nothing is attempted then.
		if (host != null && host.length() != 0) {
			retryCount = 0;
			boolean retry = true;
			while (!cancelled && retry) {
				if (getNetType() == HTTP.NET_TYPE_INVALID) {
					if (this.listener != null) {
						this.listener.onHttpEvent(this, HTTP.EVENT_ON_ERROR,
								"net invalid");
					}
					return;
				}
				try {
					// Every attempt starts from clean per-response state; a resumed download
					// resends Range instead of relying on fileWritten.
					cancelled = false;
					closed = false;
					requestBytes = null;
					bufferSize = 0;
					bufferLength = 0;
					readChunk = 0;
					responseHeaders.clear();
					lastRead = -1;
					statusCode = -1;
					expectedLength = -1;
					fileWritten = 0;
					retryCount++;
					netType = getNetType();
					// The request line carries the absolute URL rather than just the path, as a
					// proxy or gateway needs.
					StringBuilder builder = new StringBuilder();
					builder.append(requestType == HTTP.REQUEST_TYPE_GET ? "GET "
							: "POST ");
					builder.append(url);
					builder.append(" HTTP/1.1\r\n");
					builder.append("Host: ");
					if (netType != HTTP.NET_TYPE_CMWAP
							&& netType != HTTP.NET_TYPE_UNIWAP
							&& netType != HTTP.NET_TYPE_3G_CMWAP) {
						if (netType == HTTP.NET_TYPE_CTWAP) {
							builder.append(HTTP.HTTP_CTWAP_GATEWAY_IP);
							ip = HTTP.HTTP_CTWAP_GATEWAY_IP;
							port = 80;
						} else {
							builder.append(host);
							ip = host;
							if (port != 80) {
								builder.append(":");
								builder.append(port);
							}
						}
					} else {
						builder.append(HTTP.HTTP_CMWAP_GATEWAY_IP);
						ip = HTTP.HTTP_CMWAP_GATEWAY_IP;
						port = 80;
					}
					builder.append("\r\n");
					// Headers with null or empty values are skipped, and Content-Type is left out
					// of GET requests.
					for (String name : (Set<String>) requestHeaders.keySet()) {
						String value = (String) requestHeaders.get(name);
						// gzip is only requested for string responses
						if (value != null
								&& value.length() > 0
								&& (responseMode == 0 || !name
										.equalsIgnoreCase("Accept-Encoding"))
								&& (requestType != HTTP.REQUEST_TYPE_GET || !"Content-Type"
										.equalsIgnoreCase(name))) {
							builder.append(name);
							builder.append(": ");
							builder.append(value);
							builder.append("\r\n");
						}
					}
					// A POST with a body gets a form-encoded Content-Type unless one was set under
					// exactly that key, plus a Content-Length equal to the body size.
					if (postData != null
							&& requestType == HTTP.REQUEST_TYPE_POST) {
						if (requestHeaders.get("Content-Type") == null) {
							builder.append("Content-Type: application/x-www-form-urlencoded\r\n");
						}
						builder.append("Content-Length: " + postData.length);
						builder.append("\r\n");
					}
					// The empty line ends the header block.
					builder.append("\r\n");
					HttpUtils.logInfo("http", builder.toString());
					byte[] header = null;
					try {
						header = builder.toString().getBytes("UTF-8");
					} catch (UnsupportedEncodingException e) {
						onError(HTTP.ERROR_REQUEST_HEADER);
					}
					// Header and body are joined so one write sends both; a 120-byte header and a
					// 30-byte body give 150 bytes with the body at offset 120.
					if (header != null) {
						if (postData != null
								&& requestType == HTTP.REQUEST_TYPE_POST) {
							requestBytes = new byte[header.length
									+ postData.length];
							System.arraycopy(header, 0, requestBytes, 0,
									header.length);
							System.arraycopy(postData, 0, requestBytes,
									header.length, postData.length);
						} else {
							requestBytes = header;
						}
					}
					if (!cancelled) {
						// Closes the previous attempt's socket and file stream; closed is cleared
						// so this attempt's close still runs.
						close();
						socket = new Socket();
						closed = false;
						listener.onHttpEvent(this, HTTP.EVENT_ON_CONNECT, null);
						try {
							// Ten-second connect limit; any failure here is reported with the
							// connect timeout code.
							socket.connect(new InetSocketAddress(ip, port),
									10000);
						} catch (IOException e) {
							throw new HttpException(
									HTTP.ERROR_CODE_CONNECT_TIMEOUT);
						} catch (AssertionError e) {
							throw new HttpException(
									HTTP.ERROR_CODE_CONNECT_TIMEOUT);
						}
						// Fifteen-second read limit, so a stalled server ends in a read error that
						// goes through the retry path.
						socket.setSoTimeout(15000);
						if (url.toLowerCase().startsWith("https://")) {
							// An https address speaks TLS on the connected socket; the host is checked as
							// HttpsChannel checks it.
							SSLSocket tls = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, host, port, true);
							org.apache.http.conn.ssl.SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, tls);
							socket = tls;
						}
						OutputStream os = socket.getOutputStream();
						listener.onHttpEvent(this, HTTP.EVENT_ON_SEND, null);
						os.write(requestBytes);
						if (!cancelled) {
							// Headers are announced only when any were parsed, and the body is
							// then read in handleResponse.
							readResponseHeaders();
							if (!cancelled) {
								if (responseHeaders != null
										&& !responseHeaders.isEmpty()) {
									listener.onHttpEvent(this,
											HTTP.EVENT_ON_RESP_HEAD,
											responseHeaders);
								}
								handleResponse();
							}
						}
					}
					// Reached when the attempt threw nothing, including one cut short by cancel.
					retry = false;
				} catch (IOException e) {
					// Deletes the partial file because the next attempt appends to it from byte
					// zero.
					if (!resumeDownload) {
						deleteFile();
					}
					boolean decided = false;
					// STATUS and LOCATION_MAX end the loop and LOCATION always retries with the
					// URL handleResponse already parsed; anything else retries until the fourth
					// attempt fails.
					if (e instanceof HttpException) {
						switch (((HttpException) e).getCode()) {
						case HTTP.ERROR_CODE_STATUS:
						case HTTP.ERROR_CODE_LOCATION_MAX:
							retry = false;
							decided = true;
							break;
						case HTTP.ERROR_CODE_LOCATION:
							retry = true;
							decided = true;
							break;
						default:
							break;
						}
					}
					if (!decided) {
						if (retryCount > 3) {
							retry = false;
						} else {
							HttpUtils.logError("http", "connect retry");
							retry = true;
						}
					}
					// After reporting, continue re-checks the loop condition, which now fails
					// because retry is false.
					if (!retry) {
						String error;
						if (e instanceof HttpException) {
							switch (((HttpException) e).getCode()) {
							case HTTP.ERROR_CODE_CONNECT_TIMEOUT:
								error = HTTP.ERROR_CONNECT_TIMEOUT;
								break;
							case HTTP.ERROR_CODE_STATUS:
								error = HTTP.ERROR_STATUS;
								break;
							case HTTP.ERROR_CODE_RECV_BODY:
								error = HTTP.ERROR_CONNECT_TIMEOUT;
								break;
							case HTTP.ERROR_CODE_RESPONSE_HEADER:
								error = HTTP.ERROR_RESPONSE_HEADER;
								break;
							case HTTP.ERROR_CODE_FILE_WRITE:
								error = HTTP.ERROR_FILE_WRITE;
								break;
							case HTTP.ERROR_CODE_WML:
								error = HTTP.ERROR_WML;
								break;
							case HTTP.ERROR_CODE_LOCATION_MAX:
								error = HTTP.ERROR_LOCATION_MAX;
								break;
							case HTTP.ERROR_CODE_GZIP_FAIL:
								error = HTTP.ERROR_GZIP_FAIL;
								break;
							default:
								error = HTTP.ERROR_CONNECT_TIMEOUT;
								break;
							}
						} else {
							error = HTTP.ERROR_CONNECT_TIMEOUT;
						}
						onError(error);
						continue;
					}
					// The retry resumes after what is on disk, e.g. a 5000-byte file gives
					// "bytes=5000-".
					if (resumeDownload) {
						setRequestProperty("Range", "bytes="
								+ (int) HttpUtils.fileLength(filePath) + "-");
					}
					try {
						Thread.sleep(100L);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
			}
			// The body is dropped once the loop ends, whether it succeeded or failed.
			postData = null;
		}
	}

	// -----------------解析URL----------------------------------
	private void parseUrl(String ur) {
		this.url = ur;
		// if url has no "http://" or "https://" prefix, add "http://"
		if (url != null && !url.toLowerCase().startsWith("https://")
				&& !url.toLowerCase().startsWith("http://")) {
			url = "http://" + url;
		}

		// On a malformed URL, host is emptied so doRequest does nothing, and the error is reported
		// here.
		URL u = null;
		try {
			u = new URL(url);
		} catch (MalformedURLException e) {
			host = "";
			onError(HTTP.ERROR_URL);
			return;
		}
		host = u.getHost();
		port = u.getPort();
		// With no explicit port the scheme default is used: 80 for http, 443 for https.
		if (port == -1) {
			port = u.getDefaultPort();
		}
	}

	// -------------start request ----------------
	private void startRequest(String ur, int responseMode) {
		// The network check comes first; past it, a URL that fails to parse still queues a worker,
		// whose empty host makes it return at once.
		if (getNetType() == HTTP.NET_TYPE_INVALID) {
			if (this.listener != null) {
				this.listener.onHttpEvent(this, HTTP.EVENT_ON_ERROR,
						"net invalid");
			}
		} else {
			parseUrl(ur);
			this.responseMode = responseMode;
			HttpThreadPool.execute(new HttpWorker(this));
		}
	}

	/**
	 * Gunzips the whole array 1 KB at a time and returns null on any exception, which
	 * finishResponse turns into GZIP_FAIL.
	 */
	private static byte[] decompress(byte[] data) {
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			GZIPInputStream gis = new GZIPInputStream(bis);
			byte[] bytes = new byte[1024];
			int length;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			while (true) {
				length = gis.read(bytes, 0, 1024);
				if (length == -1) {
					break;
				}
				baos.write(bytes, 0, length);
			}
			byte[] ret = baos.toByteArray();
			baos.flush();
			baos.close();
			gis.close();
			bis.close();
			return ret;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void deleteFile() {
		if (filePath != null && filePath.length() != 0) {
			HttpUtils.deleteFile(filePath);
		}
	}

	// enable gzip compress
	public void enableGZip() {
		// Has effect only in string mode, since doRequest drops this header for other modes.
		requestHeaders.put("Accept-Encoding", "gzip");
	}

	public int getNetType() {
		// Reads the process-wide value, so switchNetType changes routing for every channel's next
		// attempt.
		return HttpConfig.getNetType();
	}

	public String getResponseProperty(String name) {
		// Stored keys are lower case, so the name is lowercased before the lookup.
		return (String) responseHeaders.get(name.toLowerCase());
	}

	public Map getResponseProperty() {
		// Returns the channel's own map, which the next attempt clears and refills.
		return responseHeaders;
	}

	// ------------------------------------------------------------
	// -------------------------------------------------------------
	// get url data as byte array.
	public void getUrlByteArray(String url) {
		startRequest(url, 1);
	}

	// post url
	public void getUrlByteArray(String url, byte[] post) {
		postData = post;
		requestType = HTTP.REQUEST_TYPE_POST;
		startRequest(url, 1);
	}

	// get url data to file
	public void getUrlFile(String url, String filePath) {
		// The file is removed first because writes open it in append mode.
		this.filePath = filePath;
		resumeDownload = false;
		deleteFile();
		startRequest(url, 2);
	}

	public void getUrlFilePost(String url, byte[] post, String file) {
		postData = post;
		requestType = HTTP.REQUEST_TYPE_POST;
		getUrlFile(url, file);
	}

	// get url data to string
	public void getUrlString(String url) {
		startRequest(url, 0);
	}

	// post url
	public void getUrlString(String url, byte[] post) {
		postData = post;
		requestType = HTTP.REQUEST_TYPE_POST;
		getUrlString(url);
	}

	/**
	 * 断点续传
	 * 
	 * @param url
	 * @param filePath
	 */
	public void getUrlFileContinue(String url, String filePath) {
		this.filePath = filePath;
		// A missing or empty file sends no Range and downloads everything into an empty file.
		long size = HttpUtils.fileLength(filePath);
		if (size > 0) {
			setRequestProperty("Range", "bytes=" + size + "-");
		}
		resumeDownload = true;
		startRequest(url, 2);
	}

	/**
	 * 下载带日期响应
	 * 
	 * @param url
	 * @param filePath
	 * @param lastModifiled
	 */
	public void getUrlFileLastModified(String url, String filePath,
			String lastModifiled) {
		// A 304 reply ends with EVENT_ON_FINISH_304; otherwise the Last-Modified header is
		// captured for the HttpSupport payloads.
		this.filePath = filePath;
		resumeDownload = false;
		checkLastModified = true;
		if (lastModifiled != null && lastModifiled.length() > 0) {
			setRequestProperty("If-Modified-Since", lastModifiled);
		}
		deleteFile();
		startRequest(url, 2);
	}

	// set added data
	public void setAddedData(Object addedData) {
		this.addedData = addedData;
	}

	// set http event listener
	public void setOnHttpEventListener(OnHttpEventListener listener) {
		this.listener = listener;
	}

	// set single request property
	public void setRequestProperty(String name, String value) {
		// Reuses an existing key's spelling, so setting "range" replaces "Range" instead of
		// sending the header twice.
		for (Iterator i = requestHeaders.keySet().iterator(); i.hasNext();) {
			String s = (String) i.next();
			if (s.equalsIgnoreCase(name)) {
				name = s;
				break;
			}
		}
		requestHeaders.put(name, value);
	}

	// -------------------------------------------------------------
	// -------------------------------------------------------------
	// -----------------------数据解析--------------------------------

	// step1
	// read http headaer
	final void readResponseHeaders() throws HttpException {
		// The first line must be a status line of at least 12 characters starting with HTTP in any
		// case, e.g. "HTTP/1.1 200 OK" gives 200 from its second token; the following lines are
		// headers until an empty one.
		statusCode = -1;
		responseHeaders.clear();
		try {
			InputStream is = socket.getInputStream();
			while (!cancelled) {
				String line = readLine(is);
				HttpUtils.logInfo("http", line);
				if (line == null || line.length() == 0) {
					break;
				}
				if (statusCode == -1) {
					if (line.length() < 12
							|| !line.substring(0, 4).toUpperCase().equals(
									"HTTP")) {
						throw new HttpException(HTTP.ERROR_CODE_STATUS);
					}
					StringTokenizer tk = new StringTokenizer(line);
					tk.nextToken();
					statusCode = Integer.parseInt(tk.nextToken());
				} else {
					int index = line.indexOf(":");
					if (index != -1) {
						String name = line.substring(0, index).trim()
								.toLowerCase();
						String value = line.substring(index + 1, line.length())
								.trim();
						responseHeaders.put(name, value);
					}
				}
			}
		} catch (IOException e) {
			// An HttpException keeps its code; any other IOException becomes a response header
			// error.
			statusCode = -1;
			if (e instanceof HttpException) {
				throw new HttpException(((HttpException) e).getCode());
			}
			throw new HttpException(HTTP.ERROR_CODE_RESPONSE_HEADER);

		}
	}

	/**
	 * Closes, deletes a non-resumed partial file, and notifies the listener only when not
	 * cancelled.
	 */
	final void onError(String error) {
		close();
		HttpUtils.logError("http", error);
		if (!resumeDownload)
			deleteFile();
		if (!cancelled) {
			listener.onHttpEvent(this, HTTP.EVENT_ON_ERROR, error);
		}
	}

	/**
	 * Known length outside file mode sizes the buffer exactly, so a full buffer means the body is
	 * complete; other cases use a 32 KB limit. The array starts at no more than 32 KB, e.g.
	 * contentLength 100000 gives bufferSize 100000 and a 32768-byte array that readBody grows.
	 */
	private void prepareBuffer() {

		if (responseMode == 2) { // prepare file write
			expectedLength = contentLength;
		}
		if (contentLength == 0 || responseMode == 2 || chunked) {
			bufferSize = 32 * 1024;
		} else {
			bufferSize = contentLength;
		}
		responseBuffer = new byte[Math.min(bufferSize, 32 * 1024)];
		bufferLength = 0;
		readChunk = 4096;
		if (chunked) {
			chunkRemaining = 0;
		}
	}

	/**
	 * Does one socket read per call and clamps readChunk to the room left, e.g. bufferSize 32768,
	 * bufferLength 30720 and readChunk 4096 give 2048.
	 */
	private void readBody() throws HttpException {
		// read body
		if (bufferLength + readChunk > bufferSize) {
			readChunk = bufferSize - bufferLength;
		}
		lastRead = -1;
		try {
			InputStream is = socket.getInputStream();
			if (chunked) {
				// A spent chunk means the next line is its hex size, e.g. "1a3" is 419; size 0 is
				// the last chunk and returns with lastRead still -1.
				if (chunkRemaining == 0) {
					String line = readLine(is);
					HttpUtils.logInfo("http chunk:", line);
					chunkRemaining = Integer.parseInt(line, 16);
					if (chunkRemaining == 0) {
						return;
					}
				}
				if (chunkRemaining + bufferLength <= bufferSize) {
					readChunk = chunkRemaining;
				} else {
					readChunk = bufferSize - bufferLength;
				}
			}
			// Grows the array to at least double or to fit the read, never past bufferSize, e.g.
			// 32768 bytes needing 36864 under a 100000 limit becomes 65536.
			if (bufferLength + readChunk > responseBuffer.length) {
				int capacity = Math.max(responseBuffer.length * 2,
						bufferLength + readChunk);
				byte[] grown = new byte[Math.min(capacity, bufferSize)];
				System.arraycopy(responseBuffer, 0, grown, 0, bufferLength);
				responseBuffer = grown;
			}
			lastRead = is.read(responseBuffer, bufferLength, readChunk);
			if (chunked) {
				chunkRemaining -= lastRead;
				HttpUtils.logInfo("http chunk lenght:", chunkRemaining + " "
						+ lastRead);
				// The two reads skip the CRLF that follows each chunk's data.
				if (chunkRemaining == 0) {
					is.read();
					is.read();
				}
			}
		} catch (Exception e) {
			// Any failure, such as a read timeout or a size line that is not hex, becomes
			// RECV_BODY.
			lastRead = -1;
			throw new HttpException(HTTP.ERROR_CODE_RECV_BODY);
		}
		// Progress total is contentLength (0 when unknown) and the count includes bytes already
		// written to the file.
		if (lastRead > 0) {
			bufferLength += lastRead;
			HttpProgress progress = new HttpProgress(contentLength,
					bufferLength + fileWritten);
			listener.onHttpEvent(this, HTTP.EVENT_ON_RECV, progress);
		}
	}

	/**
	 * Only file mode writes; other modes return true. The buffer is appended under lock, with the
	 * stream opened on first use and nothing written once cancelled; false means stop reading.
	 */
	private boolean writeFileBuffer() throws HttpException {
		if (responseMode == 2) {
			if (responseBuffer == null) {
				HttpUtils.logError("http", "fileWriteData error");
				return false;
			}
			// 写文件
			try {
				synchronized (lock) {
					if (cancelled) {
						return false;
					}
					if (fileStream == null) {
						fileStream = new DataOutputStream(new FileOutputStream(
								filePath, true));
					}
					fileStream.write(responseBuffer, 0, bufferLength);
					fileStream.flush();
				}
			} catch (IOException e) {
				throw new HttpException(HTTP.ERROR_CODE_FILE_WRITE);
			}
			fileWritten += bufferLength;
			bufferLength = 0;
			if (cancelled)
				return false;
			fireEvent(HTTP.EVENT_ON_FILE_WRITE);
		}
		return true;
	}

	private boolean shouldReadMore() throws HttpException {
		boolean status = false;
		// A zero read, or a file download that has reached its expected length, flushes and
		// finishes.
		if (lastRead == 0
				|| (responseMode == 2
						&& expectedLength != 0
						&& expectedLength == (bufferLength + fileWritten))) {
			writeFileBuffer();
			finishResponse();
		} else if (lastRead < 0) {
			if (contentLength == 0 && bufferLength + fileWritten > 0) {
				writeFileBuffer();
				finishResponse();
			} else {
				throw new HttpException(HTTP.ERROR_CODE_RECV_BODY);
			}
		} else {
			// A full buffer with a known length is the whole body; in file mode the buffer was
			// already flushed, so this does not fire there.
			if (bufferLength == bufferSize) {
				finishResponse();
			} else {
				status = true;
			}
		}
		return status;
	}

	final void handleResponse() throws HttpException {
		// read body
		// do callback
		if (statusCode != -1) {
			// A status of 400 or above ends with STATUS and no retry; 304 closes and reports
			// EVENT_ON_FINISH_304.
			if (statusCode >= 400) {
				HttpUtils.logError("http", "status error:" + statusCode);
				throw new HttpException("status error:" + statusCode,
						HTTP.ERROR_CODE_STATUS);
			} else if (statusCode == 304) {
				HttpUtils.logError("http", "status 304");
				if (!closed) {
					close();
					listener.onHttpEvent(this, HTTP.EVENT_ON_FINISH_304, null);
				}
				return;
			}
			// Any response carrying Location is followed: the 11th redirect throws LOCATION_MAX,
			// otherwise the new URL is parsed and LOCATION makes doRequest start over; 307 keeps
			// the method and body.
			String location = (String) responseHeaders.get("location");
			if (location != null) {

				if (redirectCount++ >= 10) {
					HttpUtils.logError("http", "location>MAX");
					throw new HttpException(HTTP.ERROR_CODE_LOCATION_MAX); // 重定向次数大于最大值，连接失败
				} else {
					parseUrl(location);
					HttpUtils.logInfo("http", "location:" + url);

					if (statusCode == 301 || statusCode == 302
							|| statusCode == 303) {
						requestType = HTTP.REQUEST_TYPE_GET;
					}
					throw new HttpException(HTTP.ERROR_CODE_LOCATION);
				}
			}
			// WML content types raise the WML code, which goes through the general retry path.
			String contentType = (String) responseHeaders.get("content-type");
			if (contentType != null
					&& (contentType.indexOf("text/vnd.wap.wml") >= 0 || contentType
							.indexOf("application/vnd.wap.xhtml+xml") >= 0)) {
				throw new HttpException(HTTP.ERROR_CODE_WML);
			}
			chunked = false;
			String transferEncoding = (String) responseHeaders
					.get("transfer-encoding");
			if (transferEncoding != null
					&& transferEncoding.indexOf("chunked") >= 0) {
				chunked = true;
			}
			gzipped = false;
			String contentEncoding = (String) responseHeaders
					.get("content-encoding");
			if (contentEncoding != null && contentEncoding.indexOf("gzip") >= 0) {
				gzipped = true;
			}

			// An explicit zero length without chunking finishes at once with an empty result; with
			// no header the length stays 0 and the body is read to end of stream.
			contentLength = 0;
			String length = (String) responseHeaders.get("content-length");
			if (length != null) {
				try {
					contentLength = Integer.parseInt(length);
				} catch (Throwable e) {
				}
				if (contentLength < 0) {
					contentLength = 0;
				}
				if (contentLength == 0 && !chunked) {
					prepareBuffer();
					finishResponse();
					return;
				}
			}
			if (checkLastModified) {
				lastModified = (String) responseHeaders.get("last-modified");
			}
			prepareBuffer();
			// In file mode a full buffer is flushed before shouldReadMore sees it.
			while (!cancelled) {
				readBody();
				if (cancelled)
					return;
				if (lastRead >= 0) {
					if (bufferLength == bufferSize) {
						if (responseMode == 2) {
							if (!writeFileBuffer())
								return;
						}
					}
				}
				if (cancelled)
					return;
				if (!shouldReadMore()) {
					return;
				} else {
					// Unknown-length responses outside file mode gain 32 KB when under 4 KB of
					// room remains, e.g. bufferLength 30000 in 32768 grows to 65536.
					readChunk = 4096;
					if (contentLength == 0 && responseMode != 2
							&& bufferLength + 4096 > bufferSize) {
						bufferSize += 32 * 1024;
						byte[] newBuffer = new byte[bufferSize];
						System.arraycopy(responseBuffer, 0, newBuffer, 0,
								bufferLength);
						responseBuffer = newBuffer;
					}
				}
			}
		} else {
			throw new HttpException(HTTP.ERROR_CODE_RESPONSE_HEADER);
		}
	}

	/**
	 * Closes the socket first, then delivers under lock unless cancelled.
	 */
	private void finishResponse() throws HttpException {
		if (!closed) {
			close();
			synchronized (lock) {
				if (!cancelled) {
					if (responseMode == 0) {
						 
						// Text is decoded with the platform default charset, after gunzipping when
						// the response was gzip-encoded.
						if (gzipped) {
							byte[] data = decompress(responseBuffer);
							if (data == null) {
								throw new HttpException(
										HTTP.ERROR_CODE_GZIP_FAIL);
							} else {
								listener.onHttpEvent(this,
										HTTP.EVENT_ON_FINISH_STRING, new String(
												data, 0, data.length));
							}
						} else {
							listener.onHttpEvent(this,
									HTTP.EVENT_ON_FINISH_STRING, new String(
											responseBuffer, 0, bufferLength));
						} 
						
					} else if (responseMode == 1) {
						byte[] data;
						// Hands over the buffer itself when it is exactly full, otherwise a copy
						// trimmed to bufferLength.
						if (bufferSize == bufferLength) {
							data = responseBuffer;
						} else {
							data = new byte[bufferLength];
							System.arraycopy(responseBuffer, 0, data, 0,
									bufferLength);
						}
						listener.onHttpEvent(this,
								HTTP.EVENT_ON_FINISH_BYTE_ARRAY, data);
					} else if (responseMode == 2) {
						fireEvent(HTTP.EVENT_ON_FINISH_FILE);
					}
				}
			}
		}
	}
}
