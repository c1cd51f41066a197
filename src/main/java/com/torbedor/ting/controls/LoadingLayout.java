/*
 * The header of a pull-to-refresh list, with one text line and one image. Separate calls switch it
 * between its pull, release and refreshing states. The refreshing state starts a frame animation,
 * and reset stops it and puts back the still image.
 */
package com.torbedor.ting.controls;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbedor.tingreader.R;

public class LoadingLayout extends FrameLayout {

	private String pullLabel = "下拉刷新";
	private String refreshingLabel = "正在加载";
	private String releaseLabel = "松开刷新";

	/**
	 * The label setters only store text; it shows on the next reset, pullToRefresh,
	 * releaseToRefresh or refreshing call.
	 */
	private final TextView headerText;
	private ImageView mPullAnimPic;
	private AnimationDrawable animationDrawable;

	public LoadingLayout(Context context, int mode) {
		super(context);

		LayoutInflater inflater = LayoutInflater.from(context);
		ViewGroup header = (ViewGroup) inflater.inflate(
				R.layout.pull_to_refresh_header, this);
		headerText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		mPullAnimPic = (ImageView) header.findViewById(R.id.pull_anim_pic);
	}

	public void reset() {
		headerText.setText(pullLabel);
		endLoadAnim();
	}

	public void releaseToRefresh() {
		headerText.setText(releaseLabel);
	}

	public void setPullLabel(String pullLabel) {
		this.pullLabel = pullLabel;
	}

	public void refreshing() {
		headerText.setText(refreshingLabel);
		startLoadAnim();
	}

	public void setRefreshingLabel(String refreshingLabel) {
		this.refreshingLabel = refreshingLabel;
	}

	public void setReleaseLabel(String releaseLabel) {
		this.releaseLabel = releaseLabel;
	}

	public void pullToRefresh() {
		headerText.setText(pullLabel);
	}

	public void setTextColor(int color) {
		headerText.setTextColor(color);
	}

	public void startLoadAnim() {
		mPullAnimPic.setImageResource(R.drawable.anim_list_pull);
		// The animation is started from the drawable just set, so the drawable is read after
		// setImageResource.
		animationDrawable = (AnimationDrawable) mPullAnimPic.getDrawable();
		animationDrawable.start();
	}

	public void endLoadAnim() {
		// The image may not be an AnimationDrawable here, for example when reset runs before any
		// refresh; the exception is swallowed and the still image is set anyway.
		try {
			animationDrawable = (AnimationDrawable) mPullAnimPic.getDrawable();
			animationDrawable.stop();
		} catch (Exception e) {

		}
		mPullAnimPic.setImageResource(R.drawable.pull1);
	}

	public void setPullPercent(int percent) {
		System.out.println("LoadingLayout " + percent);
		// Example: 99 shows the pull image and 100 or more shows pull0, which marks the point
		// where releasing will refresh.
		if (percent < 100) {
			mPullAnimPic.setImageResource(R.drawable.pull);
		} else {
			mPullAnimPic.setImageResource(R.drawable.pull0);
		}
	}
}
