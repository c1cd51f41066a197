/*
 * Posts form fields and an optional file, named by path, as a multipart POST and passes the reply
 * to the channel's listener. The body is assembled in memory by the HttpsChannel helpers and sent
 * as a single byte-array entity. Unlike the cleanup variant, it never deletes the file. Success
 * gives event code 5 with the reply text; any exception gives code 0.
 */
package com.torbedor.iReader.http;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;

final class PostFileTextRunnable implements Runnable
{
    private HttpsChannel channel;
    /**
     * A path to the file sent as the file part; an empty or null value sends fields only.
     */
    private final String imagePath;
    private final String url;
    private final Map params;

    PostFileTextRunnable(HttpsChannel channel, String url, Map params, String imagePath)
    {
        this.channel = channel;
        this.url = url;
        this.params = params;
        this.imagePath = imagePath;
    }

    @Override
    public final void run()
    {
        // Non-null from the start, so code 0 is always paired with a string, empty if the reply
        // was never read.
        String result = "";
        try
        {
            HttpClient httpclient = channel.createClient();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            HttpPost request = new HttpPost(url);
            request.setHeader("Content-Type", (new StringBuilder("multipart/form-data;boundary=")).append(HttpsChannel.boundary).toString());
            HttpsChannel.writeParams(channel, body, params);
            // Without a file, the closing endBoundary line is also left out, so the body ends
            // where writeParams stopped.
            if(!TextUtils.isEmpty(imagePath))
            {
                HttpsChannel.writeImageFile(channel, body, imagePath);
                body.write((new StringBuilder("\r\n")).append(HttpsChannel.endBoundary).toString().getBytes());
            }
            // The full request body is held in memory, so its size is bounded by the heap.
            request.setEntity(new ByteArrayEntity(body.toByteArray()));
            body.close();
            HttpResponse httpresponse = httpclient.execute(request);
            int statusCode = httpresponse.getStatusLine().getStatusCode();
            result = HttpsChannel.readResult(channel, httpresponse);
            // Code 5 is sent once the reply text has been read, before the status line is logged.
            if(channel.listener != null)
                channel.listener.onHttpEvent(5, result);
            HttpUtils.logInfo("LOG", (new StringBuilder("PostFile statusCode:")).append(statusCode).append(" result:").append(result).toString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if(channel.listener != null)
                channel.listener.onHttpEvent(0, result);
        }
    }
}
