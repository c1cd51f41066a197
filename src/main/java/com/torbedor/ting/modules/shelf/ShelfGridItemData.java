/*
 * Wraps a Book for one shelf grid cell and decides whether to show its new-chapter badge, caching
 * the stored chapter count until notifyDataSetInvalidated clears it.
 */
package com.torbedor.ting.modules.shelf;

import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.ListItemData;
import com.torbedor.ting.modules.ChapterDataService;

public class ShelfGridItemData extends ListItemData<Book> {

	/**
	 * 本地书此值无效
	 * 在线书为-1时从章节数据库中查询
	 */
	private int size = -1;

	public ShelfGridItemData(Book t) {
		super(t);
	}

	public boolean isShowNew() {
		boolean isShow = false;
		if(getData().isPresetBook()){//预置书不显示new标志
			isShow = false;
		}else if(getData().getFrom() == Book.BookFrom.LOCATION){//本地书不显示new标志
			isShow = false;
		}else{
			if (size == -1) {
				size = ChapterDataService.getInstance().queryChaptersCount(getData());
			}
			// The badge shows when fewer chapters are stored than the book's maximum, e.g. 40
			// stored of 42 gives true.
			isShow = size < getData().getMaxChapterCount();
		}
		return isShow;
	}

	public void notifyDataSetInvalidated() {
		size = -1;//重置为-1，isShowNew中会重新查询数据库
	}

}
