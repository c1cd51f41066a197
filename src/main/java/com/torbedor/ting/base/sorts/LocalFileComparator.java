/*
 * Orders files by name through ChineseSort after cutting each name at its first dot, so numbered
 * files sort by their number, e.g. "9.mp3" before "10.mp3".
 */
package com.torbedor.ting.base.sorts;

import java.io.File;
import java.util.Comparator;

public class LocalFileComparator implements Comparator<File> {
	@Override
	public int compare(File f0, File f1) {
		String str0 = f0.getName();
		if(str0.contains(".")){
			// Cuts at the first dot, so "a.b.mp3" compares as "a" and a leading-dot name compares
			// as empty.
			str0 = str0.substring(0,str0.indexOf("."));
		}
		String str1 = f1.getName();
		if(str1.contains(".")){
			str1 = str1.substring(0,str1.indexOf("."));
		}

		return ChineseSort.compare(str0, str1);
	}
}
