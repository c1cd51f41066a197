/*
 * Orders download items by their book's download sort weight, with the larger weight first.
 */
package com.torbedor.ting.base.sorts;

import com.torbedor.ting.modules.download.DownloadManagerItemData;

import java.util.Comparator;

public class DownloadBookComparator implements Comparator<DownloadManagerItemData>{

	@Override
	public int compare(DownloadManagerItemData lhs, DownloadManagerItemData rhs) {
		// The difference is cast to int, so only its sign after the cast decides the order.
		return (int) (rhs.getBook().getDownloadSortWeight() - lhs.getBook().getDownloadSortWeight());
	}
}
