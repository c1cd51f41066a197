package com.torbedor.iReader.http;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;

final class PostFileTextRunnable implements Runnable
{
    private HttpsChannel channel;
    private final String text;
    private final String url;
    private final Map params;

    PostFileTextRunnable(HttpsChannel httpschannel, String s, Map map, String s1)
    {
        channel = httpschannel;
        url = s;
        params = map;
        text = s1;
    }

    @Override
    public final void run()
    {
        String s = "";
        try
        {
            HttpClient httpclient = channel.createClient();
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            HttpUriRequest httpurirequest = new HttpPost(url);
            httpurirequest.setHeader("Content-Type", (new StringBuilder("multipart/form-data;boundary=")).append(HttpsChannel.boundary).toString());
            HttpsChannel.writeParams(channel, bytearrayoutputstream, params);
            if(!TextUtils.isEmpty(text))
            {
                HttpsChannel.writeImageFile(channel, bytearrayoutputstream, text);
                bytearrayoutputstream.write((new StringBuilder("\r\n")).append(HttpsChannel.endBoundary).toString().getBytes());
            }
            byte abyte0[] = bytearrayoutputstream.toByteArray();
            ByteArrayEntity bytearrayentity = new ByteArrayEntity(abyte0);
            ((HttpPost)httpurirequest).setEntity(bytearrayentity);
            bytearrayoutputstream.close();
            HttpResponse httpresponse = httpclient.execute(httpurirequest);
            int i = httpresponse.getStatusLine().getStatusCode();
            s = HttpsChannel.readResult(channel, httpresponse);
            if(channel.listener != null)
                channel.listener.onHttpEvent(5, s);
            HttpUtils.logInfo("LOG", (new StringBuilder("PostFile statusCode:")).append(i).append(" result:").append(s).toString());
        }
        catch (Exception exception1)
        {
            exception1.printStackTrace();
            if(channel.listener != null)
                channel.listener.onHttpEvent(0, s);
        }
    }
}
