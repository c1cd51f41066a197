package com.seldato.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;

import com.seldato.util.net.http.HttpUtils_2;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from a cache file, fetching the file over HTTP the first time, and keeps the
 * decoded bitmaps in a small memory cache keyed by file path.
 */
public class ImageLoader {

	private static ImageLoader sInstance;

	private final LruCache<String, Bitmap> mMemoryCache;
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final Map<String, Object> mPathLocks = new HashMap<String, Object>();

	private ImageLoader() {
		int maxKb = (int) Math.min(Runtime.getRuntime().maxMemory() / 1024 / 8, 16 * 1024);
		mMemoryCache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return Math.max(1, value.getRowBytes() * value.getHeight() / 1024);
			}
		};
	}

	public static synchronized ImageLoader getInstance() {
		if (sInstance == null) {
			sInstance = new ImageLoader();
		}
		return sInstance;
	}

	/**
	 * The bitmap of the file at path, from memory when it was loaded before; null when the file
	 * is missing or no image.
	 */
	public Bitmap getFileImageOrCache(String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		Bitmap bitmap = mMemoryCache.get(path);
		if (bitmap != null && !bitmap.isRecycled()) {
			return bitmap;
		}
		if (!new File(path).isFile()) {
			return null;
		}
		bitmap = BitmapFactory.decodeFile(path);
		if (bitmap != null) {
			mMemoryCache.put(path, bitmap);
		}
		return bitmap;
	}

	/**
	 * Calls onCompleted on the main thread with the image of url, read from cachePath when the
	 * file is there and else downloaded into it once; with null when both fail.
	 */
	public void getRemoteImageOrCacheAsync(final String url, final String cachePath, final Action<Bitmap> onCompleted) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = getRemoteImageOrCache(url, cachePath);
				if (onCompleted != null) {
					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							onCompleted.execute(bitmap);
						}
					});
				}
			}
		});
	}

	private Bitmap getRemoteImageOrCache(String url, String cachePath) {
		if (TextUtils.isEmpty(cachePath)) {
			return null;
		}
		synchronized (lockOf(cachePath)) {
			Bitmap bitmap = getFileImageOrCache(cachePath);
			if (bitmap != null || TextUtils.isEmpty(url)) {
				return bitmap;
			}
			try {
				HttpUtils_2.downloadData(url, cachePath, null);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			bitmap = getFileImageOrCache(cachePath);
			if (bitmap == null) {
				// not an image: drop the file so that a later call fetches it again
				new File(cachePath).delete();
			}
			return bitmap;
		}
	}

	private synchronized Object lockOf(String path) {
		Object lock = mPathLocks.get(path);
		if (lock == null) {
			lock = new Object();
			mPathLocks.put(path, lock);
		}
		return lock;
	}
}
