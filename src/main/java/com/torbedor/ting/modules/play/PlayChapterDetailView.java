/*
 * A frame view that inflates the chapter detail layout and exposes setters for its title text,
 * cover bitmap and cover click listener. initViews runs in the constructor, so the bind methods
 * can be called as soon as the view is created.
 */
package com.torbedor.ting.modules.play;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbedor.tingreader.R;

public class PlayChapterDetailView extends FrameLayout {

	private ImageView mCover;
	private TextView mTitle;

	public PlayChapterDetailView(Context context) {
		super(context);
		initViews();
	}

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.playlist_chapter_detail_view, this);
		mCover = (ImageView) findViewById(R.id.iv_chapter_detail_cover);
		mTitle = (TextView) findViewById(R.id.textView);
	}

	
	public void bindTitle(String title) {
		mTitle.setText(title);
	}
	
	public void bindCover(Bitmap bitmap) {
	    mCover.setImageBitmap(bitmap);
	}
	
	public void setOnCoverClickListener(View.OnClickListener l) {
	    mCover.setOnClickListener(l);
	}
}
