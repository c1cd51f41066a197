/*
 * Uploads one file plus form fields as a multipart POST and passes the server's reply to the
 * channel's listener. The caller chooses whether the file is then removed. The body is built in
 * memory in a fixed order: the fields from writeParams, then the optional file part from
 * writeImageFile, then the end boundary. Any exception is reported as event code 0, and the delete
 * decision still runs afterwards.
 */
package com.torbedor.iReader.http;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;

/**
 * Posts a file as multipart form data and optionally deletes it afterwards.
 */
final class PostFileDeleteRunnable implements Runnable {
    private HttpsChannel channel;
    private final String url;
    private final Map params;
    private final String filePath;
    /**
     * When false, the file at filePath stays on disk after the upload, whatever its outcome.
     */
    private final boolean deleteAfter;

    PostFileDeleteRunnable(HttpsChannel channel, String url, Map params, String filePath, boolean deleteAfter) {
        this.channel = channel;
        this.url = url;
        this.params = params;
        this.filePath = filePath;
        this.deleteAfter = deleteAfter;
    }

    @Override
    public final void run() {
        HttpPost request;
        String result;
        int statusCode;
        // Kept non-null so the failure callback never gets null, even when the request never
        // reached the server.
        result = "";
        try {
            HttpClient httpclient = channel.createClient();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            request = new HttpPost(url);
            request.setHeader("Content-Type", (new StringBuilder("multipart/form-data;boundary=")).append(HttpsChannel.boundary).toString());

            HttpsChannel.writeParams(channel, body, this.params);
            // An empty or null path skips both the file part and the endBoundary line, leaving a
            // body of fields only.
            if (!TextUtils.isEmpty(filePath)) {
                HttpsChannel.writeImageFile(channel, body, filePath);
                body.write((new StringBuilder("\r\n")).append(HttpsChannel.endBoundary).toString().getBytes());
            }
            // The entity is copied from the buffer before the buffer is closed; closing a
            // ByteArrayOutputStream has no effect on bytes already taken.
            request.setEntity(new ByteArrayEntity(body.toByteArray()));
            body.close();
            HttpResponse httpresponse = httpclient.execute(request);
            statusCode = httpresponse.getStatusLine().getStatusCode();
            result = HttpsChannel.readResult(channel, httpresponse);
            // Code 5 with the reply text on success; the catch sends code 0 with result, which is
            // empty unless the reply had already been read.
            if (channel.listener != null)
                channel.listener.onHttpEvent(5, result);
            HttpUtils.logInfo("LOG", (new StringBuilder("PostFile statusCode:")).append(statusCode).append(" result:").append(result).toString());
        } catch (Exception e) {
            e.printStackTrace();
            if (channel.listener != null) {
                channel.listener.onHttpEvent(0, result);
            }
        }
        // Runs after the try block, so a requested delete also happens when the upload threw.
        if (deleteAfter) {
            HttpUtils.deleteFile(filePath);
        }
    }
}
