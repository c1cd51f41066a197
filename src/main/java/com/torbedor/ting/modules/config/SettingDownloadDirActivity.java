/*
 * Screen for choosing between phone storage and an SD card as the download location. onCreate
 * first computes the two candidate path strings. It then picks one of two layouts depending on
 * whether an SD card root exists, and binds the selection rows only in the two-volume layout.
 * Finally it matches the saved folder from SettingPrefs against each volume to mark which one is
 * selected. The onlyPhoneStorage flag, set while choosing the layout, gates every later step that
 * touches SD card views, since those views exist only in the two-volume layout.
 */
package com.torbedor.ting.modules.config;

import android.graphics.Color;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torbedor.ting.base.AppEnv;
import com.torbedor.ting.base.StorageUtils;
import com.torbedor.ting.base.TingActivityBase;
import com.torbedor.ting.base.file.FileHelper;
import com.torbedor.ting.controls.HeadToolbar;
import com.torbedor.tingreader.R;

public class SettingDownloadDirActivity extends TingActivityBase {

	String phoneDir;
	String sdcardDir;
	private HeadToolbar headToolbar;
	private View locationView;
	private View sdcardView;
	private boolean onlyPhoneStorage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initPaths();
		initLayout();
		bindClicks();
		restoreSelection();
	}

	protected void initPaths() {
		phoneDir = String.format("", StorageUtils.getPhoneStorageRoot(AppEnv.getContext()));
		try {
			// When the card root is not writable, the path is built under the app's
			// Android/data/<package>/files folder on the card instead of at the root.
			if (StorageUtils.isSdcardRootWritable()) {
				sdcardDir = String.format("", StorageUtils.getSdcardRoot(AppEnv.getContext()));
			} else {
				AppEnv.getContext().getExternalFilesDir(null);
				sdcardDir = String.format("%s/Android/data/%s/files/SampleListen", StorageUtils.getSdcardRoot(AppEnv.getContext()),getPackageName());
			}
		} catch (Exception e) {
			sdcardDir = "";
		}
	}
	
	/**
	 * 初始化布局
	 */
	protected void initLayout() {
		String phoneRoot = StorageUtils.getPhoneStorageRoot(AppEnv.getContext());
		String sdCardRoot = StorageUtils.getSdcardRoot(AppEnv.getContext());
		// The single-volume layout is chosen only when the phone root exists and the card root is
		// null or missing; every other combination, including a missing phone root, gets the
		// two-volume layout.
		if ((phoneRoot != null && FileHelper.exists(phoneRoot)) && (sdCardRoot == null || !FileHelper.exists(sdCardRoot))) {
			setContentView(R.layout.activity_download_default_dir);
			onlyPhoneStorage = true;
			headToolbar = (HeadToolbar) findViewById(R.id.headToolbar);
			headToolbar.setTitleText("设置下载路径");
			// Called after setContentView so its findViewById lookups resolve against this layout.
			updateCapacity();
		} else {
			setContentView(R.layout.activity_download_dir);
			locationView = findViewById(R.id.locationSeleted);
			sdcardView = findViewById(R.id.sdcardSeleted);
			headToolbar = (HeadToolbar) findViewById(R.id.headToolbar);
			headToolbar.setTitleText("设置下载路径");
			updateCapacity();
		}
	}

	private void bindClicks() {
		// The single-volume layout has no selection rows, and locationView and sdcardView stay
		// null there, so listeners are bound only in the two-volume case.
		if (!onlyPhoneStorage) {
			locationView.setOnClickListener(new PhoneDirClickListener(this));
			sdcardView.setOnClickListener(new SdcardDirClickListener(this));
		}
		
	}

	private void restoreSelection() {
		String dir = SettingPrefs.getDownloadDir();
		// In the single-volume layout the saved folder is shown as the phone path with no
		// selection marks, even if it does not exist.
		if (onlyPhoneStorage) {
			phoneDir = dir;
			updatePathLabels();
		}else{
			if (dir != null && FileHelper.exists(dir)) {
				String phoneRoot = StorageUtils.getPhoneStorageRoot(AppEnv.getContext());
				// same free space is taken as the same storage volume
				if (FileHelper.exists(phoneRoot) && dir != null
						&& !dir.isEmpty()
						&& (dir.startsWith(phoneRoot) || StorageUtils.getFreeBytes(phoneRoot) == StorageUtils
								.getFreeBytes(dir))) {
					updateStorageSelection(0);
					phoneDir = dir;
					updatePathLabels();
				} else {
					String sdcardRoot = StorageUtils.getSdcardRoot(AppEnv.getContext());
					if (FileHelper.exists(sdcardRoot) && dir != null
							&& !dir.isEmpty()
							&& (dir.startsWith(sdcardRoot) || StorageUtils.getFreeBytes(sdcardRoot) == StorageUtils
									.getFreeBytes(dir))) {
						updateStorageSelection(1);
						sdcardDir = dir;
						updatePathLabels();
					} else {
						updatePathLabels();
						AppEnv.showToast(R.string.tip_dir_cannotread);
						updateStorageSelection(2);
					}
				}
			} else {
				updateStorageSelection(2);
			}
		}
	}




	/**
	 * State 0 marks phone storage, 1 marks the SD card, and 2 hides both check images; any other
	 * value changes nothing.
	 */
	private void updateStorageSelection(int state) {
		switch (state) {
		case 0:
			findViewById(R.id.imgPhoneSelected).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.setLocalDownloadDir))
					.setTextColor(Color.parseColor(""));
			((TextView) findViewById(R.id.setSdcardDownloadDir))
					.setTextColor(Color.parseColor(""));
			findViewById(R.id.imgSdcardSelected).setVisibility(View.GONE);
			break;
		case 1:
			findViewById(R.id.imgPhoneSelected).setVisibility(View.GONE);
			((TextView) findViewById(R.id.setLocalDownloadDir))
					.setTextColor(Color.parseColor(""));
			((TextView) findViewById(R.id.setSdcardDownloadDir))
					.setTextColor(Color.parseColor(""));
			findViewById(R.id.imgSdcardSelected).setVisibility(View.VISIBLE);
			break;
		case 2:
			findViewById(R.id.imgPhoneSelected).setVisibility(View.GONE);
			((TextView) findViewById(R.id.setLocalDownloadDir))
					.setTextColor(Color.parseColor(""));
			((TextView) findViewById(R.id.setSdcardDownloadDir))
					.setTextColor(Color.parseColor(""));
			findViewById(R.id.imgSdcardSelected).setVisibility(View.GONE);
			break;
		}

	}

	/**
	 * Fills each present volume's free and total text plus a usage bar, and hides the row of a
	 * volume whose root is null or missing.
	 */
	private void updateCapacity() {
		View loactionLayout = findViewById(R.id.locationSeleted);
		String phone = StorageUtils.getPhoneStorageRoot(AppEnv.getContext());
		String sdcard = StorageUtils.getSdcardRoot(AppEnv.getContext());
		if (phone != null && FileHelper.exists(phone)) {
			long toalByte = StorageUtils.getTotalBytes(phone);
			long freeByte = StorageUtils.getFreeBytes(phone);
			loactionLayout.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.phoneCapacity)).setText(String.format(
					"可用：%s,总共：%s",
					Formatter.formatFileSize(AppEnv.getAppContext(), freeByte),
					Formatter.formatFileSize(AppEnv.getAppContext(), toalByte)));
			ProgressBar phoneProcessBar = (ProgressBar) findViewById(R.id.loactionProcessBar);
			// The bar counts in KiB so byte totals fit an int. A total of 32,000,000,000 bytes
			// gives max 31,250,000; with 8,000,000,000 free, progress is 23,437,500, about three
			// quarters used.
			phoneProcessBar.setMax((int) (toalByte / 1024));
			phoneProcessBar.setProgress((int) ((toalByte - freeByte) / 1024));
		} else {
			loactionLayout.setVisibility(View.GONE);
		}
		// The SD card row exists only in the two-volume layout, so it is skipped when only phone
		// storage is shown.
		if (!onlyPhoneStorage) {
			View sdcardayout = findViewById(R.id.sdcardSeleted);
		if (sdcard != null && FileHelper.exists(sdcard)) {
			long toalByte = StorageUtils.getTotalBytes(sdcard);
			long freeByte = StorageUtils.getFreeBytes(sdcard);
			sdcardayout.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.sdcardCapacity)).setText(String
					.format("可用：%s,总共：%s",
							Formatter.formatFileSize(AppEnv.getAppContext(), freeByte),
							Formatter.formatFileSize(AppEnv.getAppContext(), toalByte)));
			ProgressBar sdProssBar = (ProgressBar) findViewById(R.id.sdcardProcessBar);
			sdProssBar.setMax((int) (toalByte / 1024));
			sdProssBar.setProgress((int) ((toalByte - freeByte) / 1024));
		} else {
			sdcardayout.setVisibility(View.GONE);
		}
	}
	}

	/**
	 * Writes the current path strings into the labels; the SD card label is touched only when that
	 * layout is shown.
	 */
	private void updatePathLabels() {
		((TextView) findViewById(R.id.phoneLoaction)).setText(phoneDir);
		if (!onlyPhoneStorage) {
			((TextView) findViewById(R.id.sdcardLoaction)).setText(sdcardDir);
		}
	}
}
