/*
 * A RelativeLayout base class that swallows all touches while disabled, records when its first
 * layout pass has finished, and offers helpers that run work on the UI thread or after that first
 * layout. Every constructor ends by calling the overridable buildView hook, so subclasses set up
 * their content there. Deferred actions are posted through Handlers created on the calling thread,
 * so that thread must have a Looper, normally the main thread.
 */
package com.torbedor.ting.controls;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class RelativeLayoutEx extends RelativeLayout {

	public RelativeLayoutEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		buildView();
	}

	public RelativeLayoutEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		buildView();
	}

	public RelativeLayoutEx(Context context) {
		super(context);
		buildView();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A disabled layout swallows every touch event
		if (!super.isEnabled()) {
			return true;
		}else {
			return super.onInterceptTouchEvent(ev);
		}
	}
	
	private boolean hasLayouted = false;
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Set after the superclass has positioned the children, so pollers see it only once sizes
		// are known.
		hasLayouted = true;
	}
	
	protected void buildView() {
	}
	
	protected void onBeginProfileDraw() {

	}

	protected void onEndProfileDraw() {
	}
	
	
	public Activity getActivity() {
		return (Activity) getContext();
	}
	
	/**
	 * Unlike the String overload, this sets the text directly on the calling thread.
	 */
	protected void setTextViewText(int TextViewId, int libStringId) {
		((TextView)findViewById(TextViewId)).setText(libStringId);
	}
	
	protected void setTextViewText(final int TextViewId, final String text) {
		runOnDispatcher(new Runnable() {
			
			@Override
			public void run() {

				((TextView)findViewById(TextViewId)).setText(text);
			}
		});
	}
	
	protected void runOnDispatcher(final Runnable task) {
		// The context must be an Activity; any other context fails this cast.
		Activity act = (Activity) getContext();
		act.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				task.run();
			}
		});
	}
	
	public void pushActionAfterInitLayout(final Runnable action) {
		
		// Once laid out, the action is still posted rather than run inline, so it never runs
		// inside the caller's stack.
		if (hasLayouted) {
			pushActionOnNextFrame(action);
		}else {
			// Poll until the first layout pass has completed
			Handler mainHandler = new Handler();
			// Checks again every 200 ms; when layout has finished, the action runs directly inside
			// this callback.
			mainHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (!hasLayouted) {
						pushActionAfterInitLayout(action);
					}else {
						action.run();
					}
				}
			}, 200);
		}
	}
	
	protected void pushActionOnNextFrame(final Runnable action) {

        Handler mainHandler = new Handler();
        mainHandler.post(new Runnable() {

            @Override
            public void run() {

                action.run();
            }
        });
	}
}
