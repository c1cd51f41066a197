package com.torbedor.ting.modules.local;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.TingFilesToolkit;
import com.torbedor.ting.base.TingSetting;
import com.torbedor.ting.base.log.LogRoot;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Walks the storage cards and collects every folder that directly holds a file the filter
 * accepts. Hidden folders are skipped. The result is shared by the scan screens, which may
 * remove folders from it.
 */
public class ScanExecutor {
	private static ScanExecutor mInstance = new ScanExecutor();

	private volatile List<File> mFolders = new ArrayList<File>();
	private volatile boolean mScanned;

	public static ScanExecutor getInstance() {
		return mInstance;
	}

	private ScanExecutor() {
	}

	/**
	 * Runs on the calling thread. keepGoing is asked before each folder; when it returns false
	 * (or throws) the walk stops and what was found so far becomes the result.
	 */
	public void startScan(Context context, FileFilter filter, Callable<Boolean> keepGoing) {
		List<File> found = new ArrayList<File>();
		Set<String> visited = new HashSet<String>();
		LinkedList<File> pending = new LinkedList<File>();
		for (String root : getRoots(context)) {
			pending.add(new File(root));
		}

		while (!pending.isEmpty() && shouldGoOn(keepGoing)) {
			File dir = pending.removeFirst();
			if (!visited.add(canonicalPath(dir))) {
				continue;
			}
			File[] children = dir.listFiles();
			if (children == null) {
				continue;
			}
			Arrays.sort(children);
			boolean holdsMedia = false;
			List<File> subDirs = new ArrayList<File>();
			for (File child : children) {
				if (child.isDirectory()) {
					if (!child.getName().startsWith(".")) {
						subDirs.add(child);
					}
				} else if (!holdsMedia && filter.accept(child)) {
					holdsMedia = true;
				}
			}
			if (holdsMedia) {
				found.add(dir);
			}
			pending.addAll(0, subDirs);
		}

		mFolders = found;
		mScanned = true;
	}

	/**
	 * The folders of the last scan. Before any scan in this process it holds the folders the scan
	 * screen cached ("scan_folder"/"folder").
	 */
	public List<File> getFolder() {
		if (!mScanned && mFolders.isEmpty()) {
			String value = new TingSetting(AppModule.getAppContext(), "scan_folder").getString("folder", "");
			if (!TextUtils.isEmpty(value)) {
				for (String path : value.split(",")) {
					mFolders.add(new File(path));
				}
			}
			mScanned = true;
		}
		return mFolders;
	}

	private static List<String> getRoots(Context context) {
		List<String> roots = new ArrayList<String>();
		String sdcard = TingFilesToolkit.getSdcardPath(context);
		String extCard = TingFilesToolkit.getExtCardPath(context);
		if (!TextUtils.isEmpty(sdcard)) {
			roots.add(sdcard);
		}
		if (!TextUtils.isEmpty(extCard) && !extCard.equals(sdcard)) {
			roots.add(extCard);
		}
		if (roots.isEmpty()) {
			roots.add(Environment.getExternalStorageDirectory().getAbsolutePath());
		}
		return roots;
	}

	private static boolean shouldGoOn(Callable<Boolean> keepGoing) {
		try {
			return Boolean.TRUE.equals(keepGoing.call());
		} catch (Exception e) {
			LogRoot.error("tr", e);
			return false;
		}
	}

	private static String canonicalPath(File dir) {
		try {
			return dir.getCanonicalPath();
		} catch (Exception e) {
			return dir.getAbsolutePath();
		}
	}
}
