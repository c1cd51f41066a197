/*
 * A popup menu with four buttons for choosing a download directory: edit, current directory, SD
 * card and phone storage. The constructor inflates the layout and then wires each button, so that
 * a tap calls the matching method of the registered listener and then dismisses the menu.
 */
package com.torbedor.ting.modules.setting;

import android.content.Context;
import android.graphics.drawable.PaintDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.ting.modules.maingui.PopMenuBase;
import com.torbedor.tingreader.R;

public class SettingDownloadDirEnhancedMenuView extends PopMenuBase {
	
	public interface OnSettingDownloadDirEnhancedMenuListener {
		void onEdit();
		void onCurrentDownloadDir();
		void onSdCardDir();
		void onPhoneDir();
	}
	
	private OnSettingDownloadDirEnhancedMenuListener mOnSettingDownloadDirEnhancedMenuListener;
	
	private View mDirEdit;
	
	private View mCurrentDownloadDir;
	
	private View mSdCardDir;
	
	private View mPhoneDir;
	
	public SettingDownloadDirEnhancedMenuView(Context context) {
		super(context);
		
		initViews(context);
		initListeners();
	}

	private void initViews(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// The popup is sized to wrap the inflated content and made focusable; the content view is
		// set before the four buttons are looked up inside it.
		View view = inflater.inflate(R.layout.setting_downloaddir_enhanced_menu_view, null);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new PaintDrawable(android.R.color.transparent));
		setContentView(view);
		
		mDirEdit = view.findViewById(R.id.btnDirEdit);
		mCurrentDownloadDir = view.findViewById(R.id.btnCurrentDownloadDir);
		mSdCardDir = view.findViewById(R.id.btnSdCardDir);
		mPhoneDir = view.findViewById(R.id.btnPhoneDir);
	}

	/**
	 * Every handler calls the listener before dismiss and has no null check, so
	 * setOnSettingDownloadDirEnhancedMenuListener must be called before the menu can be tapped.
	 */
	private void initListeners() {
		mDirEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOnSettingDownloadDirEnhancedMenuListener.onEdit();
				dismiss();
			}
		});
		mCurrentDownloadDir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOnSettingDownloadDirEnhancedMenuListener.onCurrentDownloadDir();
				dismiss();
			}
		});
		mSdCardDir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOnSettingDownloadDirEnhancedMenuListener.onSdCardDir();
				dismiss();
			}
		});
		mPhoneDir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOnSettingDownloadDirEnhancedMenuListener.onPhoneDir();
				dismiss();
			}
		});
	}
	
	/**
	 * Only one listener is held; a later call replaces the earlier one.
	 */
	public void setOnSettingDownloadDirEnhancedMenuListener(OnSettingDownloadDirEnhancedMenuListener listener) {
		mOnSettingDownloadDirEnhancedMenuListener = listener;
	}
}
