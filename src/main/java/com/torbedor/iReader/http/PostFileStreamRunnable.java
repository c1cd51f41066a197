/*
 * Uploads form fields plus file bytes already held in memory as a multipart POST and reports the
 * reply to the channel's listener. The bytes come from a caller-supplied ByteArrayOutputStream
 * instead of a path, and no file is deleted afterwards. Success gives event code 5 with the reply
 * text; any exception gives code 0.
 */
package com.torbedor.iReader.http;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;

final class PostFileStreamRunnable implements Runnable
{
    private HttpsChannel channel;
    private final String url;
    private final Map params;
    /**
     * Holds the content of the single file part; null sends only the form fields. run() closes it
     * after copying the bytes into the body.
     */
    private final ByteArrayOutputStream stream;

    PostFileStreamRunnable(HttpsChannel channel, String url, Map params, ByteArrayOutputStream stream)
    {
        this.channel = channel;
        this.url = url;
        this.params = params;
        this.stream = stream;
    }

    @Override
    public final void run()
    {
        // The empty default is what the failure callback receives when the exception comes before
        // the reply is read.
        String result = "";
        try
        {
            HttpClient httpclient = channel.createClient();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            HttpPost request = new HttpPost(url);
            request.setHeader("Content-Type", (new StringBuilder("multipart/form-data;boundary=")).append(HttpsChannel.boundary).toString());
            HttpsChannel.writeParams(channel, body, params);
            // The closing endBoundary is written only together with a file part, so a null stream
            // leaves the body with only the fields.
            if(stream != null)
            {
                HttpsChannel.writeImageStream(channel, body, stream);
                body.write((new StringBuilder("\r\n")).append(HttpsChannel.endBoundary).toString().getBytes());
                // Closing a ByteArrayOutputStream does not discard its bytes, so this is harmless
                // if the caller reads the stream again.
                stream.close();
            }
            request.setEntity(new ByteArrayEntity(body.toByteArray()));
            body.close();
            HttpResponse httpresponse = httpclient.execute(request);
            int statusCode = httpresponse.getStatusLine().getStatusCode();
            result = HttpsChannel.readResult(channel, httpresponse);
            // The listener is optional; with none set, the reply is only logged.
            if(channel.listener != null)
                channel.listener.onHttpEvent(5, result);
            HttpUtils.logInfo("LOG", (new StringBuilder("PostFile statusCode:")).append(statusCode).append(" result:").append(result).toString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if(channel.listener != null)
            {
                channel.listener.onHttpEvent(0, result);
            }
        }
    }
}
