package com.torbedor.ting.modules.media.proxy;

import com.seldato.util.MD5;
import com.torbedor.ting.modules.config.PATH;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * The first block of a remote media file, kept in the proxy cache as "<md5 of url>_<total>" so
 * StreamMediaHandlerMp3 can serve the start of the next chapter without waiting for the network.
 */
public class MediaFileBlock {
    public static final int BLOCK_SIZE = 256 * 1024;

    /**
     * Total length of the remote file, from a one-byte range request; -1 if unknown.
     */
    public long getTotal(String url) throws Exception {
        HttpResponse response = execute(url, "bytes=0-0");
        try {
            int code = response.getStatusLine().getStatusCode();
            if (code == 206) {
                Header header = response.getFirstHeader("Content-Range");
                if (header != null) {
                    String value = header.getValue();
                    return Long.parseLong(value.substring(value.lastIndexOf('/') + 1).trim());
                }
            } else if (code == 200) {
                return response.getEntity().getContentLength();
            }
            return -1;
        } finally {
            response.getEntity().consumeContent();
        }
    }

    /**
     * Saves the first BLOCK_SIZE bytes (or the whole file if shorter); does nothing if the block
     * is cached already or the total is unknown.
     */
    public void downloadFirstBlock(String url, long total) throws Exception {
        if (total <= 0 || findBlock(url) != null) {
            return;
        }
        long len = Math.min(BLOCK_SIZE, total);
        HttpResponse response = execute(url, "bytes=0-" + (len - 1));
        int code = response.getStatusLine().getStatusCode();
        if (code != 200 && code != 206) {
            response.getEntity().consumeContent();
            throw new Exception("failed");
        }
        File tmp = new File(PATH.getProxyCacheDir(), MD5.getMD5(url) + ".tmp");
        InputStream in = response.getEntity().getContent();
        OutputStream out;
        try {
            out = new FileOutputStream(tmp);
        } catch (Exception e) {
            in.close();
            throw e;
        }
        long written = 0;
        try {
            byte[] buffer = new byte[8192];
            int read;
            while (written < len && (read = in.read(buffer, 0, (int) Math.min(buffer.length, len - written))) > 0) {
                out.write(buffer, 0, read);
                written += read;
            }
        } finally {
            out.close();
            in.close();
        }
        if (written == len) {
            tmp.renameTo(new File(PATH.getProxyCacheDir(), MD5.getMD5(url) + "_" + total));
        } else {
            tmp.delete();
        }
    }

    /**
     * The cached first block of the url, or null.
     */
    public static File findBlock(String url) {
        final String prefix = MD5.getMD5(url) + "_";
        File[] files = new File(PATH.getProxyCacheDir()).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().startsWith(prefix)) {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * Total length of the remote file, as recorded in the block's name.
     */
    public static long getBlockTotal(File block) {
        String name = block.getName();
        return Long.parseLong(name.substring(name.lastIndexOf('_') + 1));
    }

    static HttpResponse execute(String url, String range) throws Exception {
        HttpGet httpGet = new HttpGet(url);
        if (range != null) {
            httpGet.addHeader("Range", range);
        }
        BasicHttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 15000);
        HttpConnectionParams.setSoTimeout(params, 15000);
        HttpClient hc = new DefaultHttpClient(params);
        return hc.execute(httpGet);
    }
}
