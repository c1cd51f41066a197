/*
 * Title bar for the login flow. refreshView maps a LoginActivity.StatusMgr status to a title
 * string and makes the left and middle views visible. Taps on the left view reach the listener as
 * Position.left. A status outside the listed cases leaves the header exactly as it was.
 */
package com.torbedor.iReader.account.Login.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.tingreader.R;

public class LoginViewHeader extends RelativeLayout {

    private TextView mViewLeft;
    private TextView mViewMiddle;

    private TextView mViewRight;

    private OnUiHeaderClickListener mListener;

    public LoginViewHeader(Context context) {
        super(context);
        init(context);
    }

    public LoginViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoginViewHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    // status values are the login UI states
    public void refreshView(int status) {
        // Every case only shows views and never hides them, so visibility set here carries over
        // across status changes.
        switch (status) {
        case LoginActivity.StatusMgr.STATUS_ROOT:
        case LoginActivity.StatusMgr.STATUS_ROOT_PHONE:
        case LoginActivity.StatusMgr.STATUS_ROOT_PHONE_CODE:
            mViewLeft.setVisibility(View.VISIBLE);
            mViewMiddle.setVisibility(View.VISIBLE);
            mViewMiddle.setText(R.string.login_login);
            break;
        // Both forgot-flow steps, entering the number and entering the code, share one title.
        case LoginActivity.StatusMgr.STATUS_ROOT_ZHANGYUEID_FORGET:
        case LoginActivity.StatusMgr.STATUS_ROOT_ZHANGYUEID_FORGET_CODE:
            mViewLeft.setVisibility(View.VISIBLE);
            mViewMiddle.setVisibility(View.VISIBLE);
            mViewMiddle.setText(R.string.login_forget);
            break;
        // Both ..._PASS statuses get the set-password title, whichever flow led to them.
        case LoginActivity.StatusMgr.STATUS_ROOT_PHONE_PASS:
        case LoginActivity.StatusMgr.STATUS_ROOT_ZHANGYUEID_FORGET_PASS:
            mViewLeft.setVisibility(View.VISIBLE);
            mViewMiddle.setVisibility(View.VISIBLE);
            mViewMiddle.setText(R.string.login_set_pwd);
            break;
        // Gives the same result as the STATUS_ROOT group but sits in its own case.
        case LoginActivity.StatusMgr.STATUS_ROOT_ZHANGYUEID:
            mViewLeft.setVisibility(View.VISIBLE);
            mViewMiddle.setVisibility(View.VISIBLE);
            mViewMiddle.setText(R.string.login_login);
            break;
        default:
            break;
        }
    }

    public void setListener(OnUiHeaderClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Picks the Position by comparing the clicked view by identity; in init only the left view
     * gets this listener attached.
     */
    private OnClickListener mClickListener = new OnClickListener() {

        public void onClick(View v) {
            if (mViewLeft == v) {
                if (mListener != null) {
                    mListener.onClick(OnUiHeaderClickListener.Position.left);
                }
            } else if (mViewRight == v) {
                if (mListener != null) {
                    mListener.onClick(OnUiHeaderClickListener.Position.right);
                }
            }
        }
    };

    /**
     * Inflates into this view and then looks up the children, and refreshView and the click
     * listener need these fields set first. mClickListener is a field initializer, so it already
     * exists when the constructor calls this.
     */
    private void init(Context ctx) {
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.account_block_header, this);

        mViewLeft = (TextView) findViewById(R.id.account_block_header_left);
        mViewMiddle = (TextView) findViewById(R.id.account_block_header_middle);

        mViewLeft.setOnClickListener(mClickListener);
    }
}
