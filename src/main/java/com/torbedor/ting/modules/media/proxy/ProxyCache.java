/*
 * Static helpers for the proxy cache directory: prefetching a chapter's first block, clearing the
 * directory, and measuring its size.
 */
package com.torbedor.ting.modules.media.proxy;

import com.torbedor.ting.base.TingFilesToolkit;
import com.torbedor.ting.base.io.FileUtils;
import com.torbedor.ting.modules.ThreadService;
import com.torbedor.ting.modules.config.PATH;
import com.torbedor.ting.modules.media.PlayTask;

import java.io.File;

public class ProxyCache {

	/**
	 * Runs through ThreadService.runOnAnyThread. It gets the total from MediaFileBlock.getTotal
	 * and passes it to downloadFirstBlock; any exception, including one from reading the task's
	 * chapter, is printed and dropped.
	 */
	public static void downloadNextChapter(final PlayTask task) {
		ThreadService.runOnAnyThread(new Runnable() {

			@Override
			public void run() {
				try {
					String url = task.getChapter().getUrl();
					MediaFileBlock block = new MediaFileBlock();
					long total = block.getTotal(url);
					block.downloadFirstBlock(url, total);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	public static void clear() {
		String dirStr = PATH.getProxyCacheDir();
		File dir = new File(dirStr);
		FileUtils.delete(dir);
	}

	public static long getCacheSize() {
		String dirStr = PATH.getProxyCacheDir();
		return TingFilesToolkit.getFileSize(new File(dirStr));
	}
}
