/*
 * Orders chapters by title through ChineseSort after cutting each title at its first dot, so
 * "2.abc" and "2" compare equal and "10" sorts after "9".
 */
package com.torbedor.ting.base.sorts;

import com.torbedor.ting.base.data.model.Chapter;

import java.util.Comparator;

public class LocalChapterTitleComparator implements Comparator<Chapter>{
	
	@Override
	public int compare(Chapter chapter0, Chapter chapter1) {
		

		String str0 = chapter0.getChapterTitle();
		if(str0.contains(".")){
			// Everything from the first dot on is dropped, e.g. "1.2.mp3" becomes "1".
			str0 = str0.substring(0,str0.indexOf("."));
		}
		String str1 = chapter1.getChapterTitle();
		if(str1.contains(".")){
			str1 = str1.substring(0,str1.indexOf("."));
		}

		return ChineseSort.compare(str0, str1);
	}
}
