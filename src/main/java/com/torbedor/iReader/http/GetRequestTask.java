/*
 * Runs one GET for HttpsChannel.onGet on a pool thread. It appends the encoded params as a query
 * string and executes with a client from createClient. It reads the body with readResult and hands
 * it to the channel's listener as event 5, or as event 0 on any exception.
 */
package com.torbedor.iReader.http;

import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

final class GetRequestTask implements Runnable
{
	private final Map params;
	private final String url;
	private HttpsChannel httpsChannel;

	GetRequestTask(HttpsChannel httpsChannel, String url, Map params)
	{
		this.httpsChannel = httpsChannel;
		this.url = url;
		this.params = params;
	}

	@Override
	public final void run()
	{
		int statusCode = 0;
		String result = "";
		String url = this.url;
		try
		{
			HttpClient httpClient = httpsChannel.createClient();
			url = new StringBuilder(String.valueOf(url)).append("?").append(HttpsChannel.buildQuery(httpsChannel, params)).toString();

			HttpUriRequest request = new HttpGet(url);
			request.setHeader("Content-Type", "application/x-www-form-urlencoded");
			HttpResponse response = httpClient.execute(request);
			statusCode = response.getStatusLine().getStatusCode();
			result = HttpsChannel.readResult(httpsChannel, response);
			// Event 5 fires for every status code; statusCode is only logged.
			if (httpsChannel.listener != null)
				httpsChannel.listener.onHttpEvent(5, result);
			HttpUtils.logInfo("LOG", "Get statusCode:" + statusCode + " result:" + result);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if (httpsChannel.listener != null)
				httpsChannel.listener.onHttpEvent(0, result);
		}
	}
}
