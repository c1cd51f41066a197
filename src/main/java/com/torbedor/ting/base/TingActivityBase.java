/*
 * Base activity that keeps app-wide state in step with its lifecycle, picks screen transitions
 * from an "anim_mode" intent extra, applies night-mode brightness, queues work until the activity
 * is started, and shows dialogs through runOnUiThread. Enter transitions are staged by
 * applyAnimMode or setEnterAnim and used right after startActivity; exit transitions are staged in
 * onCreate and used in finish. Each staged pair is cleared once used. Setting skipInit turns off
 * the context, brightness, animation, registry and queue handling while the current-activity
 * tracking and logging still run.
 */
package com.torbedor.ting.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.torbedor.ting.base.log.TingLog;
import com.torbedor.ting.controls.dialog.FeedBackDialog;
import com.torbedor.ting.controls.dialog.LoadingDialog;
import com.torbedor.ting.modules.ActivityLifecycleRegistry;
import com.torbedor.ting.modules.sns.callback.SnsCallbackHandler;
import com.torbedor.ting.modules.sns.share.SnsShareManager;
import com.torbedor.ting.modules.setting.NightModeSetting;
import com.torbedor.tingreader.R;

import java.util.LinkedList;
import java.util.Queue;

public class TingActivityBase extends Activity {
	public static final int ANIM_MODE_DEFAULT = 0;
	public static final int ANIM_MODE_SLIDE = 1;
	public static final int ANIM_MODE_PLAYLIST = 2;
	public static final int ANIM_MODE_EMPTY = 3;
	public static final int ANIM_MODE_ALPHA = 4;
	public static final int ANIM_MODE_SCALE = 5;

	FeedBackDialog alertDialog;
	FeedBackDialog confirmDialog;
	LoadingDialog progressDialog;
	/**
	 * Transition resource ids waiting to be played: the enter pair for the next startActivity, the
	 * exit pair for finish; 0 means nothing is staged.
	 */
	private int pendingEnterAnim;
	private int pendingEnterAnimOut;
	private int pendingExitAnim;
	private int pendingExitAnimOut;

	/**
	 * True between onStart/onRestart and onStop; runWhenStarted uses it to run work at once or
	 * queue it.
	 */
	protected boolean started;
	private boolean progressCancelable;
	public boolean progressCancelled;
	private Queue<Runnable> pendingRunnables = new LinkedList<Runnable>();
	/**
	 * Read in onCreate, so a subclass must set it before calling super.onCreate for it to take
	 * effect.
	 */
	protected boolean skipInit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TingLog.info("tr", "TingActivity " + getClass().getSimpleName() + " onCreate " + toString());
		// load app context
		AppContext.setCurrentActivity(this);
		updateDisplayMetrics();
		if (!skipInit) {
			AppContext.setContext(getApplicationContext());
			applyScreenBrightness();

			// The launching intent's mode picks the pair played when this activity finishes;
			// SLIDE, SCALE and unknown values fall back to the same pair as DEFAULT.
			int animMode = getIntent().getIntExtra("anim_mode", ANIM_MODE_DEFAULT);
			if (animMode == ANIM_MODE_PLAYLIST) {
				setExitAnim(R.anim.slide_back_in_scale_longer, R.anim.playlist_center_to_bottom);
			} else {
				if (animMode == ANIM_MODE_DEFAULT) {
					setExitAnim(R.anim.slide_back_in_scale, R.anim.slide_back_out_translate);
				} else if (animMode == ANIM_MODE_EMPTY) {
					setExitAnim(R.anim.anim_empty, R.anim.anim_empty);
				} else if (animMode == ANIM_MODE_ALPHA) {
					setExitAnim(R.anim.slide_in_alpha, R.anim.slide_out_alpha);
				} else {
					setExitAnim(R.anim.slide_back_in_scale, R.anim.slide_back_out_translate);
				}
			}
			ActivityLifecycleRegistry.register(this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		AppContext.setCurrentActivity(this);
		TingLog.info("tr", "TingActivity " + getClass().getSimpleName() + " onNewIntent " + toString());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateDisplayMetrics();
	}

	@Override
	protected void onResume() {
		TingLog.info("tr", "TingActivity " + getClass().getSimpleName() + " onResume");
		super.onResume();
		AppContext.setCurrentActivity(this);
		// sns
		SnsShareManager.onActivityResume(this);
		// Context and brightness are set again on each resume, so a night-mode change made while
		// away takes effect on return.
		if (!skipInit) {
			AppContext.setContext(this);
			applyScreenBrightness();
		}
	}

	@Override
	protected void onStart() {
		TingLog.info("tr", "TingActivity " + getClass().getSimpleName() + " onStart");
		super.onStart();
		started = true;
		AppContext.setCurrentActivity(this);
		if (!skipInit) {
			AppContext.setContext(this);
			// Work queued by runWhenStarted while stopped runs here; when skipInit is set the
			// queue is not drained.
			runPendingRunnables();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		started = true;
		AppContext.setCurrentActivity(this);
		if (!skipInit) {
			runPendingRunnables();
		}
	}

	@Override
	protected void onStop() {
		TingLog.info("tr", "TingActivity " + getClass().getSimpleName() + " onStop");
		super.onStop();
		// cleanup dialogs
		hideProgressDialog();
		if (progressCancelable) {
			cancelProgressDialog();
		}
		started = false;
	}

	@Override
	protected void onDestroy() {
		TingLog.info("tr", "TingActivity " + getClass().getSimpleName() + " onDestroy");
		AppContext.removeActivity(this);
		ActivityLifecycleRegistry.unregister(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		TingLog.info("tr", "TingActivity " + getClass().getSimpleName() + " onPause");
		super.onPause();
		SnsShareManager.onActivityPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		AppContext.setCurrentActivity(this);
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result with request code 32973 is forwarded to the SNS callback
		// handler.
		if (resultCode == Activity.RESULT_OK && requestCode == 32973) {
			SnsCallbackHandler.getInstance().onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void startActivity(Intent intent) {
		// overridePendingTransition affects only the transition just requested, so the staged
		// enter pair is applied right after super.startActivity.
		applyAnimMode(intent.getIntExtra("anim_mode", ANIM_MODE_DEFAULT));
		super.startActivity(intent);
		applyEnterAnim();
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		applyAnimMode(intent.getIntExtra("anim_mode", ANIM_MODE_DEFAULT));
		super.startActivityForResult(intent, requestCode);
		applyEnterAnim();
	}

	/**
	 * Maps a mode to an enter pair for the activity being opened; a value with no branch leaves
	 * any pair already staged by setEnterAnim in place.
	 */
	public void applyAnimMode(int animMode) {
		if (animMode == ANIM_MODE_SLIDE) {
			setEnterAnim(R.anim.slide_in_translate, R.anim.slide_out_scale);
		} else if (animMode == ANIM_MODE_PLAYLIST) {
			setEnterAnim(R.anim.playlist_bottom_to_center, R.anim.slide_out_scale_longer);
		} else if (animMode == ANIM_MODE_DEFAULT) {
			setEnterAnim(R.anim.anim_empty, R.anim.anim_empty);
		} else if (animMode == ANIM_MODE_EMPTY) {
			setEnterAnim(R.anim.slide_back_in_scale_longer, R.anim.playlist_center_to_bottom);
		} else if (animMode == ANIM_MODE_ALPHA) {
			setEnterAnim(R.anim.slide_in_alpha, R.anim.slide_out_alpha);
		} else if (animMode == ANIM_MODE_SCALE) {
			setEnterAnim(R.anim.scale_from_0_to_1, R.anim.anim_empty);
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Plays the exit pair staged in onCreate; it must follow super.finish to apply to the
		// closing transition.
		applyExitAnim();
	}

	private void updateDisplayMetrics() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		ScreenUtils.setScreenWidth(dm.widthPixels);
		ScreenUtils.setScreenHeight(dm.heightPixels);
	}

	/**
	 * Runs the task now if started, otherwise queues it in order until the next onStart or
	 * onRestart.
	 */
	protected void runWhenStarted(Runnable run) {
		if (started) {
			run.run();
		} else {
			pendingRunnables.offer(run);
		}
	}

	public void setEnterAnim(int inAnim, int outAnim) {
		pendingEnterAnim = inAnim;
		pendingEnterAnimOut = outAnim;
	}

	public void setExitAnim(int inAnim, int outAnim) {
		pendingExitAnim = inAnim;
		pendingExitAnimOut = outAnim;
	}

	private void applyEnterAnim() {
		// Both ids must be non-zero; the reset afterwards keeps a later start from replaying the
		// same pair.
		if (pendingEnterAnim != 0 && pendingEnterAnimOut != 0) {
			overridePendingTransition(pendingEnterAnim, pendingEnterAnimOut);
		}
		pendingEnterAnim = 0;
		pendingEnterAnimOut = 0;
	}

	private void applyExitAnim() {
		if (pendingExitAnim != 0 && pendingExitAnimOut != 0) {
			overridePendingTransition(pendingExitAnim, pendingExitAnimOut);
		}
		pendingExitAnim = 0;
		pendingExitAnimOut = 0;
	}

	private void runPendingRunnables() {
		Runnable runnable = null;
		// Drains in FIFO order until poll returns null, so tasks queued while draining also run.
		while ((runnable = pendingRunnables.poll()) != null) {
			runnable.run();
		}
	}

	public void applyScreenBrightness() {
		try {
			boolean isNight = NightModeSetting.isNightMode();
			Window window = getWindow();
			WindowManager.LayoutParams params = getWindow().getAttributes();
			// Window brightness is a 0 to 1 fraction: night mode fixes it at 0.1, otherwise the 0
			// to 255 system value is scaled, e.g. 128 gives about 0.50.
			if (isNight) {
				params.screenBrightness = 0.1f;
			} else {
				params.screenBrightness = getSystemBrightness() / 255f;
			}
			window.setAttributes(params);
		} catch (Settings.SettingNotFoundException e) {
			TingLog.error("tr", e);
		}
	}

	public void showProgressDialog(String message) {
		showProgressDialog(message, true);
	}

	public void showProgressDialog(String message, boolean isCanceable) {
		// Records whether onStop should cancel this dialog and clears the public cancelled flag
		// that callers can read.
		progressCancelable = isCanceable;
		progressCancelled = false;
		TingLog.info("tr","ProgressDialog cancel:" + progressCancelled + "   "+ getClass().getSimpleName());
		// runOnUiThread lets these dialog methods be called from any thread; on the UI thread the
		// task runs at once.
		runOnUiThread(new ShowProgressRunnable(this, message, isCanceable));
	}

	public void showMessage(String content) {
		runOnUiThread(new ShowMessageRunnable(this, content));
	}


	public void cancelProgressDialog() {
		// Flag is set before the UI task runs, so a reader sees the cancellation immediately.
		progressCancelled = true;
		TingLog.info("tr", "ProgressDialog cancel:" + progressCancelled);
		runOnUiThread(new CancelProgressRunnable(this));
	}

	public void hideProgressDialog() {
		runOnUiThread(new HideProgressRunnable(this));
	}

	/**
	 * Builds and returns the dialog without showing it.
	 */
	public FeedBackDialog createDialog(String title, String message, View.OnClickListener positive, View.OnClickListener negative) {
		FeedBackDialog dialog = new FeedBackDialog(TingActivityBase.this);
		dialog.setTitleText(title);
		dialog.setMessageText(message);
		dialog.setPositiveClickListener(positive);
		dialog.setNegativeClickListener(negative);
		return dialog;
	}

	public void showDialog(String title, String message, View.OnClickListener positive) {
		// Shorthand with no negative listener and the cancel option set to true.
		showDialog(title, message, positive, null, true);
	}

	public void showDialog(String title, String message, View.OnClickListener positive, View.OnClickListener negative, boolean shouldCancelStuffOnNegativeClick) {
		runOnUiThread(new ShowDialogRunnable(this, title, message, positive, negative, shouldCancelStuffOnNegativeClick));
	}

	public void showAlert(String title, String message) {
		runOnUiThread(new ShowAlertRunnable(this, title, message));
	}

	private int getSystemBrightness() throws Settings.SettingNotFoundException {
		// Throws SettingNotFoundException when the brightness setting is absent;
		// applyScreenBrightness catches it.
		return Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
	}
}
