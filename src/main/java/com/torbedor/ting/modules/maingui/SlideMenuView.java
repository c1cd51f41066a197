/*
 * Builds the slide menu from the slide_menu_view layout, attaches a click listener object to each
 * menu button, and keeps the night-mode row and the user info current. Construction inflates the
 * views and sets the night-mode row, which also starts a user-info refresh on TaskRunner. It then
 * registers the view with AccountChangeNotifier, so every account change triggers another refresh.
 * The avatar is shown at once as a rounded default and is handed to AvatarLoadCallback when a URL
 * is given.
 */
package com.torbedor.ting.modules.maingui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.componments.account.AccountChangeNotifier;
import com.torbedor.componments.account.EnumAccountChanged;
import com.torbedor.ting.base.BitmapUtils;
import com.torbedor.ting.base.Callback;
import com.torbedor.ting.base.image.ImageFetcher;
import com.torbedor.ting.modules.TaskRunner;
import com.torbedor.ting.modules.setting.NightModeSetting;
import com.torbedor.tingreader.R;

/**
 * 左侧滑动菜单视图
 */
public class SlideMenuView extends RelativeLayout implements Callback<EnumAccountChanged> {

	private View localButton;
	private View downloadButton;
	private View settingButton;

	/**
	 * Left package-visible, unlike most fields, and readable by the helper classes in this package
	 * that receive this view.
	 */
	ImageView avatarView;
	TextView userNameText;

	private TextView nightModeText;
	private ImageView nightModeIcon;

	public SlideMenuView(Context context) {
		super(context);
		initView();
		updateNightModeView();
		AccountChangeNotifier.addListener(this);
	}

	public SlideMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
		updateNightModeView();
		AccountChangeNotifier.addListener(this);
	}

	private void initView() {
		// The layout is inflated into this view itself, so the later findViewById calls on view
		// and on this search the same tree.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.slide_menu_view, this);
		nightModeText = (TextView) view.findViewById(R.id.txtNightMode);
		nightModeIcon = (ImageView) view.findViewById(R.id.ivNightMode);
		userNameText = (TextView) view.findViewById(R.id.txtUserName);
		localButton = view.findViewById(R.id.btnLocal);
		downloadButton = view.findViewById(R.id.btnDownloadManager);
		localButton.setOnClickListener(new LocalClickListener(this));
		downloadButton.setOnClickListener(new DownloadManagerClickListener(this));
		settingButton = view.findViewById(R.id.btnSetting);
		settingButton.setOnClickListener(new SettingClickListener(this));

		view.findViewById(R.id.btnFeedback).setOnClickListener(new FeedbackClickListener(this));
		view.findViewById(R.id.btnPersonalCenter).setOnClickListener(new PersonalCenterClickListener(this));
		view.findViewById(R.id.btnNightMode).setOnClickListener(new NightModeClickListener(this));
		avatarView = (ImageView) findViewById(R.id.imageView1);
	}

	/**
	 * Also starts a user-info refresh, so each call reloads account data too. In night mode the
	 * row shows the day-mode label with the sun icon; otherwise it shows the night-mode label with
	 * the night icon.
	 */
	final void updateNightModeView() {
		refresh();
		if (NightModeSetting.isNightMode()) {
			nightModeText.setText("日间模式");
			nightModeIcon.setImageResource(R.drawable.slide_icon_sun);
		} else {
			nightModeText.setText("夜间模式");
			nightModeIcon.setImageResource(R.drawable.slide_icon_night);
		}
	}

	public void refresh() {
		TaskRunner.execute(new UserInfoRefreshTask(this));
	}

	/**
	 * The rounded default is set before any fetch. A null or empty URL stops there; otherwise the
	 * unrounded default bitmap is passed to AvatarLoadCallback together with this view.
	 */
	protected void loadAvatar(String avatarUrl) {
		Resources res = getResources();
		Bitmap defaultBitmap = BitmapFactory.decodeResource(res, R.drawable.default_avatar);
		// The default is made square first and then rounded with a radius of 4.
		avatarView.setImageBitmap(BitmapUtils.toRounded(BitmapUtils.toSquare(defaultBitmap), 4));
		if (!TextUtils.isEmpty(avatarUrl)) {
			ImageFetcher.INSTANCE.fetch(avatarUrl, new AvatarLoadCallback(this, defaultBitmap));
		}
	}

	/**
	 * Every kind of account change leads to the same full refresh, and the enum value is not read.
	 */
	@Override
	public void onCallback(EnumAccountChanged data) {
		refresh();
	}
}
