/*
 * Shows a book's detail screen. A BookDetailView fills the whole activity and is loaded from the
 * "book_id" extra, and the view's play control bar follows the activity's start and stop.
 */
package com.torbedor.ting.modules.bookdetail;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.activity.TingActivityBase;

public class BookDetailActivity extends TingActivityBase {

    private BookDetailView mBookDetailView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBookDetailView = new BookDetailView(BookDetailActivity.this);
        setContentView(mBookDetailView);

        final Intent intent = getIntent();
        String bookid = intent.getStringExtra("book_id");
        // A missing or empty id shows a toast, and the view is left unbound.
        if (TextUtils.isEmpty(bookid)) {
            AppModule.showToast("书id为空");
        } else {
            mBookDetailView.bindDataAsync(bookid);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mBookDetailView.getPlayControlBar().onActive();
    }

    @Override
    protected void onStop() {
        mBookDetailView.getPlayControlBar().onDeactive();
        super.onStop();
    }
}
