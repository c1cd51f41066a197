package com.torbedor.iReader.http;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;

/**
 * Posts a file as multipart form data and deletes it afterwards.
 */
final class PostFileCleanupRunnable implements Runnable
{
    private HttpsChannel channel;
    private final String url;
    private final Map params;

    private final String filePath;

    PostFileCleanupRunnable(HttpsChannel httpschannel, String s, Map map, String filePath)
    {
        channel = httpschannel;
        url = s;
        params = map;
        this.filePath = filePath;
    }

    @Override
    public final void run()
    {
        HttpUriRequest httpurirequest;
        String s;
        int i;
        s = "";
        try {
            HttpClient httpclient = channel.createClient();
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            httpurirequest = new HttpPost(url);
            httpurirequest.setHeader("Content-Type", (new StringBuilder("multipart/form-data;boundary=")).append(HttpsChannel.boundary).toString());

            HttpsChannel.writeParams(channel, bytearrayoutputstream, this.params);
            if(!TextUtils.isEmpty(filePath))
            {
                HttpsChannel.writeImageFile(channel, bytearrayoutputstream, filePath);
                bytearrayoutputstream.write((new StringBuilder("\r\n")).append(HttpsChannel.endBoundary).toString().getBytes());
            }
            byte abyte0[] = bytearrayoutputstream.toByteArray();
            ByteArrayEntity bytearrayentity = new ByteArrayEntity(abyte0);
            ((HttpPost)httpurirequest).setEntity(bytearrayentity);
            bytearrayoutputstream.close();
            HttpResponse httpresponse = httpclient.execute(httpurirequest);
            i = httpresponse.getStatusLine().getStatusCode();
            s = HttpsChannel.readResult(channel, httpresponse);
            if(channel.listener != null)
                channel.listener.onHttpEvent(5, s);
            HttpUtils.logInfo("LOG", (new StringBuilder("PostFile statusCode:")).append(i).append(" result:").append(s).toString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if(channel.listener != null)
            {
                channel.listener.onHttpEvent(0, s);
            }
        }
        HttpUtils.deleteFile(filePath);
    }
}
