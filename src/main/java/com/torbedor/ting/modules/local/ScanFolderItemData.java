/*
 * Wraps a scanned folder for the folder list, reporting shelf membership by absolute path and
 * always using the folder icon.
 */
package com.torbedor.ting.modules.local;

import com.torbedor.tingreader.R;

import java.io.File;

public class ScanFolderItemData extends IFile {
	public ScanFolderItemData(File file) {
		super(file);
	}
	
	public boolean isAddedToShelf() {
		return BookShelfHolder.getInstance().isExist(getFile().getAbsolutePath());
	}
	
	@Override
	public int getIconResId(){
		return R.drawable.autoscan_folder;
	}
}
