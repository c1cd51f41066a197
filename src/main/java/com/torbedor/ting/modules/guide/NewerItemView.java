/*
 * One guide page that inflates an image and an enter button and stores an image resource id. The
 * picture is set only by showImage and released by clearImage, not loaded at construction.
 */
package com.torbedor.ting.modules.guide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torbedor.tingreader.R;

public class NewerItemView extends RelativeLayout {
	private ImageView imageView;

	private int imageResId;
	private View enterButton;

	public NewerItemView(Context context, int imageResId) {
		super(context);
		this.imageResId = imageResId;
		initViews();
	}

	public NewerItemView(Context context, int imageResId, OnClickListener enterClickListener) {
		super(context);
		this.imageResId = imageResId;
		initViews();
		setEnterClickListener(enterClickListener);
	}

	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.newer_item_view, this);
		
		imageView = (ImageView) findViewById(R.id.imageView1);
		enterButton = findViewById(R.id.btn_enter);
	}

	/**
	 * This only stores the id; the new image appears on the next showImage call.
	 */
	public void setImageResId(int imageResId) {
		this.imageResId = imageResId;
	}

	public void showImage() {
		imageView.setImageResource(imageResId);
	}

	public void clearImage() {
		imageView.setImageDrawable(null);
	}

	/**
	 * Setting a listener also makes the button visible, so pages built without one keep the
	 * layout's default visibility.
	 */
	public void setEnterClickListener(final OnClickListener listener) {
		enterButton.setVisibility(View.VISIBLE);
		enterButton.setOnClickListener(listener);
	}
}
