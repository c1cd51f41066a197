/*
 * Compound view for phone-number login and code entry. Its visible sections, submit label and
 * submit enabled state all come from the private refreshView, which reads mStatus and the current
 * text of the number and code fields. Text watchers and clicks rerun it on each change. Callers
 * pick the step with refreshView(int), which also clears any error, and report outcomes back
 * through setErrorMsg, setGetCode and setSendMessage. Requests for a code and submits go out
 * through the two listeners the owner sets.
 */
package com.torbedor.iReader.account.Login.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.tools.Util;
import com.torbedor.tingreader.R;

public class LoginViewPhone extends LinearLayout {

    private EditText mViewName;
    private EditText mViewCode;
    private TextView mViewGetCode;
    private TextView mViewErrorMsg;
    private TextView mViewCodeTitle;
    private TextView mViewSendMsg;
    private Button mViewSubmit;

    private String mErrorMsg;

    private OnUiTorbedorLoginListener mLoginListener;
    private OnUiGetPcodeListener mPcodeListener;

    /**
     * Holds a LoginActivity.StatusMgr status; it stays at the int default 0 until refreshView(int)
     * sets it.
     */
    private int mStatus;

    private boolean mGetCodeEnable;
    private boolean mSubmitEnable;
    private boolean mPassWordEnable;

    private LinearLayout mLayoutName;
    private LinearLayout mLayoutPWD;
    private LinearLayout mLayoutPcode;
    private LinearLayout mLayoutTips;

    private TextWatcher mNameWatcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
            refreshView();
        }
    };

    private TextWatcher mCodeWatcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
            refreshView();
        }

    };

    /**
     * Only when a listener is set does it lock the control and show the sending text, and it stays
     * disabled until the owner calls setGetCode. Focus moves to the code field and the view
     * refreshes either way.
     */
    private OnClickListener mCodeClickListener = new OnClickListener() {

        public void onClick(View v) {
            if (mPcodeListener != null) {
                mGetCodeEnable = false;
                mViewGetCode.setText(R.string.login_tip_sending);
                mViewGetCode.setEnabled(false);
                String phoneNum = mViewName.getText().toString();
                mPcodeListener.onGetPcode(phoneNum);
            }
            mPassWordEnable = true;
            mViewCode.requestFocus();
            refreshView();
        }
    };

    /**
     * Sends LoginType.Phone with both field texts whatever the step, so the owner must read them
     * in light of the current status.
     */
    private OnClickListener mSubmitClickListener = new OnClickListener() {

        public void onClick(View v) {
            if (mLoginListener != null) {
                mLoginListener.onLogin(LoginType.Phone, mViewName.getText().toString(), mViewCode.getText().toString());
            }

        }
    };

    /**
     * Marks the field's parent layout selected while the field has focus; the parent must be a
     * ViewGroup or the cast throws.
     */
    private OnFocusChangeListener mFocusChangeListener = new OnFocusChangeListener() {

        public void onFocusChange(View v, boolean hasFocus) {
            ViewGroup viewGroup = (ViewGroup) v.getParent();
            viewGroup.setSelected(hasFocus);
        }
    };

    public LoginViewPhone(Context context) {
        super(context);
        init(context);
    }

    public LoginViewPhone(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoginViewPhone(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setLoginListener(OnUiTorbedorLoginListener listenter) {
        this.mLoginListener = listenter;
    }

    public void setPcodeListener(OnUiGetPcodeListener listener) {
        this.mPcodeListener = listener;
    }

    /**
     * Clears the error before redrawing, so a message from the previous step never carries into
     * the new one.
     */
    public void refreshView(int status) {
        this.mStatus = status;
        this.mErrorMsg = null;
        mViewErrorMsg.setText("");
        mViewErrorMsg.setVisibility(View.GONE);
        refreshView();
    }

    /**
     * Only the text is set here; visibility comes from refreshView, which hides the line for a
     * null or empty msg.
     */
    public void setErrorMsg(String msg) {
        this.mErrorMsg = msg;
        mViewErrorMsg.setText(msg);
        refreshView();
    }

    /**
     * Sets enabled, text and visibility in one call without rerunning refreshView, because the
     * submit state does not depend on this control.
     */
    public void setGetCode(boolean show, boolean enable, String msg) {
        mGetCodeEnable = enable;
        mViewGetCode.setEnabled(enable);
        mViewGetCode.setText(msg);
        if (show) {
            mViewGetCode.setVisibility(View.VISIBLE);
        } else {
            mViewGetCode.setVisibility(View.GONE);
        }
    }

    public void setSendMessage(boolean show, String msg) {
        // msg is a format pattern filled with the typed number: "Sent to %s" with 12345 typed
        // becomes "Sent to 12345". A pattern with a specifier that does not match a String
        // argument throws.
        msg = String.format(msg, mViewName.getText().toString());
        mViewSendMsg.setText(msg);
        if (show) {
            mViewSendMsg.setVisibility(View.VISIBLE);
        } else {
            mViewSendMsg.setVisibility(View.GONE);
        }
    }

    /**
     * Attaches the listeners after the views are looked up, then calls refreshView to set the
     * first layout before any status arrives.
     */
    private void init(Context ctx) {
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.account_block_phonenum_login, this);

        mViewName = (EditText) findViewById(R.id.account_block_phonenum_login_name);
        mViewCode = (EditText) findViewById(R.id.account_block_phonenum_login_password);
        mViewGetCode = (TextView) findViewById(R.id.account_block_phonenum_login_getPassword);
        mViewErrorMsg = (TextView) findViewById(R.id.account_block_phonenum_login_errormsg);
        mViewCodeTitle = (TextView) findViewById(R.id.account_block_phonenum_login_password_title);
        mViewSendMsg = (TextView) findViewById(R.id.account_block_phonenum_login_sendmsg);
        mViewSubmit = (Button) findViewById(R.id.account_block_phonenum_login_submit);

        mLayoutName = (LinearLayout) findViewById(R.id.account_block_phonenum_login_layout_nameinput);
        mLayoutPWD = (LinearLayout) findViewById(R.id.account_block_phonenum_login_layout_passwordinput);
        mLayoutPcode = (LinearLayout) findViewById(R.id.account_block_phonenum_login_layout_pcode);
        mLayoutTips = (LinearLayout) findViewById(R.id.account_block_phonenum_login_layout_tips);

        mGetCodeEnable = true;

        mViewGetCode.setOnClickListener(mCodeClickListener);
        mViewSubmit.setOnClickListener(mSubmitClickListener);
        mViewName.addTextChangedListener(mNameWatcher);
        mViewCode.addTextChangedListener(mCodeWatcher);
        mViewName.setOnFocusChangeListener(mFocusChangeListener);
        mViewCode.setOnFocusChangeListener(mFocusChangeListener);

        refreshView();
    }

    /**
     * Needs a non-empty string that Util.isPhoneNumber accepts; what counts as a valid number is
     * decided there.
     */
    private boolean checkPhoneNumber() {
        String phoneNum = mViewName.getText().toString();
        if (!TextUtils.isEmpty(phoneNum)) {
            if (Util.isPhoneNumber(phoneNum)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any non-empty code passes; nothing here checks length or digits.
     */
    private boolean checkPhoneCode() {
        String phoneCode = mViewCode.getText().toString();
        if (!TextUtils.isEmpty(phoneCode)) {
            return true;
        }

        return false;
    }

    private void refreshView() {
        boolean isShowError = false;
        boolean isPhoneOk = false;
        boolean isCodeOk = false;
        boolean needCode = false;

        isPhoneOk = checkPhoneNumber();
        isCodeOk = checkPhoneCode();

        // Each listed case sets all four sections and the submit label, while the default case
        // changes none of them and keeps whatever the previous status set.
        switch (mStatus) {
        case LoginActivity.StatusMgr.STATUS_ROOT:
        case LoginActivity.StatusMgr.STATUS_ROOT_PHONE:
        // The forgot-flow first step reuses the number-entry layout of phone login.
        case LoginActivity.StatusMgr.STATUS_ROOT_ZHANGYUEID_FORGET:
            mViewSubmit.setText(R.string.login_next);
            // 手机号登录
            mLayoutName.setVisibility(View.VISIBLE);
            mLayoutTips.setVisibility(View.GONE);
            mLayoutPWD.setVisibility(View.GONE);
            mLayoutPcode.setVisibility(View.GONE);
            mViewSubmit.setVisibility(View.VISIBLE);
            break;
        // In this forgot-flow step the number section is hidden, the code sections are shown and
        // the label still reads next.
        case LoginActivity.StatusMgr.STATUS_ROOT_ZHANGYUEID_FORGET_CODE: {
            mViewSubmit.setText(R.string.login_next);
            mLayoutName.setVisibility(View.GONE);
            mLayoutTips.setVisibility(View.VISIBLE);
            mLayoutPWD.setVisibility(View.VISIBLE);
            mLayoutPcode.setVisibility(View.VISIBLE);
            mViewSubmit.setVisibility(View.VISIBLE);
            // Runs on every refresh in this state, so each edit pulls focus back to the code
            // field.
            mViewCode.requestFocus();
            needCode = true;
            break;
        }
        // Same layout as the forgot-flow code step, but the submit label reads as login instead of
        // next.
        case LoginActivity.StatusMgr.STATUS_ROOT_PHONE_CODE: {
            mViewSubmit.setText(R.string.login_login);
            mLayoutName.setVisibility(View.GONE);
            mLayoutTips.setVisibility(View.VISIBLE);
            mLayoutPWD.setVisibility(View.VISIBLE);
            mLayoutPcode.setVisibility(View.VISIBLE);
            mViewSubmit.setVisibility(View.VISIBLE);
            mViewCode.requestFocus();
            needCode = true;
            break;
        }
        default:
            break;
        }

        // Derived from mErrorMsg rather than from the text view's content, so setErrorMsg(null)
        // hides the line.
        isShowError = !TextUtils.isEmpty(mErrorMsg);

        // In code steps both checks must pass, and elsewhere only the number counts. With a valid
        // number and an empty code, submit is enabled on STATUS_ROOT_PHONE but disabled on
        // STATUS_ROOT_PHONE_CODE.
        if (needCode) {
            if (isPhoneOk && isCodeOk) {
                mViewSubmit.setEnabled(true);
            } else {
                mViewSubmit.setEnabled(false);
            }
        } else {
            if (isPhoneOk) {
                mViewSubmit.setEnabled(true);
            } else {
                mViewSubmit.setEnabled(false);
            }
        }

        mViewErrorMsg.setVisibility(isShowError ? View.VISIBLE : View.GONE);
    }

    /**
     * Every visibility change, showing or hiding, empties the code field first, and that edit
     * fires mCodeWatcher, which reruns refreshView.
     */
    @Override
    public void setVisibility(int visibility) {
        mViewCode.setText("");
        super.setVisibility(visibility);
    }
}
