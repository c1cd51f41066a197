/*
 * Row of four login-platform buttons. Each image view has its own click listener that sends a
 * fixed OnUiPlatformClickListener.Platform value, weixin, qq, sina or torbedor, to the registered
 * listener. Taps that arrive while no listener is set are dropped. refreshView changes nothing, so
 * the row looks the same for every status.
 */
package com.torbedor.iReader.account.Login.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torbedor.tingreader.R;

public class LoginViewThird extends LinearLayout {

    private ImageView mViewWxLogin;
    private ImageView mViewQQLogin;
    private ImageView mViewWeiboLogin;
    private ImageView mViewTorbedorLogin; // 掌阅ID登录
    private OnUiPlatformClickListener mListener;

    public LoginViewThird(Context context) {
        super(context);
        init(context);
    }

    public LoginViewThird(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoginViewThird(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Takes a status like the other blocks' refreshView, but changes nothing here.
     */
    public void refreshView(int status) {

    }

    /**
     * The click listener fields are assigned by field initializers, which run before the
     * constructor body calls init, so they are non-null when wired here even though they are
     * declared further down.
     */
    private void init(Context ctx) {
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.account_block_threeplatform_login, this);

        // Each id is tied to one platform listener below, so swapping ids here would swap which
        // Platform a tap reports.
        mViewWxLogin = (ImageView) findViewById(R.id.account_block_threeplatform_tencent_wx);
        mViewQQLogin = (ImageView) findViewById(R.id.account_block_threeplatform_tencent_qq);
        mViewWeiboLogin = (ImageView) findViewById(R.id.account_block_threeplatform_sina_weibo);
        mViewTorbedorLogin = (ImageView) findViewById(R.id.account_block_threeplatform_torbedor_id);

        mViewWxLogin.setOnClickListener(mWeixinClickListener);
        mViewQQLogin.setOnClickListener(mQQLoginClickListener);
        mViewWeiboLogin.setOnClickListener(mWeiboLoginClickListener);
        mViewTorbedorLogin.setOnClickListener(mTorbedorLoginClickListener);
    }

    public void setListener(OnUiPlatformClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Reports Platform.qq; the null check drops taps made before setListener.
     */
    private OnClickListener mQQLoginClickListener = new OnClickListener() {

        public void onClick(View v) {
            if (mListener != null) {
                mListener.onClick(OnUiPlatformClickListener.Platform.qq);
            }
        }
    };

    /**
     * The Weibo button reports Platform.sina.
     */
    private OnClickListener mWeiboLoginClickListener = new OnClickListener() {

        public void onClick(View v) {
            if (mListener != null) {
                mListener.onClick(OnUiPlatformClickListener.Platform.sina);
            }
        }
    };
    /**
     * The ID button reports Platform.torbedor, through the same listener as the third-party
     * platforms.
     */
    private OnClickListener mTorbedorLoginClickListener = new OnClickListener() {

        public void onClick(View v) {
            if (mListener != null) {
                mListener.onClick(OnUiPlatformClickListener.Platform.torbedor);
            }
        }
    };
    /**
     * The WeChat button reports Platform.weixin.
     */
    private OnClickListener mWeixinClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onClick(OnUiPlatformClickListener.Platform.weixin);
            }
        }
    };
}
