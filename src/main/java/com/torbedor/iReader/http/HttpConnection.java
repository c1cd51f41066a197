/*
 * Fetches one URL with a per-call DefaultHttpClient, either as a string or into a file, and
 * reports results as OnHttpEventListener events. Each public entry point stores the URL and
 * listener, reads the network type from HttpConfig, and calls initHttpClient. getURL then reads on
 * the caller's thread, while getURLFile and getURLThread hand this instance to a FileDownloadTask
 * or StringReadTask on a new thread. Those tasks read the package fields stopped, listener,
 * filePath and tempFilePath directly. openResponseStream must run before readStream, because it
 * sets the charset that readStream decodes with.
 */
package com.torbedor.iReader.http;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpConnection {

	private int port;// Port
	private URL url = null;// URL
	private String urlString;// URLString
	private int netType = 0;
	private String charset = "UTF-8";
	/**
	 * Volatile because stop() sets it on one thread while the read loops poll it on another. The
	 * shown code only ever sets it to true.
	 */
	volatile boolean stopped = false;

	private DefaultHttpClient httpClient;// DefaultHttpClient
	OnHttpEventListener listener;

	String filePath;
	/**
	 * Set by getURLFile to the target path plus ".tmp".
	 */
	String tempFilePath;// 文件下载添加临时文件

	private byte[] buffer = null;

	/**
	 * 读取流
	 * 
	 * @param inStream
	 * @return
	 */
	final String readStream(InputStream inStream){
		// Returns null when no bytes arrive or when reading throws, including when it is given a
		// null stream. The loop also ends early once stopped is set, and the bytes read so far are
		// still decoded.
		int total = 0;
		int count = 0;
		String result = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[512];

		try {
			while ((count = inStream.read(buffer, 0, 512)) > 0
					&& stopped == false) {
				bos.write(buffer, 0, count);
				total += count;
			}
			if (total > 0) {
				result = new String(bos.toByteArray(), charset);
			} else
				result = null;
			
			bos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 初始化Http客户端
	 */
	private void initHttpClient() {

		try {
			// Cleared first so that a malformed URL leaves url null rather than holding the
			// previous request's value.
			url = null;
			url = new URL(urlString);
			url.getHost();
			// getPort() is -1 when the URL names no port. The proxy host below always uses its
			// own default port.
			port = url.getPort();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 初始化网络链接管理器
		try {
			httpClient = new DefaultHttpClient();

			// 代理
			HttpParams clientParams = httpClient.getParams();
			// For the listed WAP network types, requests go through a gateway proxy host; other
			// types connect directly. No proxy is set if stop() has already run.
			HttpHost proxy = null;

			// WAP网络类型走网关代理
			if (netType == HTTP.NET_TYPE_CMWAP
					|| netType == HTTP.NET_TYPE_UNIWAP
					|| netType == HTTP.NET_TYPE_3G_CMWAP)
				proxy = new HttpHost(HTTP.HTTP_CMWAP_GATEWAY_IP, -1);
			else if (netType == HTTP.NET_TYPE_CTWAP)
				proxy = new HttpHost(HTTP.HTTP_CTWAP_GATEWAY_IP, -1);

			if (proxy != null && !stopped)
				clientParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);

			// Connect timeout 15 s and socket read timeout 30 s, both in milliseconds.
			httpClient.getParams().setParameter(
					HttpConnectionParams.CONNECTION_TIMEOUT, 15000);
			httpClient.getParams().setParameter(
					HttpConnectionParams.SO_TIMEOUT, 30000);
			httpClient.setParams(clientParams);
		} catch (Exception e) {
			e.printStackTrace();
			if (!stopped)listener.onHttpEvent(null, HTTP.EVENT_ON_ERROR, "init httpClient error!!!");
		}
	}

	/**
	 * 发起GET请求，返回码为200时返回响应流，否则返回null
	 */
	final InputStream openResponseStream() throws Exception {
		InputStream is = null;
		URI uri = new URI(urlString);
		HttpGet httpGet = new HttpGet(uri);
		HttpResponse response = httpClient.execute(httpGet);
		for (Header h : response.getAllHeaders()) {
			if (h.getName().equalsIgnoreCase("Content-Type")) {
				// Only the first Content-Type header is examined. "text/html; charset=GBK" gives
				// "GBK", the unquoted value after "charset=".
				if (h.getValue().indexOf("charset") > 0) {
					charset = h.getValue();
					charset = charset.substring(charset.indexOf("charset")).split("=")[1];
					charset = charset.split(";")[0].replace("\"", "").trim();
				}
				break;
			}
		}

		int statusCode = response.getStatusLine().getStatusCode();
		// Any other status returns null without reading the entity. readStream turns that null
		// into a null result, so the finish event then carries null data.
		if (statusCode == 200) {
			is = response.getEntity().getContent();
		}

		return is;
	}

	@SuppressWarnings("deprecation")
	public void close() {
		try {
			// 关闭连接，回收资源
			httpClient.clearResponseInterceptors();
			httpClient.getConnectionManager().closeExpiredConnections();
			httpClient.getConnectionManager().shutdown();
			// Clearing listener keeps this instance from sending any later event.
			httpClient = null;
			listener = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取数据
	 * 
	 * @param urlString
	 * @param listener
	 */
	public void getURL(Context context, String urlString,
			OnHttpEventListener listener) {
		HttpUtils.logInfo("LOG", "getURL:" + urlString);
		netType = HttpConfig.getNetType();
		this.urlString = urlString;
		this.listener = listener;
		
		// getURL does all its work on the caller's thread and blocks until the response is read.
		initHttpClient();

		InputStream is = null;
		try {

			is = openResponseStream();
			String data = readStream(is);

			if (!stopped && this.listener != null)
				this.listener.onHttpEvent(null, HTTP.EVENT_ON_FINISH_STRING,
						data);

			if (is != null) 
				is.close();
		
		} catch (Exception e) {
			e.printStackTrace();
			if (!stopped && this.listener != null)
				this.listener.onHttpEvent(null, HTTP.EVENT_ON_ERROR,
						"stream 2 string error!");
		}

		// close runs on success and failure alike, so each request needs initHttpClient to run
		// again before it.
		close();
	}

	/**
	 * 获取文件信息
	 * 
	 * @param context
	 * @param urlString
	 * @param filePath
	 * @param listener
	 */
	public void getURLFile(Context context, String urlString, String filePath,
			OnHttpEventListener listener) {
		netType = HttpConfig.getNetType();
		this.urlString = urlString;
		this.listener = listener;
		this.filePath = filePath;

		if (TextUtils.isEmpty(this.filePath)) {
			if (!stopped && this.listener != null)
				this.listener.onHttpEvent(null, HTTP.EVENT_ON_ERROR,
						"File Path is Null error!");
		} else {
			// For example, "a/book.txt" downloads into "a/book.txt.tmp", which FileDownloadTask
			// renames on completion.
			this.tempFilePath = this.filePath + ".tmp";
			initHttpClient();
			// Returns at once; the result arrives through the listener from the download thread.
			new Thread(new FileDownloadTask(HttpConnection.this)).start();
		}
	}

	/**
	 * 多线程读取请求
	 * 
	 * @param context
	 * @param urlString
	 * @param listener
	 */
	public void getURLThread(Context context, String urlString,
			OnHttpEventListener listener) {
		netType = HttpConfig.getNetType();
		this.urlString = urlString;
		this.listener = listener;

		initHttpClient();
		
		new Thread(new StringReadTask(HttpConnection.this)).start();
	}

	/**
	 * 停止网络请求
	 */
	public void stop() {
		// stopped is set before close so that the polling loops end and their stopped checks
		// suppress later events.
		stopped = true;
		close();
	}

}
