/*
 * A screen header with a back button, a title, an optional "more" image and an optional submit
 * button. By default the back button finishes the activity that AppModule reports as current.
 * Setting a click listener on "more" or submit also makes that view visible.
 */
package com.torbedor.ting.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.ting.base.AppModule;
import com.torbedor.tingreader.R;

public class HeadToolbar extends RelativeLayout {

	private View mBackButton;
	private TextView mTitle;
	private ImageView mMore;
	private Button mSubmit;

	public HeadToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);

		initViews();
		initListener();
	}

	private void initViews() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.head_tool_bar, this);
		mBackButton = view.findViewById(R.id.backButton);
		mTitle = (TextView) findViewById(R.id.tvTitle);
		mMore = (ImageView) findViewById(R.id.btnMore);
		mSubmit = (Button) findViewById(R.id.btnHeadSubmit);
	}

	private void initListener() {

		mBackButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the activity reported by AppModule rather than this view's context.
				AppModule.getCurrentActivity().finish();
			}
		});
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}
	
	public void setSubmitText(String submitText){
		mSubmit.setText(submitText);
	}
	
	public void setMoreImageResource(int resId){
		mMore.setImageResource(resId);
	}

	public void setOnSubmitClickListener(OnClickListener l) {
		// Setting the listener shows the button, so callers need no separate visibility call.
		mSubmit.setVisibility(VISIBLE);
		mSubmit.setOnClickListener(l);
	}

	public void setOnMoreClickListener(OnClickListener l) {
		mMore.setVisibility(VISIBLE);
		mMore.setOnClickListener(l);
	}

	/**
	 * @param visibility{@link android.view.View#VISIBLE}
	 *            ,ect...
	 */
	public void setMoreVisibility(int visibility) {
		mMore.setVisibility(visibility);
	}
	
	/**
	 * @param visibility{@link android.view.View#VISIBLE}
	 *            ,ect...
	 */
	public void setSubmitVisibility(int visibility){
		mSubmit.setVisibility(visibility);
	}

	/**
	 * @param l {@link android.view.View.OnClickListener}
	 */
	public void setOnBackClickListener(OnClickListener l) {
		// Replaces the default listener, so back no longer finishes the activity unless the new
		// listener does so itself.
		mBackButton.setOnClickListener(l);
	}
	/**
	 * @return is show more button.
	 */
	public boolean hasShowMore(){
		// INVISIBLE and GONE both count as not shown.
		return mMore.getVisibility()==VISIBLE;
	}
}
