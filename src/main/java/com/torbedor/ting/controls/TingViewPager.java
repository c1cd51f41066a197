/*
 * ViewPager whose swiping between pages can be switched off with setScanScroll. When switched off
 * it never intercepts touches, so they pass on to child views.
 */
package com.torbedor.ting.controls;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class TingViewPager extends ViewPager {
	
	private boolean isCanScroll = true;
	
	public TingViewPager(Context context) {
		super(context);
	}
	
	public TingViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setScanScroll(boolean isCanScroll) {
		this.isCanScroll = isCanScroll;
	}


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Any exception thrown while intercepting is printed and treated as no interception.
        try {
			return onInterceptTouchEventUnSafe(event);
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        return false;
    }
    
    private boolean onInterceptTouchEventUnSafe(MotionEvent event) {
    	return isCanScroll ? super.onInterceptTouchEvent(event) : false;
    }

}
