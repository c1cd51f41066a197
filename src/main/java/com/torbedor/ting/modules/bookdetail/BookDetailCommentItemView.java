/*
 * Binds one comment row and handles its two clicks. A tap on the row passes the row's data to an
 * optional listener. A tap on the agree count sends an agree request on a background thread. On
 * success the local agree count goes up by one, the item is marked agreed, and the row is rebound,
 * which redraws the count and swaps the icon. A non-zero code only shows the server message. Both
 * handlers read mData, so bindData must run before either click.
 */
package com.torbedor.ting.modules.bookdetail;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldato.util.Action;
import com.seldato.util.ImageLoader;
import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.BitmapUtil;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.net.http.TingHttpUtils;
import com.torbedor.ting.modules.ThreadService;
import com.torbedor.ting.modules.config.PATH;
import com.torbedor.ting.modules.config.URL;
import com.torbedor.tingreader.R;

import org.json.JSONObject;

/**
 * One row of the hot-comment list. It shows nick, text, time, reply count, agree count
 * and a circular avatar.
 */
public class BookDetailCommentItemView extends FrameLayout {

    private View mLayoutRoot;
    
    private TextView mTitle;
    private TextView mContent;
    private TextView mTime;
    private ImageView mAvatar;
    private TextView mReplay;
    private TextView mAgree;

    /**
     * Set by bindData and reused by the agree handler to rebind the row after success.
     */
    private BookDetailCommentItemData mData;
    private Book mBook;

    public BookDetailCommentItemView(Context context) {
        super(context);
        initViews();
        initListeners();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.bookdetail_comment_item_view, this);

        mLayoutRoot = findViewById(R.id.layoutRoot);
        mTitle = (TextView) findViewById(R.id.tvTitle);
        mContent = (TextView) findViewById(R.id.tvContent);
        mTime = (TextView) findViewById(R.id.tvTime);
        mAvatar = (ImageView) findViewById(R.id.imageView);
        mReplay = (TextView) findViewById(R.id.replay);
        mAgree = (TextView) findViewById(R.id.agree);
    }

    private void initListeners() {
        mLayoutRoot.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no listener set, row taps are ignored.
                if (mOnBookDetailCommentItemViewListener != null) {
                    mOnBookDetailCommentItemViewListener.onClick(mData);
                }
            }
        });
        
        mAgree.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The request runs inside runOnAnyThread, and only the view update is posted back
                // to the UI thread.
                ThreadService.runOnAnyThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        String url = URL.getPostAgreeUrl(mData.getBookid(), mData.getCmntId());
                        url = URL.appendURLParam(url);
                        
                        try {
                            byte[] data = TingHttpUtils.getData(url);
							// Decoded with the platform default charset.
							String text = new String(data);
                            JSONObject jsonObj = new JSONObject(text);
                            int code = jsonObj.getInt("code");
                            // On a non-zero code the server's msg is toasted, and the count and
                            // icon stay as they were.
                            if(0 != code) {
                                String msg = jsonObj.getString("msg");
                                AppModule.showToast(msg);
                            }
                            else {
                                //refresh view
                                ThreadService.runOnUiThread(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        // Updates local data only, with no refetch. For example, 7
                                        // agrees becomes 8, and the rebind shows the agreed
                                        // drawable.
                                        int counts = mData.getAgreeCount() + 1;
                                        mData.setAgreeCount(counts);
                                        mData.setAgreed(true);
                                        bindData(mBook, mData);
                                    }
                                });
                            }
                           
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    public void bindData(Book book, BookDetailCommentItemData data) {
        mData = data;
        mBook = book;
        
        mTitle.setText(data.getTitle());
        mContent.setText(data.getText());
        mTime.setText(data.getTime());
        mReplay.setText(""+data.getReplyCount());
        mAgree.setText(""+data.getAgreeCount());
        Resources r = getResources();
        // The drawable is picked by the agreed flag and sized to its minimum bounds, since
        // setCompoundDrawables draws nothing without bounds.
        Drawable drawable = r.getDrawable(data.isAgreed() ? R.drawable.bookdetail_comment_item_view_like_e : R.drawable.bookdetail_comment_item_view_like);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mAgree.setCompoundDrawables(drawable, null, null, null);
        
        String url = data.getAvatar();
        // PATH.getTempFile derives the local cache path from the same avatar URL that is fetched.
        ImageLoader.getInstance().getRemoteImageOrCacheAsync(data.getAvatar(), PATH.getTempFile(url), mCompleted);
    }
    
    /**
     * Loader callback. A null bitmap keeps the current avatar. Otherwise the bitmap is made oval,
     * passed through getOvalBitmapWithCircle, and set on the UI thread.
     */
    private final Action<Bitmap> mCompleted = new Action<Bitmap>() {

        @Override
        public void execute(final Bitmap bitmap) {
            ThreadService.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if(bitmap != null)
                        mAvatar.setImageBitmap(BitmapUtil.getOvalBitmapWithCircle(BitmapUtil.getOvalBitmap(bitmap),0));
                }
            });
        }
    };

    /**
     * Receives row taps; BookDetailCommentView supplies one that opens the reply screen for that
     * comment.
     */
    public interface OnBookDetailCommentItemViewListener {
        public void onClick(BookDetailCommentItemData data);
    }

    private OnBookDetailCommentItemViewListener mOnBookDetailCommentItemViewListener;

    public void setOnBookDetailCommentItemViewListener(OnBookDetailCommentItemViewListener listener) {
        mOnBookDetailCommentItemViewListener = listener;
    }

}
