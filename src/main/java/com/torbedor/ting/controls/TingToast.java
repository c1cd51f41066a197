/*
 * Toast with a custom layout, shown briefly and centred 20dp above the middle of the screen.
 */
package com.torbedor.ting.controls;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torbedor.iReader.tools.Util;
import com.torbedor.ting.base.AppModule;
import com.torbedor.tingreader.R;

public class TingToast extends Toast {
	private Context mContext;
	private TextView mTextView;
	
	public TingToast(Context context) {
		super(context);
		mContext = context;
		initViews();
	}

	private void initViews() {
		// The layout is inflated from AppModule's context with no parent and is attached only
		// through setView.
		View view = LayoutInflater.from(AppModule.getContext()).inflate(R.layout.ctl_toast_view, null);
		mTextView = (TextView) view.findViewById(R.id.tvToast);
		this.setView(view);
		// 持续时间
		this.setDuration(Toast.LENGTH_SHORT);
		//设置位置
		this.setGravity(Gravity.CENTER, 0, (int) Util.dipToPixel(mContext, -20));
	}
	
	@Override
	public void setText(CharSequence text) {
		// Routes the text into the layout's tvToast view rather than through the base Toast text
		// handling.
		mTextView.setText(text);
	}
}
