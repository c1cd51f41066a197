/*
 * Runs the string read for HttpConnection.getURLThread on its own thread. It opens the response
 * and decodes it with readStream. Unless stopped, it reports EVENT_ON_FINISH_STRING or
 * EVENT_ON_ERROR, and it closes the connection in every case.
 */
package com.torbedor.iReader.http;

import java.io.InputStream;

final class StringReadTask implements Runnable
{
	private HttpConnection httpConnection;

	StringReadTask(HttpConnection httpConnection)
	{
		this.httpConnection = httpConnection;
	}

	@Override
	public final void run()
	{
		InputStream in = null;
		try
		{
			in = httpConnection.openResponseStream();
			// A non-200 response leaves in null. readStream then returns null, so the finish event
			// carries null data.
			String data = httpConnection.readStream(in);

			if (httpConnection.stopped == false
					&& httpConnection.listener != null) 
				httpConnection.listener.onHttpEvent(null,
						HTTP.EVENT_ON_FINISH_STRING, data);

			if (in != null)
				in.close();
		
		} catch (Exception e) {
			e.printStackTrace();
			if (httpConnection.stopped == false
					&& httpConnection.listener != null)
				httpConnection.listener.onHttpEvent(null,
						HTTP.EVENT_ON_ERROR, "stream 2 string error!");
		}

		httpConnection.close();
	}
}
