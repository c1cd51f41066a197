package com.torbedor.iReader.http;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;

final class PostFileStreamRunnable implements Runnable
{
    private HttpsChannel channel;
    private final String url;
    private final Map params;
    private final ByteArrayOutputStream stream;

    PostFileStreamRunnable(HttpsChannel httpschannel, String s, Map map, ByteArrayOutputStream bytearrayoutputstream)
    {
        channel = httpschannel;
        url = s;
        params = map;
        stream = bytearrayoutputstream;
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
            if(stream != null)
            {
                HttpsChannel.writeImageStream(channel, bytearrayoutputstream, stream);
                bytearrayoutputstream.write((new StringBuilder("\r\n")).append(HttpsChannel.endBoundary).toString().getBytes());
                stream.close();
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
        catch (Exception exception)
        {
            exception.printStackTrace();
            if(channel.listener != null)
            {
                channel.listener.onHttpEvent(0, s);
            }
        }
    }
}
