/*
 * Offers asynchronous GET and POST requests. Each public on* method queues a task on
 * HttpThreadPool and returns an empty string at once; the task later reports through the listener.
 * The static helpers build what those tasks need: a query string, multipart parts for params,
 * files, images and in-memory streams, a client from createClient, and the decoded response body.
 * All multipart parts share one boundary generated once per class load, and a task writes its
 * parts before appending endBoundary.
 */
package com.torbedor.iReader.http;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * Https协议访问 GET, POST, POST(上传单张图片), POST (上传原始文件流)
 */
public final class HttpsChannel
{
	public static final String METHOD_POST = "POST";
	public static final String METHOD_GET = "GET";

	/**
	 * Read by the request tasks. In GetRequestTask and PostFileTask, event 5 carries the response
	 * body and event 0 signals a failure.
	 */
	OnHttpsEventListener listener;

	/**
	 * Written after "--" at the start of every part, and also placed in the Content-Type header of
	 * multipart requests.
	 */
	static final String boundary;
	static final String endBoundary;

	static
	{
		// 生成Boundary
		StringBuffer buffer = new StringBuffer();
		// Builds 11 characters from the clock, one for each i from 1 to 11.
		for (int i = 1; i < 12; i++)
		{
			long time = System.currentTimeMillis() + i;
			// In this branch the cast binds before %, so the int result, 0 to 8, is appended as a
			// decimal digit. The other branches append a letter: time % 3 == 1 with time % 26 == 2
			// gives 'C', and the last branch would give 'c'.
			if (time % 3 == 0)
				buffer.append((char) time % 9);
			else if (time % 3 == 1)
				buffer.append((char) (65 + time % 26));
			else
				buffer.append((char) (97 + time % 26));
		}
		boundary = buffer.toString();
		// For a boundary B this is "\r\n--B--\r\n", the closing delimiter of the multipart body.
		endBoundary = "\r\n--" + boundary + "--\r\n";
	}

	/**
	 * 构造函数
	 * 
	 * @param listener
	 */
	public HttpsChannel(OnHttpsEventListener listener)
	{
		this.listener = listener;
	}

	/**
	 * 拼接GET请求参数
	 * 
	 * @param channel
	 * @param params
	 * @return 参数字符串
	 */
	static String buildQuery(HttpsChannel channel, Map params)
	{
		StringBuilder paramsBuilder = new StringBuilder(10);
		paramsBuilder.setLength(0);
		for (Object aEntry : params.entrySet())
		{
			Map.Entry entry = (Map.Entry) aEntry;
			if (entry != null)
			{
				String key = (String) entry.getKey();
				String value = (String) entry.getValue();
				// Entries with a null key or value are left out. Keys are appended unchanged and
				// only values are URL-encoded, so {"q": "a b"} gives "q=a+b". Pairs follow the
				// map's iteration order.
				if (key != null && value != null)
				{
					paramsBuilder.append(key).append("=").append(URLEncoder.encode(value)).append("&");
				}
			}
		}
		String temp = paramsBuilder.toString();
		// Drops the trailing '&'. An empty map, or one whose entries are all skipped, gives an
		// empty string.
		return temp.length() > 0 ? temp.substring(0, temp.length() - 1) : temp;
	}

	/**
	 * 读取返回结果
	 * 
	 * @param channel
	 * @param response
	 * @return String
	 * @throws IOException
	 */
	static String readResult(HttpsChannel channel, HttpResponse response) throws IOException
	{
		return readResponse(response);
	}

	/**
	 * 读取返回流
	 * 
	 * @param response
	 * @return String
	 * @throws IOException
	 * @throws IllegalStateException
	 */
	static String readResponse(HttpResponse response) throws IOException
	{
		HttpEntity entity = response.getEntity(); // 获得返回的实体对象，这个对象中封装了服务器传递过来的信息

		InputStream inputStream = null;
		String result = "";
		try
		{
			// 将返回信息转成InputStream对象
			inputStream = entity.getContent();
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			// Only the first Content-Encoding header is checked. A value containing "gzip" in any
			// case wraps the stream in GZIPInputStream, so the body is inflated before it is
			// decoded.
			Header header = response.getFirstHeader("Content-Encoding");

			if (header != null && header.getValue().toLowerCase().indexOf("gzip") >= 0)
				inputStream = new GZIPInputStream(inputStream);

			byte[] buffer = new byte[512];
			int temp = -1;
			while ((temp = inputStream.read(buffer)) != -1)
				outputStream.write(buffer, 0, temp);

			// Decodes with the platform default charset, not a charset from the response headers.
			result = new String(outputStream.toByteArray());
		}
		finally
		{
			// Errors while closing are swallowed, so they cannot replace an exception thrown by
			// the read.
			try
			{
				if (inputStream != null)
					inputStream.close();
			}
			catch (Exception e)
			{
			}
		}
		return result;
	}

	/**
	 * 写入图片流数据
	 * 
	 * @param channel
	 * @param outputStream
	 * @param imageStream
	 */
	static void writeImageStream(HttpsChannel channel, OutputStream outputStream, ByteArrayOutputStream imageStream)
	{
		// A null stream writes nothing, and an empty one writes only the part header. The part is
		// named "pic" and typed image/png.
		if (imageStream != null && imageStream.toByteArray() != null)
		{
			StringBuilder typeBuilder = new StringBuilder();
			typeBuilder.append("--");
			typeBuilder.append(boundary).append("\r\n");
			typeBuilder.append("Content-Disposition: form-data; name=\"pic\"; filename=\"news_image").append("\"\r\n");
			typeBuilder.append("Content-Type: ").append("image/png").append("\r\n\r\n");
			try
			{
				outputStream.write(typeBuilder.toString().getBytes("UTF-8"));
				if (imageStream.toByteArray().length > 0)
				{
					outputStream.write(imageStream.toByteArray());
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * 写入文件数据
	 * 
	 * @param channel
	 * @param outputStream
	 * @param filePath
	 */
	static void writeFile(HttpsChannel channel, OutputStream outputStream, String filePath)
	{
		// An empty path writes nothing. Otherwise the part header is written, then the file is
		// copied in 10 KB chunks. An IOException is printed and stops the copy, so the part holds
		// only what was written before it.
		if (!TextUtils.isEmpty(filePath))
		{
			StringBuilder typeBuilder = new StringBuilder();
			typeBuilder.append("--");
			typeBuilder.append(boundary).append("\r\n");
			typeBuilder.append("Content-Disposition: form-data; name=\"file\"; filename=\"news_file").append("\"\r\n");
			typeBuilder.append("Content-Type: application/octet-stream\r\n\r\n");

			// 合并数据流
			try
			{
				outputStream.write(typeBuilder.toString().getBytes("UTF-8"));

				FileInputStream fileInputStream = new FileInputStream(new File(filePath));
				try
				{
					byte[] buffer = new byte[10 * 1024];
					int temp = -1;
					while ((temp = fileInputStream.read(buffer, 0, 10 * 1024)) > 0)
					{
						outputStream.write(buffer, 0, temp);
					}
				}
				finally
				{
					fileInputStream.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * 写入POST请求参数
	 * 
	 * @param channel
	 * @param outputStream
	 * @param params
	 */
	static void writeParams(HttpsChannel channel, OutputStream outputStream, Map params)
	{
		// Each entry becomes "--B\r\ncontent-disposition: form-data;
		// name=\"key\"\r\n\r\nvalue\r\n". A null or empty map writes nothing, and write failures
		// are ignored.
		if (params != null && params.size() > 0)
		{
			for (Object aEntry : params.entrySet())
			{
				Map.Entry entry = (Map.Entry) aEntry;
				StringBuilder labelBuilder = new StringBuilder(10);
				labelBuilder.setLength(0);
				labelBuilder.append("--");
				labelBuilder.append(boundary).append("\r\n");
				labelBuilder.append("content-disposition: form-data; name=\"").append((String) entry.getKey()).append("\"\r\n\r\n");
				labelBuilder.append((String) entry.getValue()).append("\r\n");

				// 合并数据流
				try
				{
					outputStream.write(labelBuilder.toString().getBytes("UTF-8"));
				}
				catch (IOException e)
				{
				}
			}
		}
	}

	/**
	 * 写入图片文件数据，以/res开头的路径从类资源中读取
	 * 
	 * @param channel
	 * @param outputStream
	 * @param filePath
	 */
	static void writeImageFile(HttpsChannel channel, OutputStream outputStream, String filePath)
	{
		if (!TextUtils.isEmpty(filePath))
		{
			StringBuilder typeBuilder = new StringBuilder();
			typeBuilder.append("--");
			typeBuilder.append(boundary).append("\r\n");
			typeBuilder.append("Content-Disposition: form-data; name=\"pic\"; filename=\"news_image").append("\"\r\n");
			typeBuilder.append("Content-Type: ").append("image/jpg").append("\r\n\r\n");
			try
			{
				outputStream.write(typeBuilder.toString().getBytes("UTF-8"));
				InputStream inputStream = null;
				// Paths starting with "/res" are loaded as class-path resources through
				// getResourceAsStream. Other paths are read from the file system when the file
				// exists.
				if (filePath.startsWith("/res"))
				{
					inputStream = channel.getClass().getResourceAsStream(filePath);
				}
				else
				{
					File file = new File(filePath);
					if (file.exists())
						inputStream = new FileInputStream(file);
				}
				try
				{
					byte[] buffer = new byte[10 * 1024];
					int temp = -1;
					while ((temp = inputStream.read(buffer, 0, 10 * 1024)) > 0)
					{
						outputStream.write(buffer, 0, temp);
					}
				}
				finally
				{
					inputStream.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * 创建HttpClient
	 * 
	 * @return HttpClient
	 */
	final HttpClient createClient()
	{
		HttpClient httpClient = null;
		try
		{
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
			SchemeRegistry registry = new SchemeRegistry();
			// Plain sockets serve http on port 80 and the SSL factory serves https on port 443,
			// both through a ThreadSafeClientConnManager.
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
			// Set on the same params object that is passed to the client below: 30 s to connect
			// and 30 s per read.
			HttpConnectionParams.setConnectionTimeout(params, 30000);
			HttpConnectionParams.setSoTimeout(params, 30000);
			HttpClientParams.setCookiePolicy(params, CookiePolicy.BROWSER_COMPATIBILITY);
			httpClient = new DefaultHttpClient(ccm, params);
		}
		catch (Exception e)
		{
			// Any failure while building the client falls back to a DefaultHttpClient with default
			// settings.
			httpClient = new DefaultHttpClient();
		}
		return httpClient;
	}

	/**
	 * GET
	 * 
	 * @param url
	 * @param params
	 * @return
	 */
	public final String onGet(String url, Map params)
	{
		// The request runs on a pool thread; the returned empty string carries no result.
		HttpThreadPool.execute(new GetRequestTask(HttpsChannel.this, url, params));
		return "";
	}

	/**
	 * POST
	 * 
	 * @param url
	 * @param params
	 * @return
	 */
	public final String onPost(String url, Map params)
	{
		HttpThreadPool.execute(new PostFormRunnable(HttpsChannel.this, url, params));
		return "";
	}

	/**
	 * POST
	 * 
	 * @param url
	 * @param params
	 * @param filePath
	 * @return
	 */
	public final String onPostBitmap(String url, Map params, String filePath)
	{
		HttpThreadPool.execute(new PostFileTextRunnable(HttpsChannel.this, url, params, filePath));
		return "";
	}

	/**
	 * POST (上传文件)
	 * 
	 * @param postUrl
	 * @param filePath
	 * @param params
	 * @return
	 */
	public final String onPostFile(String postUrl, String filePath, Map params)
	{
		HttpThreadPool.execute(new PostFileTask(HttpsChannel.this, postUrl, params, filePath));
		return "";
	}

	/**
	 * POST (上传单张图片)
	 * 
	 * @param postUrl
	 * @param filePath
	 * @param params
	 * @return
	 */
	public final String onPostImageFile(String postUrl, String filePath, Map params)
	{
		HttpThreadPool.execute(new PostFileCleanupRunnable(HttpsChannel.this, postUrl, params, filePath));
		return "";
	}

	/**
	 * POST (上传单张图片)
	 * 
	 * @param postUrl
	 * @param filePath
	 * @param params
	 * @param deleteFile
	 * @return
	 */
	public final String onPostImageFile(String postUrl, String filePath, Map params, boolean deleteFile)
	{
		HttpThreadPool.execute(new PostFileDeleteRunnable(HttpsChannel.this, postUrl, params, filePath, deleteFile));
		return "";
	}

	/**
	 * POST (上传原始文件流)
	 * 
	 * @param postUrl
	 * @param params
	 * @param imageStream
	 * @return
	 */
	public final String onPostImageStream(String postUrl, Map params, ByteArrayOutputStream imageStream)
	{
		HttpThreadPool.execute(new PostFileStreamRunnable(HttpsChannel.this, postUrl, params, imageStream));
		return "";
	}
}
