/*
 * Hosts the app's main screen. On first run it sends the user to SplashActivity and closes.
 * Otherwise it inflates a MainFrameView, marks the main view as initialized, starts three
 * background fetches and passes the launch intent to IntentService. Lifecycle and key events go to
 * the frame view first, and a back key the view does not use opens an exit dialog. The frame view
 * exists only after the non-first-run path of onCreate and is dropped in onDestroy.
 */
package com.torbedor.ting.modules.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.activity.TingActivityBase;
import com.torbedor.ting.base.startup.Environment;
import com.torbedor.ting.modules.IntentService;
import com.torbedor.ting.modules.fetchers.CheckAppUpgradeFetcher;
import com.torbedor.ting.modules.fetchers.SearchKeywordFetcher;
import com.torbedor.ting.modules.fetchers.SplashFetcher;
import com.torbedor.ting.modules.guide.ExitAppDialog;
import com.torbedor.ting.modules.guide.GuideConfig;
import com.torbedor.ting.modules.maingui.MainFrameView;
import com.torbedor.ting.modules.push.PushManager;
import com.torbedor.ting.modules.splash.NewGuideActivity;
import com.torbedor.tingreader.R;

public class MainFaceActivity extends TingActivityBase {

	private MainFrameView mMainFrameView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On first run this activity finishes without setting any content, so mMainFrameView stays
		// null for this instance.
		if (Environment.isProductFirstRun()) {
			AppModule.navigateToActivity(SplashActivity.class);
			finish();
		} else {
			// 标记真正初启动应用
			Environment.markThisVersion();
			if (mMainFrameView == null)
				mMainFrameView = (MainFrameView) LayoutInflater.from(this).inflate(com.torbedor.tingreader.R.layout.main_gui_frame, null);
			setContentView(mMainFrameView);
			// SplashActivity reads this flag and skips its splash when both it and application
			// start-up are set.
			AppModule.hasMainViewInitialized = true;
			// 进入主界面之后，再启动更新、搜索热词获取。
			fetcher();
			// 处理intent
			IntentService.getInstance().receiveIntent(getIntent(), mMainFrameView);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// An intent delivered to the running activity takes the same IntentService path as the
		// launch intent, against the existing frame view.
		IntentService.getInstance().receiveIntent(intent, mMainFrameView);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The frame view gets first claim on every key. A back key it does not consume shows the
		// exit dialog and is reported as handled, so the default back handling never finishes the
		// activity.
		boolean ret = mMainFrameView.onKeyDown(keyCode, event);
		if (!ret) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				ExitAppDialog mExitAppDialog = new ExitAppDialog(this);
				mExitAppDialog.show();
				ret = true;
			} else {
				ret = super.onKeyDown(keyCode, event);
			}
		}
		return ret;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if (mMainFrameView != null) {
			mMainFrameView.onStart();
		}
		// Any exception from showing the push dialog is printed and swallowed, so onStart still
		// completes.
		try {
			//应用启动成功后显示推送对话框
			PushManager.showDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Needs the frame view to exist, which holds only after onCreate took the non-first-run path.
	 */
	public boolean canShowBookShelfDialog() {
		return mMainFrameView.isBookShelf();
	}
	
	@Override
	protected void onStop() {
		if (mMainFrameView != null) {
			mMainFrameView.onStop();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ViewGroup parent = null;
		// The view gets its own onDestroy first, then is detached from its parent and the
		// reference is cleared, so this instance no longer holds it.
		if (mMainFrameView != null) {
			mMainFrameView.onDestroy();
			parent = (ViewGroup) mMainFrameView.getParent();
			if (parent != null) {
				parent.removeView(mMainFrameView);
			}
		}
		mMainFrameView = null;
	}

	private void tryNewIndicator() {
		// Opens NewGuideActivity with empty transitions, only when GuideConfig reports the first
		// entry into the guide.
		if (GuideConfig.isFirstRunForEnterGuide()) {
			Intent intent = new Intent();
			intent.setClass(this, NewGuideActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.anim_empty, R.anim.anim_empty);
		}
	}

	private void fetcher() {
		// Each fetch is started with beginFetchAsync, so onCreate does not wait for splash,
		// upgrade or search keyword data.
		new SplashFetcher().beginFetchAsync();
		new CheckAppUpgradeFetcher().beginFetchAsync();
		new SearchKeywordFetcher().beginFetchAsync();
	}

	@Override
	public void finish() {
		// Every finish, including the first-run one, uses an empty enter animation and a fade-out
		// exit.
		setNavigateBackAnimation(R.anim.anim_empty, R.anim.alpha_from_1_to_0);
		super.finish();
	}

}
