/*
 * Shows one book's details, using the id passed in the "book_id" intent extra. The book is fetched
 * on a worker thread. On the UI thread the code then reveals the play control bar, sets the title,
 * may show a quality marker, and loads the book's detail page into the web view. bindData is the
 * single entry point and runs at creation, on the web view's pull-to-refresh, and on every account
 * change, so each of these repeats the whole fetch.
 */
package com.torbedor.ting.modules.online;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.torbedor.componments.account.AccountRepo;
import com.torbedor.componments.account.EnumAccountChanged;
import com.torbedor.ting.base.Action;
import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.activity.TingActivityBase;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.Quality;
import com.torbedor.ting.base.webview.TingWebView;
import com.torbedor.ting.modules.ChapterDataService;
import com.torbedor.ting.modules.ThreadService;
import com.torbedor.ting.modules.config.URL;
import com.torbedor.ting.modules.fetchers.MediaDataFetcher;
import com.torbedor.ting.modules.fetchers.Result;
import com.torbedor.ting.modules.play.PlaySimpleControlbar;
import com.torbedor.tingreader.R;

public class OnlineBookDetailActivity extends TingActivityBase {

    private TingWebView mWebView;
    private View mQuality;
    private TextView mTitle;
    private View mBack;
    private PlaySimpleControlbar mControlbar;
    private Book mBook;

    /**
     * The account callback does not run bindData directly; it first moves to the UI thread with
     * runOnUiThread.
     */
    private final Action<EnumAccountChanged> mAccountChanged = new Action<EnumAccountChanged>() {
        @Override
        public void execute(EnumAccountChanged args) {
            runOnUiThread(new Runnable() {
                public void run() {
                    bindData();
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
        initListeners();
        bindData();

        // Registered after the first bindData and removed in onDestroy, so the repository stops
        // calling into this activity once it is destroyed.
        AccountRepo.addAccountChangedHandler(mAccountChanged);
    }

    @Override
    protected void onDestroy() {
        AccountRepo.removeAccountChangedHandler(mAccountChanged);
        super.onDestroy();
    }

    private void initViews() {
        setContentView(R.layout.online_bookdetail_view);
        mWebView = (TingWebView) findViewById(R.id.tingWebView);
        mControlbar = (PlaySimpleControlbar) findViewById(R.id.simpleControlbar);
        // The bar stays hidden until a fetch succeeds and its UI runnable makes it visible.
        mControlbar.setVisibility(View.GONE);
        mTitle = (TextView) findViewById(R.id.mtvTitle);
        mQuality = findViewById(R.id.ivBottomQuality);

        mBack = findViewById(R.id.backButton);
    }

    private void initListeners() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mWebView.setOnRefreshListener(new Runnable() {
            @Override
            public void run() {
                bindData();
            }
        });
    }

    /**
     * The id is read from the intent again on every call. A missing or empty id shows a toast and
     * leaves the views unchanged.
     */
    private void bindData() {
        final String bookId = getIntent().getStringExtra("book_id");
        if (TextUtils.isEmpty(bookId)) {
            AppModule.showToast("书id为空");
            return;
        }
        bindOnlineBookDataAsync(bookId);
    }

    private void bindOnlineBookDataAsync(final String bookId) {
        ThreadService.runOnAnyThread(new Runnable() {
            @Override
            public void run() {
                // Runs on a worker thread from ThreadService. A nonzero code counts as failure:
                // its msg is toasted and the web view is put into its network-error state.
                Result<Book> resultBook = MediaDataFetcher.getInstance().fetchBookDetail(bookId);
                if (resultBook.code != 0) {
                    AppModule.showToast(resultBook.msg);
                    mWebView.onNetworkError();
                } else {
                    // mBook is written on the worker thread and read later inside the posted UI
                    // runnable.
                    mBook = resultBook.body;
                    // 2: catalog is still being fetched
                    if (ChapterDataService.getInstance().checkAndUpdate(mBook, true) == 2) {
                        return;
                    }

                    ThreadService.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mControlbar.setVisibility(View.VISIBLE);
                            mControlbar.bindData(mBook);
                            mTitle.setText(mBook.getTitle());
                            // Only Quality.H shows the marker. Nothing here hides it again, so a
                            // later rebind with a lower quality leaves it visible.
                            if (mBook.getMaxQuality() == Quality.H) {
                                mQuality.setVisibility(View.VISIBLE);
                            }
                            // The detail URL is built from the same bookId and passed through
                            // appendURLParam before loading.
                            String url = URL.getMediaDetailUrl(bookId);
                            mWebView.clearHistory();
                            url = URL.appendURLParam(url);
                            mWebView.loadUrl(url);
                        }
                    });
                }
            }
        });
    }
}
