package com.torbedor.ting.modules.bookdetail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torbedor.ting.base.data.model.Book;

import java.util.List;

/**
 * Lists a book's hot comments, one BookDetailCommentItemView per comment.
 */
public class BookDetailCommentAdapter extends BaseAdapter {
    private Book mBook;
    private List<BookDetailCommentItemData> mDatas;
    private BookDetailCommentItemView.OnBookDetailCommentItemViewListener mListener;

    public BookDetailCommentAdapter(Book book, List<BookDetailCommentItemData> datas,
            BookDetailCommentItemView.OnBookDetailCommentItemViewListener listener) {
        mBook = book;
        mDatas = datas;
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookDetailCommentItemView view = (BookDetailCommentItemView) convertView;
        if (view == null) {
            view = new BookDetailCommentItemView(parent.getContext());
        }
        view.bindData(mBook, mDatas.get(position));
        view.setOnBookDetailCommentItemViewListener(mListener);
        return view;
    }
}
