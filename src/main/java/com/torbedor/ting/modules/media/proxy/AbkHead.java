/*
 * Holds the header of one remote media file in a process-wide instance: its URL, the header length
 * and the header bytes. getHeadFromServer downloads the URL and, after each read, passes all bytes
 * received so far to aac.getHeaderLength; whenever that returns a positive length, it records the
 * URL, the bytes and the length. The getters return the header only for the URL currently held,
 * and 0 or null for any other URL. The Safe variants fill a new object and then swap it into
 * Instance, so a failed fetch leaves the old header in place.
 */
package com.torbedor.ting.modules.media.proxy;

import com.torbedor.iReader.JNI.aac;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class AbkHead {

    private volatile static AbkHead Instance = null;

    public static AbkHead getInstance() {
        if (Instance == null) {
            synchronized (AbkHead.class) {
                if (Instance == null) {
                    Instance = new AbkHead();
                }
            }
        }
        return Instance;
    }

    private volatile String murl;
    private volatile long mheadSize;
    private volatile byte[] mheadData;

    public synchronized void setHeadSafe(final String url, final long headSize, final byte[] headData) {
        // The same URL keeps the current instance; a first or different URL replaces it.
        if ((murl == null) || !murl.equals(url)) {
            AbkHead newObj = new AbkHead();
            newObj.setHead(url, headSize, headData);
            Instance = newObj;
        }
    }

    public synchronized void setHead(final String url, final long headSize, final byte[] headData) {
        // The header is set once per URL; a later call with the same URL keeps the first size and
        // data.
        if ((murl == null) || !murl.equals(url)) {
            murl = url;
            mheadSize = headSize;
            mheadData = headData;
        }
    }

    public synchronized long getHeadSize(final String url) {
        long ret = 0;
        if ((murl != null) && murl.equals(url)) {
            ret = mheadSize;
        }
        return ret;
    }

    public synchronized byte[] getHeadData(final String url) {
        byte[] retByte = null;
        if ((murl != null) && murl.equals(url)) {
            retByte = mheadData;
        }
        return retByte;
    }


    public synchronized void getHeadFromServerSafe(final String url) throws Exception {
        AbkHead newObj = new AbkHead();
        newObj.getHeadFromServer(url);
        Instance = newObj;
    }

    /**
     * Reading goes on to the end of the stream, and each positive result overwrites the previous
     * one, so the stored bytes are the longest prefix for which getHeaderLength was positive. Each
     * read copies the whole list again, so after three 1024-byte reads the array holds 3072 bytes.
     */
    public synchronized void getHeadFromServer(final String url) throws Exception {

        new HttpGet(url);
        HttpGet httpGet = new HttpGet(url);

        BasicHttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 15000);
        HttpConnectionParams.setSoTimeout(params, 15000);
        HttpClient hc = new DefaultHttpClient(params);
        HttpResponse response = hc.execute(httpGet);
        int httpCode = response.getStatusLine().getStatusCode();
        // Any status other than 200 throws before the body is read.
        if (httpCode != 200) {
            throw new Exception("failed");
        }

        byte[] buffer = new byte[1024];
        InputStream in = response.getEntity().getContent();
        try {

            int currentLen;
            int i;
            int dataLen = 0;

            ArrayList<Byte> headArray = new ArrayList<Byte>();
            while ((currentLen = in.read(buffer)) != -1) {
                for (i = 0; i < currentLen; i++) {
                    headArray.add(buffer[i]);
                }
                dataLen += currentLen;

                byte[] headByte = new byte[dataLen];
                for (i = 0; i < dataLen; i++) {
                    headByte[i] = headArray.get(i);
                }
                int headLen = aac.getHeaderLength(headByte, dataLen);

                if (headLen > 0) {
                    murl = url;
                    mheadData = headByte;
                    mheadSize = headLen;
                }
            }
        } finally {
            try {
                in.close();
            } catch (Exception ex) {
            }
            // Runs in finally, so the stream is closed and the connection manager shut down even
            // when a read throws.
            hc.getConnectionManager().shutdown();
        }
    }
}
