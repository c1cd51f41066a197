package com.seldato.util.io;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * Roots of the primary (first) and the removable (second) external storage.
 */
public class StorageUtils {

	public static String getFirstExterPath() {
		File dir = Environment.getExternalStorageDirectory();
		return dir == null ? null : dir.getAbsolutePath();
	}

	public static boolean isFirstSdcardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The first entry of SECONDARY_STORAGE, or null when the device names none.
	 */
	public static String getSecondExterPath() {
		String secondary = System.getenv("SECONDARY_STORAGE");
		if (TextUtils.isEmpty(secondary)) {
			return null;
		}
		String path = secondary.split(":")[0];
		return TextUtils.isEmpty(path) ? null : path;
	}

	public static boolean isSecondSDcardMounted() {
		String path = getSecondExterPath();
		if (path == null) {
			return false;
		}
		File dir = new File(path);
		return dir.isDirectory() && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir));
	}
}
