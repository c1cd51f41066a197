/*
 * List of a book's hot comments, with a related-books footer. bindData stores the book and starts
 * a background fetch of "hot" ordered comments. fetchComment reads the URL through TingHttpUtils,
 * and jsonToObject turns the JSON into items; any failure becomes code -1 with a message. On
 * success bindView builds the adapter, then on the UI thread attaches it and hands the total to
 * the footer. Tapping an item opens the comment screen, set up to reply to that comment.
 */
package com.torbedor.ting.modules.bookdetail;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ListView;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.net.http.TingHttpUtils;
import com.torbedor.ting.modules.ThreadService;
import com.torbedor.ting.modules.comment.CommentListActivity;
import com.torbedor.ting.modules.config.URL;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookDetailCommentView extends ListView {
    private Book mBook;
    private BookDetailCommentAdapter mAdapter;

    private BookDetailCommentFooter mFooter;

    public BookDetailCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setHeaderDividersEnabled(false);

        mFooter = new BookDetailCommentFooter(getContext());
        // The footer is added once, before any adapter is set, which ListView required before
        // Android 4.4.
        addFooterView(mFooter);

        // A transparent selector stops row presses from showing a highlight.
        setSelector(new ColorDrawable(0));
    }

    public void bindData(Book book) {
        mBook = book;
        bindDataAsync();
    }

    private void bindDataAsync() {
        ThreadService.runOnAnyThread(new Runnable() {

            @Override
            public void run() {
                final BookDetailCommentResult result = fetchComment("hot");
                // A failed fetch shows the message and leaves both the list and the footer
                // unbound.
                if (result.code != 0) {
                    AppModule.showToast(result.msg);
                    return;
                }
                bindView(result);
            }
        });
    }

    private void bindView(final BookDetailCommentResult result) {
        // The adapter is built on the background thread and attached only on the UI thread.
        mAdapter = new BookDetailCommentAdapter(mBook, result.body, mOnBookDetailCommentItemViewListener);
        ThreadService.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                setAdapter(mAdapter);
                mFooter.bindData(mBook, result.total);
            }
        });
    }

    public BookDetailCommentResult fetchComment(String order) {
        String url = URL.getCommentJsonUrl(mBook.getBookId(), order);
        url = URL.appendURLParam(url);

        BookDetailCommentResult result = new BookDetailCommentResult();
        try {
            // Any exception here, a null data array included, gives code -1 with the network
            // message.
            byte[] data = TingHttpUtils.getDataWithCacheOnlyNotNet(url);

            String text = new String(data, "utf-8");
            return jsonToObject(text);

        } catch (Exception e) {
            e.printStackTrace();
            result.code = -1;
            result.msg = "获取书籍信息失败，请检查网络";
        }

        return result;
    }
    
    private BookDetailCommentResult jsonToObject(String text) {
        BookDetailCommentResult result = new BookDetailCommentResult();
        // Empty text gives code -1 instead of a JSON parse error.
        if(TextUtils.isEmpty(text)) {
            result.code = -1;
            result.msg = "评论数据为空";
        }
        else {

            try {
                JSONObject jsonObj = new JSONObject(text);
                result.code = jsonObj.getInt("code");
                if(0 != result.code) {
                    result.msg = jsonObj.getString("msg");
                }
                else {
                    // body
                    result.body = new ArrayList<BookDetailCommentItemData>();
                    
                    JSONObject jsonObjBody = jsonObj.getJSONObject("body");
                    

                    // list
                    JSONArray array = jsonObjBody.getJSONArray("list");
                    
                    //page
                    JSONObject jsonObjPage = jsonObjBody.getJSONObject("page");
                    // total comes from page.totalRecord, not from the array length. For example, 3
                    // hot items with a totalRecord of 40 make the footer show 40.
                    result.total = jsonObjPage.getInt("totalRecord");
                    // A missing or mistyped field in any item throws, and the catch replaces the
                    // whole result with an error.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject o = array.getJSONObject(i);
                        
                        BookDetailCommentItemData item = new BookDetailCommentItemData();
                        // Each item carries the book id, so its agree click can build the request
                        // URL.
                        item.setBookid(mBook.getBookId());
                        item.setTitle(o.getString("user_nick"));
                        item.setText(o.getString("content"));
                        item.setTime(o.getString("time"));
                        item.setCmntId(o.getString("id"));
                        item.setAgreeCount(o.getInt("agree"));
                        item.setReplyCount(o.getInt("reply"));
                        item.setAvatar(o.getString("avatar"));
                        result.body.add(item);
                    }
                }
            } catch (JSONException e) {
                result.code = -1;
                result.msg = "评论信息JSON结构不正确";
            }
        }
        return result;
    }

    private BookDetailCommentItemView.OnBookDetailCommentItemViewListener mOnBookDetailCommentItemViewListener = new BookDetailCommentItemView.OnBookDetailCommentItemViewListener() {

        @Override
        public void onClick(BookDetailCommentItemData data) {
            Intent intent = new Intent(getContext(), CommentListActivity.class);
            intent.putExtra("bookid", mBook.getBookId());
            intent.putExtra("cmntid", data.getCmntId());
            intent.putExtra("hint", "@" + data.getTitle() + " ");
            intent.putExtra("showsend", true);
            AppModule.navigateToActivity(intent);
        }
    };
}
