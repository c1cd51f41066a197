/*
 * Builds a SocialData for either a book and chapter (type 1) or the app (type 0, with a fixed
 * image and target URL), and passes it to SocialFactory's openShare together with the current
 * activity.
 */
package com.torbedor.ting.modules.sns;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.Chapter;

public class ShareModule
{
	public static void shareShelfItemData(Book book, Chapter chapter)
	{
		SocialData data = new SocialData();
		data.setType(1);
		data.setBook(book);
		data.setChapter(chapter);
		SocialFactory.getInstance().openShare(AppModule.getCurrentActivity(), data);
	}

	public static void shareApp()
	{
		SocialData data = new SocialData();
		data.setType(0);
		data.setImageUrl("http://media.share-app.example/i/icon120x120.png");
		data.setTargetUrl("http://www.share-app.example/products/app");
		SocialFactory.getInstance().openShare(AppModule.getCurrentActivity(), data);
	}
}
