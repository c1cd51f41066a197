/*
 * Trims the on-disk stream cache. Entries come from the DataStore; the one for the playing URL and
 * any still being fetched by AutomaticCacheInvoker are set aside first, so they are neither
 * counted nor deleted. resizeTo then clears stale rows and orphan files, sorts the rest with
 * CacheFileComparator and deletes in that order until the summed data size falls below the target.
 * Every size-changing method is synchronized on the shared Instance, so one cleanup runs at a
 * time.
 */
package com.torbedor.ting.modules.media.streamingproxy.cache;

import android.os.StatFs;
import android.os.SystemClock;
import android.text.TextUtils;

import com.torbedor.ting.base.AppGlobals;
import com.torbedor.ting.base.data.DataStore;
import com.torbedor.ting.base.data.autosql.QueryOptions;
import com.torbedor.ting.base.data.autosql.QueryTarget;
import com.torbedor.ting.base.log.Logger;
import com.torbedor.ting.modules.config.PathConfig;
import com.torbedor.ting.modules.media.Playback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class CleanStragegy {
    public static final CleanStragegy Instance = new CleanStragegy();

    /**
     * 90 × 1024 × 1024 = 94,371,840 bytes.
     */
    public static final int CacheMaxLimit = 90 * 1024 * 1024; //90M

    /**
     * Returns the bytes left afterwards. With sorted entries of 40, 30 and 20 MB and a 50 MB
     * target: 90 ≥ 50 deletes the first (50 left), 50 ≥ 50 deletes the second (20 left), then 20 <
     * 50 stops and 20 MB is returned.
     */
    public synchronized long resizeTo(long size) {
		List<CacheFile> cacheFiles = resolveUnusingCacheFiles();
		deleteUnusedCacheFileExclude(cacheFiles);
		sortCacheFiles(cacheFiles);

		calculateSize(cacheFiles);
		long totalSize = calculateSize(cacheFiles);
	    for (CacheFile cacheFile : cacheFiles) {
	    	if (totalSize < size) {
	    		break;
	    	}

	    	totalSize -= cacheFile.totalSize();
	    	cacheFile.delete();
	    }

	    return totalSize;
	}

    public synchronized long calculateSize(List<CacheFile> cacheFiles) {
        long totalSizse = 0;
	    for (CacheFile cacheFile : cacheFiles) {
	    	long cacheFileSize = cacheFile.getSize();
	    	totalSizse += cacheFileSize;
	    }
	    return totalSizse;
	}

    public synchronized long calculateSize() {
        return calculateSize(resolveUnusingCacheFiles());
    }


    private synchronized void sortCacheFiles(List<CacheFile> cacheFiles) {
		Collections.sort(cacheFiles, new CacheFileComparator(this));
	}


	/**
	 * The playing entry is matched by its cache path, the ones still caching by their resource
	 * URL.
	 */
	private synchronized List<CacheFile> resolveUnusingCacheFiles() {
		List<CacheFile> cacheFiles = DataStore.getInstance().query(
				QueryTarget.create(), QueryOptions.create());

		Playback playback = AppGlobals.getPlayback();
		String playingNormalUrl = playback.getPlayingUrl();
		String filePath = "";
		if (!TextUtils.isEmpty(playingNormalUrl)) {
			filePath = PathConfig.getCachePath(playingNormalUrl);
		}
		Iterator<CacheFile> iterator = cacheFiles.iterator();
		while (iterator.hasNext()) {
		    CacheFile cacheFile = iterator.next();
		    if (cacheFile.getCachePath().equals(filePath)) {
		    	iterator.remove();
		    	continue;
		    }

		    if (AutomaticCacheInvoker.getInstance().hasCaching(cacheFile.getResourceUrl())) {
		    	iterator.remove();
		    }
		}
		return cacheFiles;
	}

	/**
	 * Runs two passes. First it drops database rows whose data file is gone. Then it deletes meta
	 * files on disk that no entry references, except the playing one and those still caching, along
	 * with the matching .buffering.mp3 file.
	 */
	private synchronized void deleteUnusedCacheFileExclude(List<CacheFile> cacheFiles) {
		// Entries whose data file is gone lose their meta file and database row, and leave the
		// list so they are not sized or sorted.
		Iterator<CacheFile> iterator = cacheFiles.iterator();
		while (iterator.hasNext()) {
		    CacheFile cacheFile = iterator.next();

		    if (!cacheFile.getCachePathFile().exists()) {
		    	cacheFile.delete();
		    	DataStore.getInstance().delete(cacheFile);
		    	iterator.remove();
		    }
		}


		String cachePath = PathConfig.getCacheDir();
        File file = new File(cachePath);
        File[] files = file.listFiles(new MetaFileFilter(this)); //filter meta file.
        // Starts with every meta file in the cache directory; whatever path survives the removals
        // below is deleted as an orphan.
        List<String> paths = new ArrayList<String>();

        for (File metaFile : files) {
            paths.add(metaFile.getAbsolutePath());
        }
        // The invoker knows resources by URL, so the meta files of those still caching are found by it.
        for (String cachingUrl : AutomaticCacheInvoker.getInstance().connections.keySet()) {
            paths.remove(PathConfig.getMetaPath(cachingUrl));
        }


        for (CacheFile cacheFile : cacheFiles) {
        	String metaPath = cacheFile.getMetaPath();
        	if (paths.contains(metaPath)) {
        		paths.remove(metaPath);
        	}
        }

        Playback playback = AppGlobals.getPlayback();
		String playingNormalUrl = playback.getPlayingUrl();
		String filePath = "";
		if (!TextUtils.isEmpty(playingNormalUrl)) {
			filePath = PathConfig.getMetaPath(playingNormalUrl);
			paths.remove(filePath);
		}

        for (String path : paths) {
            new File(path).delete();

            // Derives the data file from the meta name, e.g. a.buffering.meta to a.buffering.mp3;
            // a name without that suffix is left as is.
            String bufferingPath = path.replace(".buffering.meta", ".buffering.mp3");
            new File(bufferingPath).delete();
        }
	}

	/**
	 * Does nothing while the total is at or below minLimitMb; otherwise calls resizeTo with
	 * resizeLimitMb as the target.
	 */
	public synchronized void checkAndResize(int minLimitMb, int resizeLimitMb) {
        long totalSize = calculateSize();
        if (totalSize <= minLimitMb) {
			return;
		}
        resizeTo(resizeLimitMb);
	}

	/**
	 * True only when the cache directory is readable and writable and has more than 100 MB free.
	 * For example, 30,000 free blocks of 4,096 bytes give 122,880,000 bytes, or 117 MB, so true.
	 */
	public boolean couldStorageSupportCache() {
        boolean result = false;
        long begin = SystemClock.elapsedRealtime();
        try {
            String cachePath = PathConfig.getCacheDir();
            File file = new File(cachePath);
            if (file.canRead() && file.canWrite()) {
                StatFs stats = new StatFs(cachePath); //获取指定路径的剩余空间
                long blocksize = stats.getBlockSize();
                //getAvailableBlocks : 获取可用的Block的数量
                int sdFreeMB = (int)((long) stats.getAvailableBlocks() * blocksize / 1024L / 1024L);// 获取零时文件剩余空间
                if (sdFreeMB > 100) {//默认大于100 Mb有效
                    result = true;
                }
            }
        } catch (Exception e) {
            Logger.error("tr", e);
        } finally {
            long end = SystemClock.elapsedRealtime();
            Logger.log("tr", "calculate storage size cost " + (end - begin) + "ms");
        }
        return result;
    }
}
