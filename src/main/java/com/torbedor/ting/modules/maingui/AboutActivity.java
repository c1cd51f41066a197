/*
 * About screen: onCreate builds the views, attaches a click action to each row and fills in the
 * version and update labels. Rows open the feedback page, share the app, check for an upgrade on
 * another thread, dial a phone number, open a web page in a browser, or show the licence screen.
 * The update label reflects whether CheckAppUpgradeFetcher already holds update info when the
 * screen is created.
 */
package com.torbedor.ting.modules.maingui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.activity.TingActivityBase;
import com.torbedor.ting.controls.HeadToolbar;
import com.torbedor.ting.modules.ThreadService;
import com.torbedor.ting.modules.feedback.FeedbackActivity;
import com.torbedor.ting.modules.fetchers.CheckAppUpgradeFetcher;
import com.torbedor.ting.modules.sns.ShareModule;
import com.torbedor.tingreader.R;

public class AboutActivity extends TingActivityBase {
	private TextView mVersion;
	private View mFeedback;
	private View mShare;
	private View mUpdate;
	private View mPhone;
	private View mWebHome;
	private View mLicence;
	private HeadToolbar mHeadBar;
	private TextView mUpdateInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: initListeners and initData dereference the fields set by initViews.
		initViews();
		initListeners();
		initData();
	}

	private void initViews() {
		setContentView(R.layout.layout_about);
		mHeadBar = (HeadToolbar) findViewById(R.id.headBar);
		mHeadBar.setTitle("关于");
		mVersion = (TextView) findViewById(R.id.tvVersion);
		mFeedback = findViewById(R.id.areaFeedback);
		mShare = findViewById(R.id.areaShare);
		mUpdate = findViewById(R.id.areaCheckUpgrade);
		mUpdateInfo = (TextView) findViewById(R.id.updateInfo);

		mPhone = findViewById(R.id.areaPhoneService);
		mWebHome = findViewById(R.id.areaEnterHomeSite);
		mLicence = findViewById(R.id.areaShowLicence);
	}

	private void initListeners() {
		mFeedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AppModule.getCurrentActivity(), FeedbackActivity.class);
				intent.putExtra("title", "反馈建议");
				intent.putExtra("url", "http://app-service.example/app/app.php?ca=feedback.index");
				AppModule.navigateToActivity(intent);
			}
		});
		mShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareModule.shareApp();
			}
		});
		mUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While CheckAppUpgradeFetcher reports a download in progress the tap does
				// nothing, so a second check is not started.
				if (!CheckAppUpgradeFetcher.mIsDownloading) {
					AppModule.showProgressDialog("正在检查更新...");
					// The fetch runs through ThreadService; the finally block hides the indicator
					// shown above whether the check succeeds or throws.
					ThreadService.runOnAnyThread(new Runnable() {
						@Override
						public void run() {
							try {
								CheckAppUpgradeFetcher fetcher = new CheckAppUpgradeFetcher(true);
								fetcher.fetchImpl();
							} catch (Exception ex) {
								ex.printStackTrace();
								AppModule.showToast("网络出错，请稍后再试！");
							} finally {
								AppModule.hideIndicator();
							}
						}
					});

				}
			}
		});
		mPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:4000000000"));
				AppModule.getContext().startActivity(intent);
			}
		});
		mWebHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					AppModule.openURLByBrowser("http://www.vendor-site.example/products/audio-app");
				} catch (Exception ex) {
					AppModule.showToast("请检查是否安装浏览器");
				}
			}
		});
		mLicence.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AboutActivity.this, LicenceActivity.class);
				// Passing cancelable true lets the back key leave the licence screen, which it
				// cannot when the extra is absent.
				intent.putExtra("cancelable", true);
				AboutActivity.this.startActivity(intent);
			}
		});
	}

	private void initData() {
		String version = getApkVer();
		// With an empty version from getApkVer the label shows only the prefix and the fixed
		// suffix.
		mVersion.setText("当前版本:" + version + "(118008)");

		// Red text when update info is already held, grey otherwise; the label is set only here in
		// onCreate and not updated after a check from this screen.
		if (CheckAppUpgradeFetcher.mUpdateInfo != null) {
			mUpdateInfo.setTextColor(Color.parseColor("#ffff0000"));
			mUpdateInfo.setText("有更新");

		} else {
			mUpdateInfo.setTextColor(Color.parseColor("#ff999999"));
			mUpdateInfo.setText("已是最新版");
		}
	}

	private String getApkVer() {
		// Returns the installed package's versionName, or the empty string if the package lookup
		// throws.
		String ver = "";
		try {
			Context ctx = AppModule.getContext();
			// 获取packagemanager的实例
			PackageManager packageManager = ctx.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(ctx.getPackageName(),
					0);
			ver = packInfo.versionName;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ver;
	}
}
