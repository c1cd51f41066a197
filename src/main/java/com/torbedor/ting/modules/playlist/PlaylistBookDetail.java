/*
 * Hosts a web view that shows a book's detail page, using the URL UrlHelper builds for the id
 * given to loadBook. On construction it registers a comment refresher with CommentManager, both as
 * an observer and as the current observer, and adds an account-change listener. release undoes all
 * three.
 */
package com.torbedor.ting.modules.playlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.torbedor.componments.account.AccountChangeNotifier;
import com.torbedor.componments.account.EnumAccountChanged;
import com.torbedor.ting.base.EventListener;
import com.torbedor.ting.base.UrlHelper;
import com.torbedor.ting.base.webview.TingWebView;
import com.torbedor.ting.modules.comment.CommentManager;
import com.torbedor.tingreader.R;

public class PlaylistBookDetail extends RelativeLayout {

    TingWebView webView;

    String bookId;


    private Runnable commentRefresher = new CommentRefresher(this);


    public PlaylistBookDetail(Context context) {
        super(context);
        initViews();

        CommentManager.getInstance().addObserver(commentRefresher);
        CommentManager.getInstance().setCurrentObserver(commentRefresher);

        AccountChangeNotifier.addListener(accountListener);
    }

    private void initViews() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.playlist_book_detail_view, this);
        webView = (TingWebView) contentView.findViewById(R.id.bookDetailWebView);
    }

    public void loadBook(String bookId) {
        this.bookId = bookId;
        String url = UrlHelper.getBookDetailUrl(this.bookId);
        webView.loadPage(url);
    }

    public TingWebView getWebView() {
        return webView;
    }


    /**
     * Although declared after the constructor, this is set with the other field initializers
     * before the constructor body runs, so addListener gets a non-null listener.
     */
    private final EventListener<EnumAccountChanged> accountListener = new AccountChangeListener(this);


    /**
     * Clears the current observer to null, even if another observer has since become current.
     */
    public void release() {
        CommentManager.getInstance().removeObserver(commentRefresher);
        CommentManager.getInstance().setCurrentObserver(null);
        AccountChangeNotifier.removeListener(accountListener);
    }
}
