/*
 * Offers two ways to resend a code, by phone or by SMS. A tap on either section reaches the
 * listener with the matching SendBy value. refreshView only moves focus to the phone section, and
 * only while this view is visible.
 */
package com.torbedor.iReader.account.Login.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.torbedor.tingreader.R;

public class LoginViewResend extends LinearLayout {
    private LinearLayout mLayoutPhone;
    private LinearLayout mLayoutSMS;

    private OnUiResendListener mListener;

    public LoginViewResend(Context context) {
        super(context);
        init(context);
    }

    public LoginViewResend(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoginViewResend(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setListener(OnUiResendListener listener) {
        this.mListener = listener;
    }

    /**
     * The status is not used; while the view is hidden this does nothing.
     */
    public void refreshView(int status) {
        if (getVisibility() == View.VISIBLE) {
            mLayoutPhone.requestFocus();
        }
    }

    private OnClickListener mClickListener = new OnClickListener() {

        public void onClick(View v) {
            // Any view other than mLayoutPhone maps to sms, since only these two sections get this
            // listener. setListener must be called before the first tap, because the listener is
            // invoked directly.
            mListener.onResend(v == mLayoutPhone ? OnUiResendListener.SendBy.phone : OnUiResendListener.SendBy.sms);
        }
    };

    private void init(Context ctx) {
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.account_block_phonenum_resend, this);

        mLayoutPhone = (LinearLayout) findViewById(R.id.account_block_phonenum_resend_phone);
        mLayoutSMS = (LinearLayout) findViewById(R.id.account_block_phonenum_resend_sms);

        mLayoutPhone.setOnClickListener(mClickListener);
        mLayoutSMS.setOnClickListener(mClickListener);
    }
}
