/*
 * Pairs a Book with a Chapter as one download job. It also holds an optional listener for the
 * job's callbacks and a counter that setReference raises. Two tasks are equal when their books and
 * chapters are equal, and the hash is taken from the book's bookId and the chapter's index and
 * quality.
 */
package com.torbedor.ting.base.data.model;

public class DownloadTask
{
	private Book book;
	private Chapter chapter;
	private int reference;
	private OnDownloadListener mOnDownloadListener;
	
	public DownloadTask(Book book, Chapter chapter)
	{
		this.book = book;
		this.chapter = chapter;
	}
	
	public Book getBook()
	{
		return book;
	}
	
	public void setBook(Book book)
	{
		this.book = book;
	}
	
	public Chapter getChapter()
	{
		return chapter;
	}
	
	public void setChapter(Chapter chapter)
	{
		this.chapter = chapter;
	}
	
	public int getReference()
	{
		return reference;
	}
	
	public void setReference()
	{
		// Adds one to the counter. At Integer.MAX_VALUE it is reset to 0 first, so it becomes 1
		// rather than wrapping to a negative number.
		if (reference == Integer.MAX_VALUE)
		{
			reference = 0;
		}
		reference++;
	}
	
	@Override
	public boolean equals(Object o)
	{
		boolean isEquals = false;
		if (o instanceof DownloadTask)
		{
			DownloadTask otherDownloadTask = (DownloadTask) o;
			// Relies on Book.equals, which compares bookIds ignoring case, and on Chapter.equals.
			if (this.book.equals(otherDownloadTask.getBook())
					&& chapter.equals(otherDownloadTask.getChapter()))
			{
				isEquals = true;
			}
		}
		return isEquals;
	}
	
	@Override
	public int hashCode()
	{
		// For bookId "b1", chapter index 3 and quality 1, the key is "b1,3,1".
		String key = book.getBookId()+ "," + chapter.getChapterIndex() + "," + chapter.getQuality();
		return key.hashCode();
	}
	
	/**
	 * Progress callbacks for one task.
	 */
	public interface OnDownloadListener
	{
		public void onPreparing(DownloadTask task);

		public void onPrepared(DownloadTask task, long fileTotalSize);
		
		public void onStart(DownloadTask task);
		
		public void onProgressChanged(DownloadTask task, long downloadedSize, long totalLength);
		
		public void onCompleted(DownloadTask task);
		
		public void onInterrupted(DownloadTask task, Exception e);
		
		public void onStop(DownloadTask task);
	}
	
	public void setOnDownloadListener(OnDownloadListener onDownloadListener)
	{
		mOnDownloadListener = onDownloadListener;
	}
	
	public OnDownloadListener getOnDownloadListener()
	{
		return mOnDownloadListener;
	}
}
