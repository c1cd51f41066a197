package com.torbedor.iReader.http;

/**
 * HTTP请求工作者
 */
final class HttpWorker implements Runnable
{

	/**
	 * 网络通道
	 */
	private HttpChannel httpChannel;

	/**
	 * 构造函数
	 * 
	 * @param httpChannel
	 */
	HttpWorker(HttpChannel httpChannel)
	{
		this.httpChannel = httpChannel;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run()
	{
		// close runs only if doRequest returns normally.
		httpChannel.doRequest();
		httpChannel.close();
		HttpUtils.logInfo("cancel", "HttpWorker finish");
	}
}
