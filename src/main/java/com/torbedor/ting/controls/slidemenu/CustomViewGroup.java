/*
 * RelativeLayout that draws its children through a canvas translation, scale and rotation held in
 * fields, leaving layout bounds unchanged. The setters only store values, so the caller must
 * invalidate to see them.
 */
package com.torbedor.ting.controls.slidemenu;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CustomViewGroup extends RelativeLayout {

	protected float mScaleX = 1f;
	protected float mScaleY = 1f;
	protected float mTranslateX = 0;
	protected float mTranslateY = 0;
	protected float mDegrees = 0;

	public CustomViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomViewGroup(Context context) {
		super(context);
	}
	
	public void setTranslate(float tx, float ty){
		mTranslateX = tx;
		mTranslateY = ty;
	}
	
	public void setScale(float sx, float sy){
		mScaleX = sx;
		mScaleY = sy;
	}
	
	public void setDegrees(float d){
		mDegrees = d;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.save();
		canvas.translate(mTranslateX, mTranslateY);
		// Scaling pivots on the left edge's vertical middle after the translation. With height
		// 1000 and scale 0.8, the children shrink toward (0, 500).
		canvas.scale(mScaleX, mScaleY, 0 , canvas.getHeight()*.5f);
		canvas.rotate(mDegrees);
		super.dispatchDraw(canvas);
		canvas.restore();
	}
}
