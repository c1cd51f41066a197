/*
 * Wraps a scanned file with a checked flag that the file list uses for multi-selection.
 */
package com.torbedor.ting.modules.local;

import java.io.File;

public class ScanFileItemData extends IFile {
	private boolean mIsChecked;

	public ScanFileItemData(File file) {
		super(file);
	}

	public void setChecked(boolean b) {
		mIsChecked = b;
	}

	public boolean isChecked() {
		return mIsChecked;
	}
}
