/*
 * Orders files by name without extension, using ChineseSort.compare.
 */
package com.torbedor.ting.modules.media.local;

import com.torbedor.ting.base.sorts.ChineseSort;

import java.io.File;
import java.util.Comparator;

public class FileNameComparator implements Comparator<File>{

	@Override
	public int compare(File textF1, File textF2) {
		String text1 = textF1.getName();
		if (text1.contains(".")) {
			// Cuts at the first dot, so "a.b.mp3" compares as "a".
			text1 = text1.substring(0, text1.indexOf("."));
		}
		String text2 = textF2.getName();
		if (text2.contains(".")) {
			text2 = text2.substring(0, text2.indexOf("."));
		}
		return ChineseSort.compare(text1, text2);
	}
}
