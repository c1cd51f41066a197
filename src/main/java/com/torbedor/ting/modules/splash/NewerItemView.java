/*
 * One full-screen guide page: an image plus an enter button from the newer_item_view layout. The
 * drawable id is kept and applied only in onStart and cleared in onStop, so the owner decides when
 * the bitmap is held. Passing a listener makes the enter button visible and places it 3/5 of the
 * way down the screen.
 */
package com.torbedor.ting.modules.splash;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torbedor.ting.base.ScreenInfo;
import com.torbedor.tingreader.R;

public class NewerItemView extends RelativeLayout {

	private ImageView mImageView;
	private View mEnter;
	private int mResId;
	
	public NewerItemView(Context context, int ResId ){
		super(context);
		mResId = ResId;
		initViews ();
	}
	
	public NewerItemView(Context context, int ResId ,OnClickListener listener){
		super(context);
		mResId = ResId;
		initViews ();
		setOnEnterClickListener (listener);
	}

	private void initViews (){
		LayoutInflater.from(getContext ()).inflate (R.layout.newer_item_view, this);
		mImageView = (ImageView) findViewById (R.id.imageView1);
		mEnter = findViewById (R.id.btn_enter);
	}
	
	/**
	 * Takes effect only on the next onStart; it does not change the image already shown.
	 */
	public void setResId (int id){
		mResId = id;
	}
	
	public void onStart (){
		mImageView.setImageResource (mResId);
	}
	
	public void onStop (){
		mImageView.setImageDrawable (null);
	}
	
	public void setOnEnterClickListener (OnClickListener listener){
		mEnter.setVisibility (VISIBLE);
		mEnter.setOnClickListener (listener);
		LayoutParams params = (LayoutParams) mEnter.getLayoutParams ();
		// Sets the top margin to 3/5 of the screen height. For a 1920-pixel screen that is
		// 1920*3/5 = 1152 pixels. Integer division happens after the multiply.
		params.setMargins (0, ScreenInfo.getScreenHeight () * 3 / 5, 0, 0);
	}
}
