/*
 * A title bar for edit screens with a title text and a submit view. The owner supplies the submit
 * click listener and can hide or show that view.
 */
package com.torbedor.ting.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.tingreader.R;

public class HeadEditToolbar extends RelativeLayout {

	private View mSubmit;
	private TextView mTitle;

	public HeadEditToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);

		initViews();
	}

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.head_edit_tool_bar, this);

		mSubmit = findViewById(R.id.btnSubmit);
		mTitle = (TextView) findViewById(R.id.tvTitle);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void setOnSubmitListener(OnClickListener l) {
		mSubmit.setOnClickListener(l);
	}
	
	public void hideSubmit() {
		// GONE frees the submit view's space in the bar.
		mSubmit.setVisibility(GONE);
	}
	
	public void showSubmit() {
		mSubmit.setVisibility(VISIBLE);
	}

}
