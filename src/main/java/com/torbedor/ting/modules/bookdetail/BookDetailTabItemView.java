/*
 * Tab label with an indicator view; the tab's selection is held only as that indicator's
 * visibility.
 */
package com.torbedor.ting.modules.bookdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.tingreader.R;

public class BookDetailTabItemView extends LinearLayout {
	private TextView mTextView;
	private View mView;
	
	
	public BookDetailTabItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	
	private void initViews(){
		LayoutInflater.from(getContext()).inflate(R.layout.bookdetail_tabitem_view, this);
		mTextView = (TextView)findViewById(R.id.textView1);
		mView = findViewById(R.id.view1);
	}
	
	public void setText(String text){
		mTextView.setText(text);
	}
	
	/**
	 * INVISIBLE rather than GONE keeps the indicator's space, so the tab does not change size when
	 * toggled. Neither override calls super, so View's own selected state is untouched, and
	 * isSelected reads the indicator back.
	 */
	public void setSelected(boolean bln){
		mView.setVisibility(bln ? (View.VISIBLE) : View.INVISIBLE);
	}
	
	public boolean isSelected(){
		return mView.getVisibility() == View.VISIBLE;
	}
}
