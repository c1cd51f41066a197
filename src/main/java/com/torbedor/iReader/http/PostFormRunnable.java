/*
 * Sends the given parameters as an application/x-www-form-urlencoded POST body and reports the
 * reply to the channel's listener. HttpsChannel builds the client, encodes the map through
 * buildQuery and reads the reply text. Failures split into two cases: any IOException, reported as
 * code 0 with a fixed message, and any other exception, reported as code 0 with the current
 * result.
 */
package com.torbedor.iReader.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;

final class PostFormRunnable implements Runnable
{
    private HttpsChannel channel;
    private final String url;
    private final Map params;

    PostFormRunnable(HttpsChannel channel, String url, Map params)
    {
        this.channel = channel;
        this.url = url;
        this.params = params;
    }

    @Override
    public final void run()
    {
        String result;
        int statusCode;
        result = "";
        HttpClient httpclient;
        ByteArrayOutputStream body;
        HttpPost request;
        HttpResponse httpresponse;
        try {
            httpclient = channel.createClient();
            body = new ByteArrayOutputStream();
            HttpUtils.logInfo("LOG", (new StringBuilder("Post to:")).append(url).toString());
            request = new HttpPost(url);
            request.setHeader("Content-Type", "application/x-www-form-urlencoded");
            // buildQuery turns the map into a query string, and its UTF-8 bytes become the whole
            // body.
            body.write(HttpsChannel.buildQuery(channel, params).getBytes("UTF-8"));
            request.setEntity(new ByteArrayEntity(body.toByteArray()));
            body.close();
            httpresponse = httpclient.execute(request);
            statusCode = httpresponse.getStatusLine().getStatusCode();
            result = HttpsChannel.readResult(channel, httpresponse);
            // Code 5 with the reply text marks a reply that was read successfully; the status code
            // is only logged, so the listener also gets code 5 for non-2xx replies.
            if(channel.listener != null)
                channel.listener.onHttpEvent(5, result);
            HttpUtils.logInfo("LOG", (new StringBuilder("Post statusCode:")).append(statusCode).append(" result:").append(result).toString());
        } catch (IOException e) {
            if(channel.listener != null)
                channel.listener.onHttpEvent(0, "recv timeout");
        } catch (Exception e) {
            // Reached for non-I/O failures, such as a malformed URL rejected by HttpPost; the
            // listener gets code 0 and the result read so far.
            e.printStackTrace();
            if(channel.listener != null)
                channel.listener.onHttpEvent(0, result);
        }
    }
}
