/*
 * Provides one row of the slide menu: an icon, a label and a red dot that is inflated the first
 * time it is shown. The child views are looked up in onFinishInflate, so the setters work only on
 * rows inflated from XML that contain those children. A URL image is fetched on a background
 * thread, decoded, then posted back to the UI thread to be shown.
 */
package com.torbedor.ting.modules.slidemenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.ting.base.net.http.TingHttpUtils;
import com.torbedor.ting.modules.ThreadService;
import com.torbedor.tingreader.R;

public class SlideMenuItemView extends RelativeLayout {
    private ImageView mImageView;
    private TextView mTextView;

    private ViewStub mRedCircleViewStub;
    /**
     * Stays null until the first showRedCircle inflates the stub, so hideRedCircle and
     * isRedCircleShow treat null as a dot that was never shown.
     */
    private ImageView mRedCircleImageView;

    public SlideMenuItemView(Context context) {
        super(context);
    }

    public SlideMenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * onFinishInflate runs only for XML inflation, so a row built with the Context-only
     * constructor keeps all view fields null.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        mImageView = (ImageView) findViewById(R.id.iv_slidemenu_item_ic);
        mTextView = (TextView) findViewById(R.id.tv_slidemenu_item_text);
        mRedCircleViewStub = (ViewStub) findViewById(R.id.red_circle_viewstub);
    }

    public void setText(String text) {
        mTextView.setText(text);
    }

    public void setImage(Bitmap bitmap) {
        mImageView.setImageBitmap(bitmap);
    }


    public void setImageResource(int resId) {
        mImageView.setImageResource(resId);
    }

    /**
     * Returns at once, because the fetch in setImageUrl blocks and must stay off the UI thread.
     */
    public void setImageUrlAsync(final String url) {
        ThreadService.runOnAnyThread(new Runnable() {
            @Override
            public void run() {
                setImageUrl(url);
            }
        });
    }

    /**
     * 显示小红点
     */
    public void showRedCircle() {
        if (mRedCircleViewStub != null) {
            // ViewStub.inflate may be called only once, so the inflated view is cached and reused
            // on later calls.
            if(mRedCircleImageView == null){
                mRedCircleImageView =(ImageView) mRedCircleViewStub.inflate();
            }
            mRedCircleImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏小红点
     */
    public void hideRedCircle() {
        if (mRedCircleImageView != null) {
            mRedCircleImageView.setVisibility(View.GONE);
        }
    }

    /**
     * 小红点是否显示
     */
    public boolean isRedCircleShow() {
        // Returns false both before the first show and after hideRedCircle.
        return mRedCircleImageView != null && mRedCircleImageView.getVisibility() == View.VISIBLE;
    }

    private void setImageUrl(String url) {
        // Any exception from the fetch or the decode is printed and swallowed, and the current
        // image stays in place.
        try {
            final byte[] raw = TingHttpUtils.getDataWithCache(url, true);
            final Bitmap bitmap = BitmapFactory.decodeByteArray(raw, 0, raw.length);
            // decodeByteArray returns null for data it cannot decode, and the image is then left
            // unchanged.
            if (bitmap != null) {
                // The ImageView must be changed on the UI thread, so the decoded bitmap is posted
                // back there.
                ThreadService.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mImageView.setImageBitmap(bitmap);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
