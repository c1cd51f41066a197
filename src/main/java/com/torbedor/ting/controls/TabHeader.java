/*
 * Builds a horizontally scrolling row of tab views from a list of TabItemData, with a cursor view
 * that slides under the selected tab. setTabData sizes the tabs and the cursor from one shared
 * width and must run before setCurrentItem. setCurrentItem animates the cursor, scrolls a partly
 * hidden tab into view and recolours the titles. Taps are reported to the registered listener as
 * the tab's child position.
 */
package com.torbedor.ting.controls;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torbedor.iReader.tools.Util;
import com.torbedor.ting.base.ScreenInfo;
import com.torbedor.ting.base.log.LogRoot;
import com.torbedor.tingreader.R;

import java.util.List;

public class TabHeader extends RelativeLayout {
	
	private View mCursor;
	private ViewGroup mContentView;
	private HorizontalScrollView mScrollView;
	private int mItemWidth;
	private TranslateAnimation mAnimation;
	/**
	 * Offset the cursor was last animated to; the next animation starts here, so moves chain on
	 * from the previous one.
	 */
	private float mX;
	
	public TabHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	
	private void initViews() {
		 View view = LayoutInflater.from(this.getContext()).inflate(R.layout.online_views_header, this);
		 
		 mCursor = view.findViewById(R.id.cursor);
		 mContentView = (ViewGroup) view.findViewById(R.id.contentView);
		 mScrollView = (HorizontalScrollView) view.findViewById(R.id.scrollView);
	}
	
	public void setTabData(List<TabItemData> list) {
		// Tabs default to 70dp. When that many would not fill the screen they share its width
		// evenly: 4 tabs of 210px on a 1080px screen become 270px each.
		mItemWidth = (int) Util.dipToPixel(this.getContext(), 70);
		if (ScreenInfo.getScreenWidth() > mItemWidth * list.size()) {
			mItemWidth = ScreenInfo.getScreenWidth() / list.size();
		}
		
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The cursor covers the middle 80% of one tab, so a 270px tab gets a 216px cursor with a
		// 27px left margin.
		params.width = (int) (mItemWidth * 0.8);
		params.leftMargin = (int) (mItemWidth * 0.1);
		mCursor.setLayoutParams(params);
		
		mContentView.removeAllViews();
		for(TabItemData data : list) {
			TabItemView tv = new TabItemView(this.getContext());
			tv.bindData(data);
			
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			param.width = mItemWidth;
			mContentView.addView(tv, param);
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int index = mContentView.indexOfChild(v);
					mOnlineViewsHeaderClickListener.onClick(index);
				}
			});
		}
	}
	private int mCurrentIndex;
	
	public void setCurrentItem(int index) {
		setCurrentItem(index, true);
	}
	
	public void setCurrentItem(int index, boolean smooth) {
		View tab = getItemView(index);
		int w = tab.getWidth();
		// Before layout the tab reports width 0, so the width computed in setTabData is used
		// instead.
		if( w == 0){
			w= mItemWidth;
		}
		float targetX;
		// Assumes equal tab widths: index 2 with 270px tabs puts the cursor at 540.
		targetX = index * w;
		mAnimation = new TranslateAnimation(mX, targetX, 0.0F, 0.0F);
		mX = targetX;
		// Fill-after holds the cursor at targetX once the animation ends, and a duration of 0
		// makes the move immediate.
		mAnimation.setFillAfter(true);
		mAnimation.setDuration(smooth?400:0);
		mCursor.startAnimation(mAnimation);
		mScrollView.smoothScrollBy(0, 0);
		
		LogRoot.debug("tr", "move cursor to..." + targetX);
		
		smoothScrollBy(index);
		setSelectStyle(index);
	}
	
	private void smoothScrollBy(int index) {
		Rect rect = new Rect();
		View tab = getItemView(index);
		tab.getGlobalVisibleRect(rect);
		int width = rect.right - rect.left;
		int need = tab.getWidth();
		
		// Nothing is scrolled when the tab is fully shown or not on screen at all. The index is
		// still recorded, so the next call knows which way it is moving.
		if(width == 0 || need <= width) {
			mCurrentIndex = index;
			return;
		}
		
		mScrollView.setSmoothScrollingEnabled(true);
		int x = 0;
		// need equals the tab width, so this scrolls by twice that width minus the visible part. A
		// 270px tab showing 100px scrolls 440px right for a later tab and 440px left for an
		// earlier one.
		if(mCurrentIndex < index) {
			// 向后移动
			x = tab.getWidth() - width + need;
		}else {
			// 向前移动
			x = width -tab.getWidth() - need;
		}
		mScrollView.smoothScrollBy(x , 0);
		
		mCurrentIndex = index;
	}
	
	private void setSelectStyle(int select) {
		// Every tab is reset first, so only the chosen title ends up highlighted; select must be
		// an existing child index.
		for(int i = 0; i < mContentView.getChildCount(); ++i) {
			View child = mContentView.getChildAt(i);
			if(child instanceof TabItemView) {
				((TabItemView)child).setSelectedStyle(false);
			}
		}
		((TabItemView)mContentView.getChildAt(select)).setSelectedStyle(true);
	}
	
	 public View getItemView(int index) {
		return mContentView.getChildAt(index);
	}
	 
	 public int getItemViewsCount(){
		 return mContentView.getChildCount();
	 }
	 
	 private OnlineViewsHeaderClickListener mOnlineViewsHeaderClickListener;
	 
	 public static interface OnlineViewsHeaderClickListener{
		 public void onClick(int index);
	 }
	 
	 public void setOnItemClickListener(OnlineViewsHeaderClickListener listener){
		 mOnlineViewsHeaderClickListener = listener;
	 }
}
