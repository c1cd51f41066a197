/*
 * Accepts files whose lower-cased absolute path passes EnumFileType.isSupportType, plus non-hidden
 * folders when includeFolder is set; the no-argument constructor sets it to true.
 */
package com.torbedor.ting.modules.media.local;

import com.torbedor.ting.base.EnumFileType;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

public class LocalFilenameFilter implements FileFilter {
	private boolean includeFolder;

	public LocalFilenameFilter() {
		this(true);
	}

	/**
	 * @param includeFolder 是否显示文件夹
	 */
	public LocalFilenameFilter(boolean includeFolder) {
		super();
		this.includeFolder = includeFolder;
	}

	@Override
	public boolean accept(File file) {
		if (file.isDirectory()) {
			// Hidden folders are always rejected, whatever includeFolder says.
			return file.isHidden() ? false : includeFolder;
		} else {
			String absolutePath = file.getAbsolutePath();
			return EnumFileType.isSupportType(absolutePath.toLowerCase(Locale.US));
		}
	}
}
