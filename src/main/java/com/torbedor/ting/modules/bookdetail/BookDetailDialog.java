/*
 * Top-anchored dialog in the TingDialog style that shows a book cover and its introduction. Each
 * is set through its own bindData overload, and the dialog closes from a cancel view.
 */
package com.torbedor.ting.modules.bookdetail;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbedor.ting.base.ScreenInfo;
import com.torbedor.tingreader.R;

public class BookDetailDialog extends Dialog {

	private ImageView mCover;
	private TextView mIntroduce;
	private View mCancel;

	public BookDetailDialog(Context context) {
		super(context, R.style.TingDialog);
		getWindow().setGravity(Gravity.TOP);
		initViews();
	}

	private void initViews() {
		// Full screen width and parent height. These params go to setContentView because inflating
		// with a null parent drops the layout root's own params.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ScreenInfo.getScreenWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
		View view = LayoutInflater.from(getContext()).inflate(R.layout.bookdetail_dialog, null);
		setContentView(view, params);
		
		mIntroduce = (TextView) findViewById(R.id.tv_bookdetail_dialog_in);
		mCover = (ImageView) findViewById(R.id.iv_bookdetail_dialog_cover);
		mCancel = findViewById(R.id.iv_cancel);
		
		mCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void bindData(Bitmap bitmap) {
		mCover.setImageBitmap(bitmap);
	}

	public void bindData(String introduce) {
		mIntroduce.setText(introduce);
	}
}
