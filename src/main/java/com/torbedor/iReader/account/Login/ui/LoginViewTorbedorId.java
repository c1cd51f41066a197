/*
 * Presents a name and password login form and reports submissions to a listener. Each edit in
 * either field, and each call to setErrorMsg, runs refreshView. refreshView enables the submit
 * button only while both field checks pass and shows the error label only while a non-empty
 * message is held. A submit click passes the current field texts with LoginType.TorbedorId to the
 * login listener, and the forget label forwards to its own listener. Either listener may be unset,
 * in which case the click does nothing.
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

import com.torbedor.iReader.account.LoginType;
import com.torbedor.tingreader.R;

public class LoginViewTorbedorId extends LinearLayout {
    private EditText mViewName;
    private EditText mViewPassWord;
    private TextView mViewForget;
    private TextView mViewErrorMsg;
    private Button mViewSubmit;

    private OnUiTorbedorLoginListener mLoginListener;
    private OnUiForgetPasswordListener mForgetPasswordListener;

    /**
     * Kept apart from the label text so refreshView can decide visibility from it; a null or empty
     * value hides the label.
     */
    private String mErrorMsg;

    public LoginViewTorbedorId(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public LoginViewTorbedorId(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoginViewTorbedorId(Context context) {
        super(context);
        init(context);
    }

    /**
     * Re-evaluates the form after every change to the name field, so the submit button follows the
     * typed text without a separate check.
     */
    private TextWatcher mNameWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            refreshView();
        }
    };

    private TextWatcher mPassWordWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            refreshView();
        }
    };

    private OnClickListener mForgetClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mForgetPasswordListener != null) {
                mForgetPasswordListener.onClickForget();
            }
        }
    };

    /**
     * Reads both fields at click time, so the listener receives exactly the text currently shown.
     */
    private OnClickListener mSubmitClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mLoginListener != null) {
                mLoginListener.onLogin(LoginType.TorbedorId, mViewName.getText().toString(), mViewPassWord.getText()
                        .toString());
            }
        }
    };

    /**
     * Inflates the layout into this view and wires the watchers and click handlers; every
     * constructor calls it, so the child views exist before any other method runs.
     */
    public void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.account_block_zhangyueid_login, this);

        mViewName = (EditText) findViewById(R.id.account_block_zhangyueid_login_name);
        mViewPassWord = (EditText) findViewById(R.id.account_block_zhangyueid_login_password);
        mViewForget = (TextView) findViewById(R.id.account_block_zhangyueid_login_forget);
        mViewErrorMsg = (TextView) findViewById(R.id.account_block_zhangyueid_login_errormsg);
        mViewSubmit = (Button) findViewById(R.id.account_block_zhangyueid_login_submit);

        mViewName.addTextChangedListener(mNameWatcher);
        mViewPassWord.addTextChangedListener(mPassWordWatcher);

        mViewForget.setOnClickListener(mForgetClickListener);
        mViewSubmit.setOnClickListener(mSubmitClickListener);
    }

    /**
     * 设置登陆按钮监听
     *
     * @param loginListener
     */
    public void setLoginListener(OnUiTorbedorLoginListener loginListener) {
        mLoginListener = loginListener;
    }

    /**
     * 设置忘记密码监听
     *
     * @param forgetPasswordListener
     */
    public void setForgetPasswordListener(OnUiForgetPasswordListener forgetPasswordListener) {
        mForgetPasswordListener = forgetPasswordListener;
    }

    /**
     * 刷新控件状态
     */
    public void refreshView(int status) {
        refreshView();
    }

    /**
     * The message is stored before refreshing so refreshView sees it; passing null or an empty
     * string hides the label.
     */
    public void setErrorMsg(String msg) {
        mErrorMsg = msg;
        mViewErrorMsg.setText(msg);
        refreshView();
    }

    private boolean checkName() {
        String userName = mViewName.getText().toString();
        return !TextUtils.isEmpty(userName) || userName.length() >= 6;
    }

    /**
     * Requires at least six characters: "abc12" keeps submit disabled, while "abc123" allows it if
     * the name check also passes.
     */
    private boolean checkPWD() {
        String userPWD = mViewPassWord.getText().toString();
        return !TextUtils.isEmpty(userPWD) && userPWD.length() >= 6;
    }

    /**
     * This does not clear mErrorMsg, so a shown error stays visible while the user edits, until
     * setErrorMsg replaces it.
     */
    private void refreshView() {
        boolean isShowError = !TextUtils.isEmpty(mErrorMsg);
        boolean isNameOk = checkName();
        boolean isPassWordOK = checkPWD();
        mViewSubmit.setEnabled(isNameOk && isPassWordOK);
        mViewErrorMsg.setVisibility(isShowError ? View.VISIBLE : View.GONE);
    }

}
