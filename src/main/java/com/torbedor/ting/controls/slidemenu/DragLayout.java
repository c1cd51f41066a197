/*
 * Slide-out menu container: dragging or flinging the front panel (child 1) to the right reveals
 * the menu panel (child 0). Finger moves and Scroller steps both update the pixel offset mOffset,
 * kept within 0..mRange, and pass it to dispatchDragEvent. That method turns the offset into a
 * fraction, redraws both panels through their canvas transforms and reports changes to the
 * DragListener.
 */
package com.torbedor.ting.controls.slidemenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.nineoldandroids.view.ViewHelper;

public class DragLayout extends FrameLayout {
	private CustomViewGroup mGroupViewLeft;
	private DragMainLayout mGroupViewRight;
	private GestureDetector mInterceptDetector;
	private GestureDetector mFlingDetector;
	/**
	 * Maximum slide distance in pixels, 80% of the menu width, so a 1000 px menu gives 800.
	 */
	private int mRange;
	private Status mStatus = Status.Close;

	private DragListener mDragListener;
	private Scroller mScroller;
	private float mLastX;
	private float mLastY;
	private int mWidth;

	private int mHeight;
	private int mOffset;

	public DragLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mInterceptDetector = new GestureDetector(context, mInterceptScrollListener);
		mFlingDetector = new GestureDetector(context, mFlingListener);
	}
	
	public void setDragListener(DragListener dragListener) {
		mDragListener = dragListener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Child 0 must be a CustomViewGroup and child 1 a DragMainLayout, or these casts throw.
		mGroupViewLeft = (CustomViewGroup) getChildAt(0);
		mGroupViewRight = (DragMainLayout) getChildAt(1);
		mGroupViewRight.setDragLayout(this);
		
		mGroupViewLeft.setClickable(true);
		mGroupViewRight.setClickable(true);
	}
	
	public ViewGroup getMainPanel() {
		return mGroupViewRight;
	}
	
	public ViewGroup getMenuPanel() {
		return mGroupViewLeft;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		mWidth = mGroupViewLeft.getMeasuredWidth();
		mHeight = mGroupViewLeft.getMeasuredHeight();
		mRange = (int) (mWidth * 0.8f);
		// The right padding keeps menu content inside the strip the front panel uncovers; a 1000
		// px width gives 200 px of padding.
		mGroupViewLeft.setPadding(0, 0, mWidth - mRange, 0);

	}

 

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Both panels stay laid out full size at the origin, and sliding happens only in their
		// canvas transforms.
		mGroupViewLeft.layout(0, 0, mWidth, mHeight);
		mGroupViewRight.layout(0, 0, mWidth, mHeight);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// The down point is recorded here because onTouchEvent never sees the DOWN when a
			// gesture is intercepted part way through, and later move deltas need it.
			mLastX = ev.getX();
			mLastY = ev.getY();
		}
		// Whether to intercept is decided by mInterceptScrollListener.onScroll.
		return mInterceptDetector.onTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				mLastX = event.getX();
				mLastY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// On release, the menu opens past 30% of the range: with mRange 800, an offset of
				// 241 opens and 240 closes. A fling detected on the same event runs after this
				// switch, and its startScroll replaces the one started here.
				if (mOffset > mRange * 0.3f) {
					open(true);
				} else {
					close();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				float currentX = event.getX();
				float currentY = event.getY();
				float detalX = currentX - mLastX;
				float detalY = currentY - mLastY;
				mLastX = currentX;
				mLastY = currentY;
				// The compound assignment truncates to int, so an offset of 100 plus a 12.7 px
				// move gives 112.
				mOffset += detalX;
				if (mOffset < 0) {
					mOffset = 0;
				} else if (mOffset > mRange) {
					mOffset = mRange;
				}
				dispatchDragEvent(mOffset);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mFlingDetector.onTouchEvent(event);
	}

	private void dispatchDragEvent(int offset) {
		float offsetPercent = offset / ((float) mRange);
		animateView(offsetPercent);

		if (null != mDragListener) {
			mDragListener.onDrag(offsetPercent);
			// mStatus still holds the previous state here and getStatus recomputes it, so onClose
			// and onOpen fire only when an end state is first reached.
			Status lastStatus = mStatus;
			if (lastStatus != getStatus() && mStatus == Status.Close) {
				mDragListener.onClose();
			} else if (lastStatus != getStatus() && mStatus == Status.Open) {
				mDragListener.onOpen();
			}
		}
	}

	private void animateView(float percent) {
		float mainScale = 1.0f - 0.4f * percent;
		mGroupViewRight.setTranslate(mOffset, 0);
		mGroupViewRight.setScale(mainScale, mainScale);
		mGroupViewRight.postInvalidate();

		// 这里我们让左面板的内容，跟随偏移的过程，从alpha 0 变化到 1
		ViewHelper.setAlpha(mGroupViewLeft, percent);
		
		// The menu slides from -width/2.3 to 0 and grows from 0.5 to 1.0 scale. A 1000 px menu at
		// 0.5 sits near -217 px with scale 0.75.
		float menuTranslateX = -mGroupViewLeft.getWidth() / 2.3f + mGroupViewLeft.getWidth() / 2.3f * percent;
		mGroupViewLeft.setTranslate(menuTranslateX, 0);
		
		float menuScale = 0.5f + 0.5f * percent;
		mGroupViewLeft.setScale(menuScale, menuScale);
		mGroupViewLeft.postInvalidate();

		// The background tint fades from opaque black at 0 to transparent at 1. At 0.5 its alpha
		// is 255 + (int)(-127.5) = 128.
		getBackground().setColorFilter(evaluate(percent, Color.BLACK, Color.TRANSPARENT), PorterDuff.Mode.SRC_OVER);
	}

	private GestureDetector.SimpleOnGestureListener mInterceptScrollListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (getStatus() == Status.Drag) {
				return true;
			}
			if (getStatus() == Status.Open && Math.abs(distanceX) > Math.abs(distanceY)) {
				return true;
			}
			
			// distanceX is the previous X minus the current X, so a negative value means the
			// finger is moving right.
			if (mGroupViewRight.isEnableViewPager() && distanceX < 0 && Math.abs(distanceX) > Math.abs(distanceY)) {
				return true;
			}
			
			return false;
		}
	};
	
	private GestureDetector.SimpleOnGestureListener mFlingListener = new GestureDetector.SimpleOnGestureListener() {
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Only the direction counts: any rightward fling opens and any other fling closes.
			if (velocityX > 0) {
				open();
			} else {
				close();
			}
			return true;
		}
	};

	public Status getStatus() {
		if (mOffset == 0) {
			mStatus = Status.Close;
		} else if (mOffset == mRange) {
			mStatus = Status.Open;
		} else {
			mStatus = Status.Drag;
		}
		return mStatus;
	}

	public void open() {
		open(true);
	}

	public void open(boolean isSmooth) {
		if (isSmooth) {
			// Scrolls from the current offset to mRange over 500 ms. A zero duration makes the
			// next computeScroll jump straight to the end.
			mScroller.startScroll(mOffset, 0, mRange - mOffset, 0, 500);
			postInvalidate();
		} else {
			mScroller.startScroll(mOffset, 0, mRange - mOffset, 0, 0);
			postInvalidate();
		}
	}

	public void close() {
		close(true);
	}

	public void close(boolean isSmooth) {
		if (isSmooth) {
			mScroller.startScroll(mOffset, 0, -mOffset, 0, 500);
			postInvalidate();
		} else {
			mScroller.startScroll(mOffset, 0, -mOffset, 0, 0);
			postInvalidate();
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			mOffset = mScroller.getCurrX();
			dispatchDragEvent(mOffset);
		}
	}

	// 按比例在两个ARGB颜色之间逐通道插值
	private Integer evaluate(float fraction, Object startValue, Integer endValue) {
		int startInt = (Integer) startValue;
		int startA = (startInt >> 24) & 0xFF;
		int startR = (startInt >> 16) & 0xFF;
		int startG = (startInt >> 8) & 0xFF;
		int startB = startInt & 0xFF;

		int endInt = endValue;
		int endA = (endInt >> 24) & 0xFF;
		int endR = (endInt >> 16) & 0xFF;
		int endG = (endInt >> 8) & 0xFF;
		int endB = endInt & 0xFF;

		// Each channel is the start value plus the truncated fraction of the difference, and the
		// four bytes are packed back as ARGB.
		return (startA + (int) (fraction * (endA - startA))) << 24 | ((startR + (int) (fraction * (endR - startR))) << 16)
				| ((startG + (int) (fraction * (endG - startG))) << 8) | (startB + (int) (fraction * (endB - startB)));
	}

 

	public interface DragListener {
		void onOpen();

		void onClose();

		void onDrag(float percent);
	}
}
