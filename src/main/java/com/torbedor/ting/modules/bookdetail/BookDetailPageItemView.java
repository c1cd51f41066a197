/*
 * One cell of the chapter range grid: it shows a range label, reports its bound position to the
 * click listener when tapped, and marks selection by switching its root's background color.
 */
package com.torbedor.ting.modules.bookdetail;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.seldato.util.Action;
import com.torbedor.tingreader.R;

public class BookDetailPageItemView extends FrameLayout {
	 
	
	private Action<Integer> mOnItemClickListener;
	private TextView mTextView;
	private int mPosition;
	private ViewGroup mLayoutRoot;
	
	public BookDetailPageItemView(Context context) {
		super(context); 
		initViews();
	}
	
	private void initViews(){
		LayoutInflater.from(getContext()).inflate(R.layout.bookdetail_page_itemview, this);
		mTextView = (TextView)findViewById(R.id.textView1);
		mLayoutRoot = (ViewGroup)findViewById(R.id.layoutRoot);
		// The click reads mPosition at tap time, so a recycled cell reports the position bindData
		// last gave it. With no listener set, the tap does nothing.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.execute(mPosition);
					}
			}
		});
	}
 
	public void setOnItemClickListener(Action<Integer> action){
		mOnItemClickListener = action;
	}
	
	public void bindData(String text,int position){
		mTextView.setText(text);
		mPosition = position;
	}
	
	/**
	 * Overrides View.setSelected without calling super, so selection here is only the background
	 * color.
	 */
	public void setSelected(boolean bln){
		mLayoutRoot.setBackgroundColor(bln ? Color.parseColor("#ff7200") : Color.parseColor("#cccccc"));
	}
}
