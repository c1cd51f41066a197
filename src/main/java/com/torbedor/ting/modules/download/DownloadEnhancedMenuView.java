/*
 * Popup menu that offers three download actions covering the whole list: start all, stop all and
 * edit all. The constructor inflates the layout before wiring the click handlers. Each click
 * forwards to the registered listener and then dismisses the popup.
 */
package com.torbedor.ting.modules.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.torbedor.ting.controls.pop.MenuPopupWindow;
import com.torbedor.tingreader.R;

public class DownloadEnhancedMenuView extends MenuPopupWindow {
	/* 全部开始下载按钮 */
	private View mStartAllDownloadTask;
	/* 全部停止下载按钮 */
	private View mStopAllDownloadTask;
	/* 全部编辑按钮 */
	private View mEditAllDownloadTask;
	/**
	 * Receives the three menu actions. It must be set through setOnDownloadEnhancedMenuListener
	 * before any button is clicked, because every click handler calls it directly.
	 */
	private OnDownloadEnhancedMenuListener mOnDownloadEnhancedMenuListener;

	public DownloadEnhancedMenuView(Context context) {
		super(context);

		// The views must be found before initListeners runs, because that method attaches handlers
		// to the fields assigned here.
		initViews(context);

		initListeners();
	}

	private void initViews(Context context) {
		// The layout is inflated with no parent and then installed as the popup's whole content
		// through setContentView.
		View view = LayoutInflater.from(context).inflate(
				R.layout.download_enhanced_menu_view, null);
		setContentView(view);

		mStartAllDownloadTask = view
				.findViewById(R.id.downloadStartAllDownloadTask);

		mStopAllDownloadTask = view
				.findViewById(R.id.downloadStopAllDownloadTask);

		mEditAllDownloadTask = view
				.findViewById(R.id.downloadEditAllDownloadTask);
	}

	private void initListeners() {
		mStartAllDownloadTask.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The callback runs before dismiss, so the popup is still showing while the
				// listener handles the action.
				mOnDownloadEnhancedMenuListener.onStartAllDownloadTask();
				dismiss();
			}
		});

		mStopAllDownloadTask.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mOnDownloadEnhancedMenuListener.onStopAllDownloadTask();
				dismiss();
			}
		});

		mEditAllDownloadTask.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mOnDownloadEnhancedMenuListener.onEditAllDownloadTask();
				dismiss();
			}
		});
	}

	public void setOnDownloadEnhancedMenuListener(
			OnDownloadEnhancedMenuListener listener) {
		mOnDownloadEnhancedMenuListener = listener;
	}

	public interface OnDownloadEnhancedMenuListener {
		public abstract void onStartAllDownloadTask();

		public abstract void onStopAllDownloadTask();

		public abstract void onEditAllDownloadTask();
	}
}
