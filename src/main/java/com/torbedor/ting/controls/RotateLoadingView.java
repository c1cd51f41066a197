/*
 * A view that spins a bitmap around its centre for as long as its animation runs. The animation
 * only stores its progress fraction and asks for a redraw; onDraw turns that fraction into a
 * rotation angle. setDrawable must be called before the first draw.
 */
package com.torbedor.ting.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

public class RotateLoadingView extends View {

	private Animation mAnimation = new Animation() {
		
		// Repeats forever, giving one linear revolution every 1000 ms.
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		setFillAfter(true);
		setRepeatMode(Animation.RESTART);
		setRepeatCount(Animation.INFINITE);
		setInterpolator(new LinearInterpolator());
		setDuration(1000);
		};
		
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// The progress fraction runs from 0 to 1 on each pass; for example, 0.25 becomes 90
			// degrees in onDraw.
			mInterpolatedTime = interpolatedTime;
			postInvalidate();
		}
	};
	private float mInterpolatedTime;
	private float mDegrees;
	private float mRadius;
	private BitmapDrawable mDrawable;
	
	public RotateLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setDrawable(int resId){
		mDrawable = (BitmapDrawable) getResources().getDrawable(resId);
	}
	
	public void beginRotate(){
		startAnimation(mAnimation);
	}
	
	public void stopRotate(){
		clearAnimation();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// The radius is computed once, but it is computed again while the width is still 0. The
		// bounds are square, using the width for both sides.
		if (mRadius == 0) {
			int width = getWidth();
			mRadius = width*0.5f;
			mDrawable.setBounds(0, 0, width, width);
		}
		mDegrees = 360*mInterpolatedTime;
		canvas.rotate(mDegrees,mRadius,mRadius);
		mDrawable.draw(canvas);
	}
}
