package com.torbedor.iReader.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;

final class PostFormRunnable implements Runnable
{
    private HttpsChannel channel;
    private final String url;
    private final Map params;

    PostFormRunnable(HttpsChannel httpschannel, String s, Map map)
    {
        channel = httpschannel;
        url = s;
        params = map;
    }

    @Override
    public final void run()
    {
        String s;
        int i;
        s = "";
        HttpClient httpclient;
        ByteArrayOutputStream bytearrayoutputstream;
        HttpUriRequest httpurirequest;
        byte abyte0[];
        HttpResponse httpresponse;
        try {
            httpclient = channel.createClient();
            bytearrayoutputstream = new ByteArrayOutputStream();
            HttpUtils.logInfo("LOG", (new StringBuilder("Post to:")).append(url).toString());
            httpurirequest = new HttpPost(url);
            httpurirequest.setHeader("Content-Type", "application/x-www-form-urlencoded");
            bytearrayoutputstream.write(HttpsChannel.buildQuery(channel, params).getBytes("UTF-8"));
            abyte0 = bytearrayoutputstream.toByteArray();
            ByteArrayEntity bytearrayentity = new ByteArrayEntity(abyte0);
            ((HttpPost)httpurirequest).setEntity(bytearrayentity);
            bytearrayoutputstream.close();
            httpresponse = httpclient.execute(httpurirequest);
            i = httpresponse.getStatusLine().getStatusCode();
            s = HttpsChannel.readResult(channel, httpresponse);
            if(channel.listener != null)
                channel.listener.onHttpEvent(5, s);
            HttpUtils.logInfo("LOG", (new StringBuilder("Post statusCode:")).append(i).append(" result:").append(s).toString());
        } catch (IOException e) {
            if(channel.listener != null)
                channel.listener.onHttpEvent(0, "recv timeout");
        } catch (Exception exception1) {
            exception1.printStackTrace();
            if(channel.listener != null)
                channel.listener.onHttpEvent(0, s);
        }
    }
}
