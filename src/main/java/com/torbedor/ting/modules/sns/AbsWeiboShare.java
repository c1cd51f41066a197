/*
 * Shares a microblog post: share trims the text, renders a share image to a fixed external-storage
 * file, then builds the post text and hands it to a subclass. draw runs first so that the file
 * exists when shareApp or shareBook read it through getImagePath or getBitmap. Type 0 takes the
 * app message; any other type takes the book message and needs weiboData.book.
 */
package com.torbedor.ting.modules.sns;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.data.model.Book;

public abstract class AbsWeiboShare
{

	/**
	 * 生成分享图片，保存到 getImagePath() 指定的路径
	 */
	private void draw(String text, SocialData weiboData)
	{
		ShareBitmapUi m = new ShareBitmapUi(AppModule.getCurrentActivity());
		m.setText(text);
		m.setPath(getImagePath());
		m.setType(weiboData.type);
		if (weiboData.type == 1)
			m.setBook(weiboData.book);
		m.draw(640);
	}

	public void share(String text, SocialData weiboData)
	{
		// A 1200-character text becomes its first 1000 characters plus "...", 1003 in all.
		if (text.length() > 1000)
		{
			text = text.substring(0, 1000) + "...";
		}
		draw(text, weiboData);

		if (weiboData.type == 0)
		{
			shareApp(fullAppText(weiboData, text));
		} else
		{
			shareBook(fullBookText(weiboData, text), weiboData.book);
		}

		Activity act = AppModule.getCurrentActivity();
		if (act instanceof WeiboUI)
		{
			act.finish();
		}
	}

	protected Bitmap getBitmap()
	{
		return BitmapFactory.decodeFile(getImagePath());
	}

	protected String getImagePath()
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/abc.png";
	}

	protected abstract void shareApp(String text);

	protected abstract void shareBook(String text, Book book);

	protected abstract String getLink();

	private String fullAppText(SocialData weiboData, String text)
	{
		// Only an excerpt goes into the post: a 75-character text becomes its first 60 characters
		// plus "...".
		String text_sub60 = text.length() > 60 ? (text.substring(0, 60) + "...") : text;

		text = "我正在使用掌阅听书，它不仅可以听小说，还可以听相声，还有智能推荐功能，更多功能等你来发现。赶快下载吧。%s%s%s";

		text = String.format(text, getLink(),text_sub60, " http://www.share-app.example/products/app");
		return text;
	}

	private String fullBookText(SocialData weiboData, String text)
	{

		String text_sub60 = text.length() > 60 ? (text.substring(0, 60) + "...") : text;

		String bookFormat = "#掌阅推荐#《%s》一起开启听书之旅。手机听书用掌阅，海量正版图书，" +
				"尽享奢华品质。%s%s%s";

		text = String.format(bookFormat, weiboData.book.getTitle(), getLink(), text_sub60, " http://www.share-app.example/products/app");

		return text;
	}
}
