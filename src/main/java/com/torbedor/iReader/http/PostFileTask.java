/*
 * Runs one multipart POST for HttpsChannel.onPostFile on a pool thread. It builds the whole body
 * in memory: the form fields first, then the file part and the closing boundary. It sends the body
 * with a client from createClient. The decoded response goes to the channel's listener as event 5,
 * or event 0 on any exception.
 */
package com.torbedor.iReader.http;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;

final class PostFileTask implements Runnable
{
	private final String filePath;
	private final Map params;
	private final String url;
	private HttpsChannel httpsChannel;

	PostFileTask(HttpsChannel httpsChannel, String postUrl, Map params, String filePath)
	{
		this.httpsChannel = httpsChannel;
		this.url = postUrl;
		this.params = params;
		this.filePath = filePath;
	}

	@Override
	public final void run()
	{
		int statusCode = 0;
		String result = "";
		try
		{
			HttpClient httpClient = httpsChannel.createClient();
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			HttpUriRequest request = new HttpPost(url);
			// This boundary must match the one the HttpsChannel writers put before each part.
			request.setHeader("Content-Type", "multipart/form-data;boundary=" + HttpsChannel.boundary);

			// POST 请求参数
			HttpsChannel.writeParams(httpsChannel, byteArrayOutputStream, params);

			// POST 请求文件
			if (!TextUtils.isEmpty(filePath))
			{
				// Only reached with a non-empty filePath; otherwise the body holds just the field
				// parts, with no closing delimiter. The extra "\r\n" before endBoundary leaves a
				// blank line between the file data and "--B--".
				HttpsChannel.writeFile(httpsChannel, byteArrayOutputStream, filePath);

				// POST 请求终结
				byteArrayOutputStream.write(("\r\n" + HttpsChannel.endBoundary).getBytes());
			}

			byte[] content = byteArrayOutputStream.toByteArray();
			ByteArrayEntity byteArrayEntity = new ByteArrayEntity(content);
			((HttpPost) request).setEntity(byteArrayEntity);

			byteArrayOutputStream.close();

			// 执行POST
			HttpResponse response = httpClient.execute(request);
			statusCode = response.getStatusLine().getStatusCode();
			result = HttpsChannel.readResult(httpsChannel, response);
			// Event 5 fires for any status code; statusCode is only logged.
			if (httpsChannel.listener != null)
				httpsChannel.listener.onHttpEvent(5, result);

			HttpUtils.logInfo("LOG", "PostFile statusCode:" + statusCode + " result:" + result);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if (httpsChannel.listener != null)
				httpsChannel.listener.onHttpEvent(0, result);
		}
	}
}
