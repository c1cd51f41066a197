package com.torbedor.ting.modules.sns;

import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.Chapter;

/**
 * What is shared: type 0 is the app (imageUrl, targetUrl), type 1 a book (book, chapter; the
 * targetUrl and mediaUrl come from the share info fetched by SocialFactory).
 */
public class SocialData
{
	public int type;
	public Book book;
	public Chapter chapter;
	public String imageUrl;
	public String targetUrl;
	public String mediaUrl;

	public void setType(int type)
	{
		this.type = type;
	}

	public void setBook(Book book)
	{
		this.book = book;
	}

	public void setChapter(Chapter chapter)
	{
		this.chapter = chapter;
	}

	public void setImageUrl(String imageUrl)
	{
		this.imageUrl = imageUrl;
	}

	public void setTargetUrl(String targetUrl)
	{
		this.targetUrl = targetUrl;
	}

	public void setMediaUrl(String mediaUrl)
	{
		this.mediaUrl = mediaUrl;
	}
}
