/*
 * Keeps one shared registry of in-flight cache downloads, keyed by resource URL, and starts new
 * ones on TaskRunner. When a download finishes for the chapter now playing, onCacheCompleted finds
 * the next chapter of the same book and quality and schedules caching of it, unless it is already
 * on disk or already being fetched. The connections map is the shared state: CleanStragegy reads
 * it through hasCaching and keySet to spare files still in progress, and the abort methods
 * disconnect entries and drop them from it.
 */
package com.torbedor.ting.modules.media.streamingproxy.cache;

import android.text.TextUtils;

import com.torbedor.ting.base.AppGlobals;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.Chapter;
import com.torbedor.ting.base.NetworkMonitor;
import com.torbedor.ting.modules.ChapterRepository;
import com.torbedor.ting.modules.ChapterFileResolver;
import com.torbedor.ting.modules.media.PlaybackBook;
import com.torbedor.ting.modules.media.Playback;
import com.torbedor.ting.modules.TaskRunner;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 缓存下一首playingbook.
 *
 */
public class AutomaticCacheInvoker {

    int bufferSize = 10 * 1024;//10KB.
    /**
     * Concurrent map, since abortCaching removes entries on a background runnable while other
     * callers read or iterate it.
     */
    Map<String, HttpURLConnection> connections = new ConcurrentHashMap<String, HttpURLConnection>();

    private static volatile AutomaticCacheInvoker instance;

    /**
     * Double-checked locking; the volatile field makes sure a second thread never sees a partly
     * built instance.
     */
    public static AutomaticCacheInvoker getInstance() {
    	if (instance == null) {
			synchronized (AutomaticCacheInvoker.class) {
				if (instance == null) {
					instance = new AutomaticCacheInvoker();
				}
			}
		}
    	return instance;
    }

    public void cacheAsync(final String normalUrl) {
        cacheAsync(normalUrl, 0, Long.MAX_VALUE);
    }

    public boolean hasCaching(final String normalUrl) {
        return connections.containsKey(normalUrl);
    }

    /**
     * The range is handed to CacheTask unchanged; the one-argument overload passes 0 to
     * Long.MAX_VALUE as an open-ended range.
     */
    public void cacheAsync(final String normalUrl, final long from, final long to) {
        TaskRunner.runAsync(new CacheTask(this, to, normalUrl, from));
    }

    /**
     * The removal and disconnect run off the calling thread; a URL with no entry does nothing.
     */
    public void abortCaching(final String url) {
        TaskRunner.runAsync(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = connections.remove(url);
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });

    }


    /**
     * Runs only when the network is up and the finished URL is the one playing; it also stops when
     * there is no next chapter, when the resolved file already exists, or when that URL is already
     * in connections.
     */
    public void onCacheCompleted(String normalUrl) {
        if (!NetworkMonitor.getInstance(AppGlobals.getContext()).isConnected()) {
            return;
        }

        Playback playback = AppGlobals.getPlayback();
        String playingNormalUrl = playback.getPlayingUrl();
        if (playingNormalUrl == null) {
            return;
        }
        if (!normalUrl.equals(playingNormalUrl)) {
            return;
        }

        PlaybackBook playbackBook = playback.getPlaybackBook();
        Book book = playbackBook.getBook();
        Chapter chapter = playbackBook.getChapter();
        int nextChapterIndex = chapter.getChapterIndex() + 1;
        Chapter nextChapter = ChapterRepository.getInstance().findChapter(book, nextChapterIndex, chapter.getQuality());
        if (nextChapter == null) {
            return;
        }

        nextChapter = ChapterFileResolver.getInstance().resolve(book, nextChapter);
        String path = nextChapter.getPath();
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            return;
        }
        String nextChapterUrl = nextChapter.getUrl();
        if (connections.containsKey(nextChapterUrl)) {
            return;
        }
        // 5 MB is 5,242,880 bytes. A 12 MB chapter gives 12/3 = 4 MB, raised by Math.max to 5 MB;
        // a 30 MB chapter caches its first 10 MB. The prefix is therefore never below 5 MB.
        if (nextChapter.getFileSize() <= 1024 * 1024 * 5) { //5M 以下 缓存整集
            cacheAsync(nextChapterUrl);
        } else {
            //5M以上,缓存 开始到 1/3处
            long from = 0;
            long to = Math.max(1024 * 1024 * 5, nextChapter.getFileSize() / 3);
            cacheAsync(nextChapterUrl, from, to);
        }
    }

    /**
     * Each connection is disconnected on the calling thread, unlike abortCaching, and the
     * iterator's remove drops the entry during the walk.
     */
    public void abortCachingAll() {
        Iterator<Map.Entry<String, HttpURLConnection>> iterator = connections.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, HttpURLConnection> next = iterator.next();
            HttpURLConnection conn = next.getValue();
            conn.disconnect();
            iterator.remove();
        }
    }
}
