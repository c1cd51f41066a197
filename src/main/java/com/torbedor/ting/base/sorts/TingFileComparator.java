/*
 * Orders IFile entries by name through ChineseSort after cutting each name at its first dot, so
 * numbered names sort by their number, e.g. "9.abk" before "10.abk".
 */
package com.torbedor.ting.base.sorts;

import com.torbedor.ting.modules.local.IFile;

import java.util.Comparator;

public class TingFileComparator implements Comparator<IFile> {
	@Override
	public int compare(IFile f0, IFile f1) {
		String str0 = f0.getName();
		if(str0.contains(".")){
			// Cuts at the first dot, so "1.2.mp3" becomes "1" and compares equal to "1.mp3".
			str0 = str0.substring(0,str0.indexOf("."));
		}
		String str1 = f1.getName();
		if(str1.contains(".")){
			str1 = str1.substring(0,str1.indexOf("."));
		}

		return ChineseSort.compare(str0, str1);
	}
}
