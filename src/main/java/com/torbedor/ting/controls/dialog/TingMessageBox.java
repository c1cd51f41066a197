/*
 * Builds a titled message box from one layout and routes each button click to an optional caller
 * listener before dismissing. initViews must run before initListener and the setters, because both
 * use the views it looks up. The hide button, the standalone OK button and the check row start
 * hidden, and the config methods or subclasses reveal them. Back-key cancellation goes to the same
 * cancel listener as the Cancel button.
 */
package com.torbedor.ting.controls.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torbedor.tingreader.R;

public class TingMessageBox extends TingDialog {

	private TextView mTitle;
	private TextView mContent;
	private Button mOk;
	private Button mCancel;
	private Button mHide;
	private ViewGroup mLayoutBtns;
	private View mOneOk;

	protected ViewGroup mLayoutCheck;
	protected TextView mCheckText;
	protected CheckBox mCheckBox;

	private View.OnClickListener mOnOkClickListener;
	private View.OnClickListener mOnCancelClickListener;
	private View.OnClickListener mOnHideClickListener;

	public TingMessageBox(Context context) {
		super(context);
		initViews();
		initListener();
	}

	public TingMessageBox(Context context, String title, String content) {
		super(context);
		initViews();
		initListener();
		setTitle(title);
		setContent(content);
	}

	private void initViews() {
		setContentView(R.layout.ctl_ting_message_box);
		mLayoutBtns = (ViewGroup) findViewById(R.id.layoutBtns);
		mOk = (Button) findViewById(R.id.btnOk);
		mCancel = (Button) findViewById(R.id.btnCancel);
		mHide = (Button) findViewById(R.id.btnHide);
		mHide.setVisibility(View.GONE);
		mOneOk = findViewById(R.id.btnOneOk);
		mOneOk.setVisibility(View.GONE);

		mTitle = (TextView) findViewById(R.id.tvMessageBoxTitle);
		mContent = (TextView) findViewById(R.id.tvMessageBoxContent);

		mCheckText = (TextView) findViewById(R.id.tv_check_text);
		mCheckBox = (CheckBox) findViewById(R.id.check_box);
		mLayoutCheck = (ViewGroup) findViewById(R.id.ll_check_layout);
		mLayoutCheck.setVisibility(View.GONE);

	}

	private void initListener() {
		mOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is optional, and OK dismisses whether or not one is set.
				if (mOnOkClickListener != null) {
					mOnOkClickListener.onClick(v);
				}
				dismiss();
			}
		});
		
		mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mOnCancelClickListener != null){
					mOnCancelClickListener.onClick(v);
				}
				dismiss();
			}
		});
		
		// Dialog keeps a single cancel listener, so a later call to the Dialog overload with a
		// DialogInterface listener would replace this forwarding. The View.OnClickListener
		// overload below only stores the callback.
		super.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			    //点击回退键取消时自动触发mCancel的逻辑
				if(mOnCancelClickListener != null){
					// mCancel is passed as the clicked view, so the listener gets the same
					// argument as for a Cancel button click.
					mOnCancelClickListener.onClick(mCancel);
				}
			}
		});
		
		// The standalone OK button only dismisses, and mOnOkClickListener is not called for it.
		mOneOk.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
		
		mHide.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mOnHideClickListener != null){
					mOnHideClickListener.onClick(v);
				}
				dismiss();
			 
			}
		});
	}

	public void setOnOkClickListener(View.OnClickListener ok) {
		mOnOkClickListener = ok;
	}
	
	public void setOnCancelListener(View.OnClickListener cancel) {
		mOnCancelClickListener = cancel;
	}
	
	public void setOnHideClickListener(View.OnClickListener hide) {
		mOnHideClickListener = hide;
	}
	
	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void setContent(String content) {
		// Null or empty content hides the content view, so no blank area is left under the title.
		if (TextUtils.isEmpty(content)) {
			mContent.setVisibility(View.GONE);
		}else {
			mContent.setVisibility(View.VISIBLE);
			mContent.setText(content);
		}
	}
	
	public void setType(int type){
		this.getWindow().setType(type);
	}
	
	public void configYesButton(String text) {
		mOk.setText(text);
	}
	
	public void configNoButton(String text) {
		mCancel.setText(text);
	}
	
	public void configHide() {
		mHide.setVisibility(View.VISIBLE);
	}
	
	public void configOneOk(){
		// Hides the whole OK/Cancel row and shows the standalone OK button in its place.
		mLayoutBtns.setVisibility(View.GONE);
		mOneOk.setVisibility(View.VISIBLE);
	}
	
	public void setContentTextSize(int size)
	{
		mContent.setTextSize(size);
	}
	
	/**
	 * Needs at least one argument: s[0] sets OK and s[1] sets Cancel. A null entry keeps that
	 * button's text, and entries past the second are ignored.
	 */
	public void setButtonsText(String... s) {
		if (s[0] != null) {
			mOk.setText(s[0]);
		}
		if (s.length > 1) {
			if (s[1] != null) {
				mCancel.setText(s[1]);
			}
		}
	}
	
}
