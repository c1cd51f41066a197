/*
 * Adapts one book's chapters to a ListView of PlayListItemView rows. bindData and
 * setOnItemClickListener only store their values, and getView applies them to every row it binds,
 * so they must be set before the list draws. setAdapter attaches the adapter and keeps the
 * ListView, which notifyProgressChanged later walks to update rows in place without rebinding.
 */
package com.torbedor.ting.modules.playlist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.Chapter;
import com.torbedor.ting.base.data.model.DownloadTask;

import java.util.List;

/**
 * Rows of PlayListItemView over one book's chapters.
 */
public class PlayListAdapter extends BaseAdapter {
	private Book mBook;
	private List<Chapter> mChapters;
	private PlayListItemView.OnPlaylistItemViewListener mListener;
	private ListView mListView;

	public void bindData(Book book, List<Chapter> chapters) {
		mBook = book;
		mChapters = chapters;
	}

	public void setOnItemClickListener(PlayListItemView.OnPlaylistItemViewListener listener) {
		mListener = listener;
	}

	/**
	 * Attaches this adapter and keeps the list, so notifyProgressChanged can find visible rows.
	 */
	public void setAdapter(ListView listView) {
		mListView = listView;
		mListView.setAdapter(this);
	}

	@Override
	public int getCount() {
		// A null chapter list counts as empty, which yields no rows.
		return mChapters == null ? 0 : mChapters.size();
	}

	@Override
	public Object getItem(int position) {
		return mChapters.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row gets the listener and this position's book and chapter again, so it shows
		// the right chapter.
		PlayListItemView itemView = (PlayListItemView) convertView;
		if (itemView == null) {
			itemView = new PlayListItemView(parent.getContext());
		}
		itemView.setOnItemClickListener(mListener);
		itemView.bindData(mBook, mChapters.get(position));
		return itemView;
	}

	/**
	 * Shows the progress on the visible row of the task's chapter; rows off screen pick it up when
	 * they are bound again.
	 */
	public void notifyProgressChanged(DownloadTask task, long downloadedSize, long total) {
		// Returns early without a task, before setAdapter has been called, or with a total of 0 or
		// less.
		if (task == null || mListView == null || total <= 0) {
			return;
		}
		for (int i = 0; i < mListView.getChildCount(); i++) {
			View view = mListView.getChildAt(i);
			if (view instanceof PlayListItemView) {
				PlayListItemView itemView = (PlayListItemView) view;
				// A row matches on book id and isSameChapter; only the children currently laid out
				// are checked.
				if (itemView.getBook() != null && task.getBook().getBookId().equals(itemView.getBook().getBookId())
						&& task.getChapter().isSameChapter(itemView.getChapter())) {
					itemView.setProgress(downloadedSize, total);
				}
			}
		}
	}
}
