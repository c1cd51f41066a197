/*
 * Keeps fixed-size blocks of remote media on disk, one file for each downloaded byte range, and
 * reports which ranges are cached. cacheBlock fetches up to 512 KB from a given offset with an
 * HTTP Range request and writes it to a temp file named from the URL's MD5 and the current time.
 * It then renames that file to PREFIX + md5 + "_" + start + "_" + length. getCache parses those
 * names back into {start, length} pairs sorted by start, but once 500 or more are present it
 * empties the directory instead. cacheBlock, creatTmpFile, renameTmpFile and cleanCache are
 * synchronized on the class.
 */
package com.torbedor.ting.modules.media.proxy;

import com.seldato.util.MD5;
import com.torbedor.ting.modules.config.PATH;

import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class AbkCache {

    /**
     * 512 * 1024 = 524288 bytes, the most one block can hold.
     */
    private static final int DEFAULT_CACHE_BLOCK_SIZE = 512 * 1024;

    /**
     * At this many cached block files or more, getCache deletes the whole directory.
     */
    private static final int MAX_CACHE_FILE_NUM = 500;

    public static final String PREFIX = "zy_ting_";

    /**
     * 获得缓存
     */
    public static int[][] getCache() {
        // zy_ting_md5_start_length_...

        int[][] ret = null;
        String cachePath = PATH.getAbkCacheDir();
        File file = new File(cachePath);

        String[] files = file.list(new FilenameFilter() {
            public boolean accept(File dir, String filename) {
                // After the prefix the name needs at least 36 more characters: 32 for the digest
                // and 4 for the shortest tail, "_0_0".
                return filename.startsWith(PREFIX) && (filename.length() >= (PREFIX.length() + 32 + 4));
            }
        });
        if (files.length < MAX_CACHE_FILE_NUM) {
            ret = new int[files.length][];

            for (int i = 0; i < files.length; i++) {
                // Splitting "zy_ting_<md5>_524288_1000" on "_" gives "zy", "ting", md5, "524288"
                // and "1000", so index 3 is the start and index 4 is the length; this assumes the
                // digest contains no underscore.
                String[] values = files[i].split("_");
                // A name with fewer than five fields ends the scan early, and the rows not yet
                // filled stay null.
                if (values.length < 5) {
                    return ret;
                }

                ret[i] = new int[2];
                ret[i][0] = Integer.parseInt(values[3]);
                ret[i][1] = Integer.parseInt(values[4]);
            }

            TwoInsertSort(ret);

            return ret;
        } else {
            // 清理掉缓存
            cleanCache();
            // After a cleanup the result is null, so callers must handle null as well as an array.
            return ret;
        }
    }

    /**
     * Binary insertion sort by the first element (start offset) of each entry.
     */
    public static void TwoInsertSort( int[][] data) {
        // The binary search finds the first slot whose start is greater than num's, so entries
        // with equal starts keep their order. Example: starts [0, 1048576, 524288] at i = 2 give
        // left = 1; the entry at 1 shifts to 2, which yields [0, 524288, 1048576].
        for (int i = 1; i < data.length; i++) {
            int left = 0, right = i - 1;

            int[] num = data[i]; // 当前数
            while (right >= left) {
                int middle = (left + right) / 2;
                if (num[0] < data[middle][0]) {
                    right = middle - 1;
                } else {
                    left = middle + 1;
                }
            }

            for (int j = i - 1; j >= left; j--) {
                data[j + 1] = data[j];
            }
            data[left] = num;
        }
    }

    public static synchronized void cacheBlock(String url, int offset) {
        RandomAccessFile randF = null;
        InputStream in = null;
        String fileTmp = null;
        try {
            // Range ends are inclusive, so offset 524288 requests "bytes=524288-1048575", exactly
            // one block.
            String range = "bytes=" + offset + "-" + (offset + DEFAULT_CACHE_BLOCK_SIZE - 1);

            HttpGet httpGet = new HttpGet(url);
            httpGet.addHeader("Range", range);

            BasicHttpParams params = new BasicHttpParams();
            // 1500 ms for both connecting and each socket read, so a slow server makes the block
            // fail quickly.
            HttpConnectionParams.setConnectionTimeout(params, 1500);
            HttpConnectionParams.setSoTimeout(params, 1500);
            HttpClient hc = new DefaultHttpClient(params);
            HttpResponse response = hc.execute(httpGet);
            int httpCode = response.getStatusLine().getStatusCode();
            // 200 is a full body and 206 is partial content. Any other code aborts, as does 200
            // for a nonzero offset.
            if (((httpCode != 200) && (httpCode != 206)) || ((httpCode == 200) && (offset != 0))) {
                throw new Exception("net err!");
            }
            in = response.getEntity().getContent();
            if (in == null) {
                throw new Exception("net err!");
            }

            String md5 = MD5.getMD5(url);

            fileTmp = creatTmpFile(md5);
            File file = new File(fileTmp);
            randF = new RandomAccessFile(file, "rw");
            byte[] buf = new byte[1024];
            int len;
            int total = 0;
            // The Math.min bound keeps the last read inside the block, and the loop ends at the
            // block size or end of stream; total is the real byte count, which is smaller for the
            // last block of a file.
            while ((total < DEFAULT_CACHE_BLOCK_SIZE)
                    && ((len = in.read(buf, 0, Math.min(buf.length, DEFAULT_CACHE_BLOCK_SIZE - total))) >= 0)) {
                randF.write(buf, 0, len);
                total += len;
            }

            if (randF != null) {
                randF.close();
                randF = null;
            }

            if (in != null) {
                in.close();
                in = null;
            }

            // The rename runs only after both streams are closed, and the name records the actual
            // total, so a short final block is listed with its true length.
            renameTmpFile(fileTmp, md5, offset, total);
        } catch (Exception e) {
            // Errors are printed and the partial temp file is deleted. Closing a stream that is
            // still null throws into the ignored inner catch.
            e.printStackTrace();
            try {
                randF.close();
            } catch (Exception e2) {
            }
            if (fileTmp != null) {
                new File(fileTmp).delete();
            }
            try {
                in.close();
            } catch (Exception e2) {
            }

        }
    }

    public static synchronized String creatTmpFile(String md5) {
        // Temp names do not start with PREFIX, so getCache never lists a block that is still
        // downloading.
        String fileTmp = new File(PATH.getAbkCacheDir(), md5 + "_tmp_" + System.currentTimeMillis()).getPath();
        File file = new File(fileTmp);
        if (file.exists()) {
            if (!file.delete()) {
                // a failed delete is ignored
            }
        }
        return fileTmp;
    }

    public static synchronized void renameTmpFile(String fileTmp, String md5, int start, int length) {
        // For example, start 0 and length 524288 give "zy_ting_<md5>_0_524288", the pattern
        // getCache parses.
        String fileName = PREFIX + md5 + "_" + (start) + "_" + length;

        File file = new File(fileTmp);
        if (file.exists()) {
            file.renameTo(new File(PATH.getAbkCacheDir(), fileName));
        }
    }

    private synchronized static void cleanCache() {
        String cachePath = PATH.getAbkCacheDir();
        File file = new File(cachePath);

        File[] files = file.listFiles();
        // Every entry in the directory is deleted, temp files included.
        for (int i = 0; i < files.length; i++) {
            files[i].delete();
        }
    }
}
