/*
 * Overlay tutorial on the play screen that advances through three images, one per tap, then hides
 * itself and marks the play guide as seen in GuideConfig. The images are looked up in
 * onFinishInflate, so the view has to be inflated from a layout that contains them; show only
 * makes the overlay visible and does not reset the step.
 */
package com.torbedor.ting.modules.guide;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.nineoldandroids.view.ViewHelper;
import com.torbedor.iReader.tools.Util;
import com.torbedor.tingreader.R;

public class GuidePlayView extends RelativeLayout {
	/**
	 * Steps are checked in order, so each tap advances exactly one step.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mView1.getVisibility() == View.VISIBLE) {
				mView1.setVisibility(View.GONE);
				mView2.setVisibility(View.VISIBLE);
			} else if (mView2.getVisibility() == View.VISIBLE) {
				mView2.setVisibility(View.GONE);
				mView3.setVisibility(View.VISIBLE);

				// The third image is placed relative to the chapter-detail layout in the parent;
				// if that view is absent it stays at its layout position.
				ViewGroup parentView = (ViewGroup) getParent();
				View infoView = parentView
						.findViewById(R.id.ll_chapter_detail_layout);
				if (infoView == null) {
					return;
				}

				float x = ViewHelper.getX(infoView);
				// For example, a detail view at y 200 with height 400 puts the image at 200 + 100
				// + 50 dp converted to pixels.
				float y = ViewHelper.getY(infoView)
						+ infoView.getMeasuredHeight() / 4.0f
						+ Util.dipToPixel(getContext(), 50);

				ViewHelper.setX(mView3, x);
				ViewHelper.setY(mView3, y);
			} else if (mView3.getVisibility() == View.VISIBLE) {
				setVisibility(View.GONE);
				GuideConfig.setIsFirstRunForPlayGuide();
			}
		}
	};
	private View mView1;
	private View mView2;
	private View mView3;

	public GuidePlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
		setOnClickListener(mOnClickListener);
	}

	private void initViews() {
		// Black at alpha 0xc8 (200 of 255), dimming the screen beneath the guide.
		setBackgroundColor(Color.parseColor("#c8000000"));
		mView1 = findViewById(R.id.imageView1);
		mView2 = findViewById(R.id.imageView2);
		mView2.setVisibility(View.GONE);
		mView3 = findViewById(R.id.imageView3);
		mView3.setVisibility(View.GONE);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}
}
