/*
 * Abstract wrapper around a File for the scan list, exposing its name, absolute path and an icon
 * chosen by file type.
 */
package com.torbedor.ting.modules.local;

import com.torbedor.tingreader.R;

import java.io.File;

public abstract class IFile {
	private File mFile;

	public IFile(File file) {
		mFile = file;
	}

	public String getName() {
		return mFile.getName();
	}

	public String getPath() {
		return mFile.getAbsolutePath();
	}

	public File getFile() {
		return mFile;
	}

	/**
	 * Directories get the folder icon, names ending in ".abk" in any letter case get the abk icon,
	 * and everything else, including paths that do not exist, gets the media icon.
	 */
	public int getIconResId() {
		int resId = 0;
		if (mFile.isDirectory()) {
			resId = R.drawable.autoscan_folder;
		} else if (getName().toLowerCase().endsWith(".abk")) {
			resId = R.drawable.autoscan_abk;
		} else {
			resId = R.drawable.autoscan_media;
		}
		return resId;
	}
}
