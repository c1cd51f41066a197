/*
 * A list row that inflates its layout into itself and shows a book's title. When its root layout
 * is tapped, it passes the last bound book to the registered listener.
 */
package com.torbedor.ting.modules.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torbedor.ting.base.data.model.Book;
import com.torbedor.tingreader.R;

public class SearchListItemView extends FrameLayout
{
    private View mRootLayout;
    private TextView mText;
    private Book mBook;
    private SearchListItemViewListener mSearchListItemViewListener;

    public SearchListItemView(Context context)
    {
        super(context);
        initViews();
    }

    private void initViews()
    {
        LayoutInflater.from(getContext()).inflate(R.layout.search_result_item_view, this);
        mText = (TextView) findViewById(R.id.textView);
        mRootLayout = findViewById(R.id.layoutRoot);
        // Taps before a listener is set are ignored. The book sent is whatever bindData stored
        // most recently, or null if bindData was never called.
        mRootLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mSearchListItemViewListener != null)
                {
                    mSearchListItemViewListener.onClick(mBook);
                }
            }
        });
    }

    public void bindData(Book book)
    {
        // Keeps the book so that a later tap on this row reports it.
        mBook = book;
        mText.setText(book.getTitle());
    }

    interface SearchListItemViewListener
    {
        void onClick(Book book);
    }

    public void setOnListener(SearchListItemViewListener listener)
    {
        mSearchListItemViewListener = listener;
    }
}
