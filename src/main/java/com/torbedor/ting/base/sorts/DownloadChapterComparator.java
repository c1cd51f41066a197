/*
 * Orders download items by their chapter's download sort weight, with the smaller weight first.
 */
package com.torbedor.ting.base.sorts;

import com.torbedor.ting.modules.download.DownloadListItemData;

import java.util.Comparator;

public class DownloadChapterComparator implements Comparator<DownloadListItemData>{
	
	@Override
	public int compare(DownloadListItemData lhs, DownloadListItemData rhs) {
		// The difference is cast to int, so only its sign after the cast decides the order.
		return (int) (lhs.getChapter().getDownloadSortWeight() - rhs.getChapter().getDownloadSortWeight());
	}
}
