/*
 * Compound view for entering a new password. It inflates its layout into itself and enables the
 * submit button only while the typed text has at least six characters. On submit it hands that
 * text to the registered listener. refreshView clears the field, disables submit and shows the
 * error line only when mErrorMsg is non-empty.
 */
package com.torbedor.iReader.account.Login.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.tingreader.R;

public class LoginViewChangePassword extends LinearLayout {

    private EditText mViewPassword;
    private Button mViewSubmit;
    private TextView mViewErrorMsg;

    private String mErrorMsg;
    private OnUiChangePWDListener mListener;

    public LoginViewChangePassword(Context context) {
        super(context);
        init(context);
    }

    public LoginViewChangePassword(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoginViewChangePassword(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The status argument is ignored, so every call resets the form the same way whatever step the
     * caller is in.
     */
    public void refreshView(int status) {
        refreshView();
    }

    public void setListener(OnUiChangePWDListener listener) {
        this.mListener = listener;
    }

    /**
     * Runs after each edit, so the enabled state of submit always follows checkPWD for the current
     * text: five characters leave it disabled, six enable it.
     */
    private TextWatcher mPasswordWatcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
            if (checkPWD()) {
                mViewSubmit.setEnabled(true);
            } else {
                mViewSubmit.setEnabled(false);
            }
        }

    };

    /**
     * Sends the raw field text without rechecking its length, so the six-character rule holds only
     * through the button's enabled state.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {

        public void onClick(View v) {
            if (mListener != null) {
                mListener.onChangePWD(mViewPassword.getText().toString());
            }
        }
    };

    private void refreshView() {
        boolean isShowError = false;
        if (!TextUtils.isEmpty(mErrorMsg)) {
            isShowError = true;
        }

        // Setting the text to empty also fires mPasswordWatcher, which disables submit; the
        // explicit disable that follows leaves the same state either way.
        mViewPassword.setText("");
        mViewSubmit.setEnabled(false);

        mViewErrorMsg.setVisibility(isShowError ? View.VISIBLE : View.GONE);
    }

    /**
     * Must run before any other method touches the views, because the view fields stay null until
     * the layout is inflated and looked up here.
     */
    private void init(Context ctx) {
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.account_block_password_change, this);

        mViewPassword = (EditText) findViewById(R.id.account_block_password_change_p1);
        mViewSubmit = (Button) findViewById(R.id.account_block_password_change_submit);
        mViewErrorMsg = (TextView) findViewById(R.id.account_block_password_change_errormsg);

        mViewPassword.addTextChangedListener(mPasswordWatcher);
        mViewSubmit.setOnClickListener(mOnClickListener);
    }

    /**
     * Counts Java chars, so "abc123" passes with six and "abc12" fails with five; an empty field
     * fails the isEmpty test first.
     */
    private boolean checkPWD() {
        String pwd = mViewPassword.getText().toString();
        if (!TextUtils.isEmpty(pwd) && pwd.length() >= 6) {
            return true;
        } else {
            return false;
        }
    }
}
