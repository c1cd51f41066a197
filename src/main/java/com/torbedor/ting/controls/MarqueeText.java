/*
 * TextView that scrolls its text sideways when the text is wider than its parent, using a linear
 * Scroller. startMarquee resets to the start position and scrolls the overflow over 5 seconds;
 * computeScroll moves the view on each frame and, once the scroll ends, posts a MarqueeRestartTask
 * after one second unless stopMarquee has set the stop flag.
 */
package com.torbedor.ting.controls;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

public class MarqueeText extends TextView {
	private Scroller scroller;
	private int scrollStartX;
	private int scrollStartY;
	/**
	 * Set by stopMarquee to keep computeScroll from posting further restarts.
	 */
	private boolean scrollStopped;

	private Handler handler;

	public MarqueeText(Context context) {
		super(context);
		initScroller();
		handler =  new Handler();
	}

	public MarqueeText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initScroller();
		handler =  new Handler();
	}

	public MarqueeText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScroller();
		handler =  new Handler();
	}

	private void initScroller() {
		scrollStopped = false;
		scroller = new Scroller(getContext(), new LinearInterpolator());
		scrollStartX = getScrollX();
		scrollStartY = getScrollY();
	}

	@Override
	public void computeScroll() {
		// Called by the framework during drawing; invalidate requests another frame while the
		// scroller is still moving.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			invalidate();
		} else {
			scheduleScroll();
		}
	}

	private void scheduleScroll() {
		if (!scrollStopped) {
			handler.postDelayed(new MarqueeRestartTask(this), 1000L);
		}
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
	}

	public void startMarquee() {
		scrollStopped = false;
		// Jumps back to the start so each run covers the full overflow.
		scrollTo(scrollStartX, scrollStartY);
		int overflowWidth = getOverflowWidth();
		if (overflowWidth > 0) {
			// Moves the overflow width across over 5000 ms: text 300 px wide in a 200 px parent
			// scrolls 100 px in 5 seconds; with no overflow nothing scrolls.
			scroller.startScroll(scrollStartX, scrollStartY, overflowWidth, 0, 5000);
			invalidate();
		}
	}

	public void stopMarquee() {
		scrollStopped = true;
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
		// The abort happens first, so the reset position is not overwritten by a later scroll
		// step.
		scrollTo(scrollStartX, scrollStartY);
	}

	/**
	 * 计算指定文字在当前字体下的宽度
	 */
	private int measureTextWidth(String text, float textsize) {
		Paint textPaint = new Paint();
		textPaint.setTextSize(textsize);
		return (int) textPaint.measureText(text);
	}

	/**
	 * 获取超出父view的长度
	 */
	private int getOverflowWidth() {
		View parent = (View) getParent();
		int width = 0;
		int parentWidth = 0;
		// Uses a new Paint with only the text size set, measuring the current text.
		int textWidth = measureTextWidth(getText().toString(), getTextSize());
		// With no parent or a parent not yet laid out (width 0), the overflow is 0; a negative
		// difference is also clamped to 0.
		if (null != parent && parent.getWidth() > 0) {
			parent = (View) getParent();
			parentWidth = parent.getWidth();
			int diff =  textWidth - parentWidth;
			width = diff < 0 ? 0 : diff;
		}
		return width;

	}
}
