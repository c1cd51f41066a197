/*
 * Adds book-related calls to the general bridge: opening book detail, comment lists and search,
 * adding to the shelf, and controlling the hosting pager and web view. Intents are built with
 * either the current activity or the web view's context and launched through
 * AppModule.navigateToActivity. The scroll methods act only when the web view's direct parent is a
 * TingViewPager; otherwise they do nothing.
 */
package com.torbedor.ting.base.webview;

import android.content.Intent;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.controls.TingViewPager;
import com.torbedor.ting.modules.BookDataService;
import com.torbedor.ting.modules.bookdetail.BookDetailActivity;
import com.torbedor.ting.modules.comment.CommentListActivity;
import com.torbedor.ting.modules.comment.CommentService;
import com.torbedor.ting.modules.search.SearchActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class JsInteractive extends JavaScript {

    public JsInteractive(TingWebView webview) {
        super(webview);
    }

    @JavascriptInterface
    public void openBookDetail(String bookId) {
        // Passes "1" as from, but the two-argument form never reads from, so both overloads behave
        // the same.
        openBookDetail(bookId, "1");
    }

    @JavascriptInterface
    public void addBookShelf(String bookId) {
        // Always prompts, the same as the addBookShelf command's default.
        BookDataService.getInstance().insertAsync(bookId, true);
    }

    @JavascriptInterface
    public void openBookDetail(String bookId, String from) {
        Intent intent = new Intent(AppModule.getCurrentActivity(), BookDetailActivity.class);
        intent.putExtra("book_id", bookId);
        AppModule.navigateToActivity(intent);
    }

    @JavascriptInterface
    public void openComment(String bookId, String show) {
        Intent intent = new Intent(mTingWebView.getContext(), CommentListActivity.class);
        intent.putExtra("bookid", bookId);
        // Boolean.parseBoolean returns true only for "true" in any case; null or any other value
        // gives false.
        intent.putExtra("showsend", Boolean.parseBoolean(show));
        AppModule.navigateToActivity(intent);
    }

    @JavascriptInterface
    public void commentDetail(String cmntId, String content, String bookId) {
        Intent intent = new Intent(mTingWebView.getContext(), CommentListActivity.class);
        intent.putExtra("bookid", bookId);
        // The comment text becomes the hint, and the send box is hidden.
        intent.putExtra("cmntid", cmntId);
        intent.putExtra("hint", content);
        intent.putExtra("showsend", false);
        AppModule.navigateToActivity(intent);
    }

    @JavascriptInterface
    public void openSearch(String keyword) {
        try {
            // URLDecoder also turns '+' into a space. If decoding fails, the raw keyword is used
            // unchanged.
            keyword = URLDecoder.decode(keyword, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(mTingWebView.getContext(), SearchActivity.class);
        intent.putExtra("keyword", keyword);
        AppModule.navigateToActivity(intent);
    }

    @JavascriptInterface
    public void refreshBookDetail(String bookids) {
        // The bookids argument is not used; only a general refresh notification is sent.
        CommentService.getInstance().notifyRefreshBookInfo();
    }

    @JavascriptInterface
    public void setDisableHorizontalScroll(String yes) {
        ViewParent parent = mTingWebView.getParent();
        if (parent instanceof TingViewPager) {
            TingViewPager tingViewPager = (TingViewPager) parent;
            // The flag is inverted: "y" in any case turns pager scrolling off, and any other
            // value, including null, turns it on. On re-enabling, setCurrentItem with the current
            // index and no smooth scroll snaps the pager back onto its page.
            boolean bool = "y".equalsIgnoreCase(yes);
            tingViewPager.setScanScroll(!bool);
            if (!bool) {
                int cur = tingViewPager.getCurrentItem();
                tingViewPager.setCurrentItem(cur, false);
            }
        }
    }

    @JavascriptInterface
    public void setEnableHorizontalScroll(boolean bool) {
        ViewParent parent = mTingWebView.getParent();
        if (parent instanceof TingViewPager) {
            TingViewPager tingViewPager = (TingViewPager) parent;
            // Same as setDisableHorizontalScroll but with a direct boolean: true turns scrolling
            // on and snaps to the current page.
            tingViewPager.setScanScroll(bool);
            if (bool) {
                int cur = tingViewPager.getCurrentItem();
                tingViewPager.setCurrentItem(cur, false);
            }
        }
    }

    @JavascriptInterface
    public void setEnableRefresh(boolean bool) {
        mTingWebView.setPullToRefreshEnabled(bool);
    }

    @JavascriptInterface
    public void setSessionStorage(String name, String value) {
        // Hands the pair to TingWebSetting.setValue unchanged; neither name nor value is checked
        // here.
        TingWebSetting.setValue(name, value);
    }
}
