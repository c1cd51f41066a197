/*
 * Downloads a DownloadTask's chapter file to its local path, resuming from a ".partial" file and
 * renaming that file into place once the full length has arrived. downloadFileAsync hands the work
 * to a ThreadService thread and holds the task's monitor while downloadFile runs. downloadFile
 * snapshots the task's reference number first and rechecks it between steps; a mismatch ends the
 * run, usually without telling the listener. Results go to the task's OnDownloadListener through
 * onStart, onPrepared, onProgressChanged, onCompleted or onInterrupted. For URLs of the abk kind,
 * a download token is requested before any transfer starts.
 */
package com.torbedor.ting.modules.download;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.TingUrlUtils;
import com.torbedor.ting.base.data.model.DownloadTask;
import com.torbedor.ting.modules.ThreadService;
import com.torbedor.ting.modules.authorize.AbkToken;
import com.torbedor.ting.modules.authorize.VerifyAuthorize;
import com.torbedor.ting.modules.sns.umeng.BehaviorCollector;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Eagerly created singleton; the private constructor leaves getInstance as the only way to reach
 * it.
 */
public class DownloadFileService {
    private static DownloadFileService mInstance = new DownloadFileService();

    public static DownloadFileService getInstance() {
        return mInstance;
    }

    private DownloadFileService() {

    }

    /**
     * 下载指定的DownloadTask下载任务
     */
    public void downloadFileAsync(final DownloadTask task) {
        // A task with no chapter or book is dropped silently, with no listener callback.
        if (task == null || task.getChapter() == null || task.getBook() == null) {
            return;
        }
        ThreadService.runOnAnyThread(new Runnable() {

            @Override
            public void run() {
                // Locking on the task object serializes runs for that one instance only; separate
                // DownloadTask objects still download in parallel.
                synchronized (task) {
                    downloadFile(task);
                }
            }
        });

    }

    // 需要下载token的url
    private boolean needVerifyToken(String url) {
        if (url == null) {
            return false;
        }
        // Returns true if the URL contains ".abk" or if its audiotype parameter equals "abk". The
        // parameter is read from the lowercased URL, so "audiotype=ABK" also matches.
        return url.contains(".abk") || TingUrlUtils.parserUrl(url.toLowerCase(), "audiotype").equals("abk");
    }

    private void downloadFile(DownloadTask task) {
        // Snapshot of the task's reference number. Any later mismatch with this value ends the
        // run, and most of those exits make no listener call.
        int taskSeq = task.getReference();
        String url = task.getChapter().getUrl();
        String path = task.getChapter().getPath();
        // Bytes are written to this temporary file and reach the final path only after a complete
        // transfer, so an existing file at the final path is treated as finished.
        String pathTemp = path + ".partial";
        DownloadTask.OnDownloadListener listener = task.getOnDownloadListener();

        File file = new File(path);
        File fileTemp = new File(pathTemp);
        {// 建立父目录
            File parentDirF = fileTemp.getParentFile();
            // Fails only when the parent is not already a directory and mkdirs also fails.
            if (!(parentDirF.exists() && parentDirF.isDirectory()) && !parentDirF.mkdirs()) {
                listener.onInterrupted(task, new Exception("创建父路径失败"));
                return;
            }
        }

        if (task.getReference() != taskSeq)
            return;
        listener.onStart(task);
        try {
            if (needVerifyToken(url)) {
                AbkToken token = VerifyAuthorize.downloadToken(task.getChapter().getBookId(), task.getChapter().getChapterIndex(), task.getChapter().getQuality());
                // A non-zero code means no token was granted. Every such code is reported to the
                // listener, but codes 1 and 2 get no toast.
                if (token.code != 0) {
                    if (task.getReference() == taskSeq) {
                        listener.onInterrupted(task, new Exception(token.msg));
                        if (token.code != 1 && token.code != 2) {
                            AppModule.showToast(token.msg);
                        }
                    }
                    return;
                }
            }
            if (task.getReference() != taskSeq)
                return;

            // A file already at the final path is reported as complete without any network
            // request. The token check that follows only logs through BehaviorCollector.
            if (file.exists() && file.isFile()) {
                listener.onCompleted(task);
                if (needVerifyToken(url) && !VerifyAuthorize.hasToken(task.getChapter().getBookId(), task.getChapter().getChapterIndex(), task.getChapter().getQuality())) {
                    BehaviorCollector.onError(AppModule.getAppContext(), "NoToken：下载文件时没有下载token 重用文件处：" + url);
                }
                return;
            }

            long offset = 0;
            // Sets the resume point. For example, a 4096-byte partial file produces the header
            // "Range: bytes=4096-".
            if (fileTemp.exists() && fileTemp.isFile()) {
                offset = fileTemp.length();
            }

            // 配置链接超时 Socket超时
            BasicHttpParams httpParameters = new BasicHttpParams();
            // Waits up to 15 s to connect and up to 30 s between socket reads.
            HttpConnectionParams.setConnectionTimeout(httpParameters, TO_CONNECT);
            HttpConnectionParams.setSoTimeout(httpParameters, TO_SOCKET);

            HttpGet get = new HttpGet(url);
            String range = "bytes=" + offset + "-";
            get.addHeader("Range", range);
            HttpClient client = new DefaultHttpClient(httpParameters);
            try {
            HttpResponse response = client.execute(get);
            int httpCode = response.getStatusLine().getStatusCode();

            if (task.getReference() != taskSeq)
                return;

            // The server rejects this offset, so the partial file is deleted and the next attempt
            // starts from byte zero.
            if (httpCode == 416) {// HTTP/1.1 416 Requested Range Not Satisfiable
                if (listener != null) {
                    listener.onInterrupted(task, new Exception("http code:" + httpCode));
                }
                fileTemp.delete();
                return;
            }

            if (httpCode != 200 && httpCode != 206) {
                if (listener != null) {
                    listener.onInterrupted(task, new Exception("http code:" + httpCode));
                }
                return;
            }

            // A 200 reply carries the whole file regardless of Range, so counting restarts at zero
            // and the stream below overwrites the partial file instead of appending.
            if (httpCode == 200)
                offset = 0;
            // The content length covers only the bytes in this response, so the resume offset is
            // added. For example, 4096 bytes saved plus 6000 sent gives a total of 10096.
            long totalLength = offset + response.getEntity().getContentLength();
            task.getChapter().setFileSize(totalLength);
            listener.onPrepared(task, totalLength);
            InputStream is = response.getEntity().getContent();
            BufferedOutputStream fos = null;
            try {
                // Opens in append mode only for a 206 reply, which keeps the file consistent with
                // the offset kept above.
                fos = new BufferedOutputStream(new FileOutputStream(pathTemp, httpCode == 206));
                byte[] b = new byte[1024 * 10];
                int j = 0;

                // Reads in 10 KB chunks. Progress reports the cumulative count, including bytes
                // saved by earlier runs.
                while ((j = is.read(b)) > 0) {
                    // A return here still passes through both finally blocks, which flush and
                    // close the partial file and shut the client down, so the file stays available
                    // for a later resume.
                    if (task.getReference() != taskSeq)
                        return;
                    fos.write(b, 0, j);
                    offset += j;
                    listener.onProgressChanged(task, offset, totalLength);
                }
            } finally {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
            }
            // A short stream leaves the partial file in place, so the next attempt resumes from
            // where this one stopped.
            if (offset < totalLength) {
                listener.onInterrupted(task, new Exception("stream ended early"));
                return;
            }
            } finally {
                // Runs on every exit from the request block, including the early returns on status
                // codes and reference mismatches.
                client.getConnectionManager().shutdown();
            }

        } catch (Exception e1) {
            // An exception is reported only if the task still matches the snapshot.
            if (task.getReference() == taskSeq)
                listener.onInterrupted(task, e1);
            return;
        }
        // Moves the partial file to its final name; after this succeeds, the ".partial" file no
        // longer exists.
        if (!fileTemp.renameTo(file)) {
            listener.onInterrupted(task, new Exception("rename failed"));
            return;
        }
        listener.onCompleted(task);
        if (needVerifyToken(url) && !VerifyAuthorize.hasToken(task.getChapter().getBookId(), task.getChapter().getChapterIndex(), task.getChapter().getQuality())) {
            BehaviorCollector.onError(AppModule.getAppContext(), "NoToken：下载文件时没有下载token 下载完成文件处：" + url);
        }
    }

    /**
     * Timeouts in milliseconds, passed to HttpConnectionParams.
     */
    private static final int TO_CONNECT = 15000;
    private static final int TO_SOCKET = 30000;
}
