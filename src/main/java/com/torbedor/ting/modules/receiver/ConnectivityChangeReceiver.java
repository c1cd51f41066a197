/*
 * Reacts to connectivity-change broadcasts once the application has initialized. On Wi‑Fi it may
 * restart failed chapter downloads and closes any pending traffic prompt. On mobile data while
 * remote media is playing it stops downloads, pauses playback and asks the user whether to
 * continue. Whenever internet is available it also starts background fetching and the splash image
 * fetch. The static abortingToConfirm flag ties the automatic pause to a later resume: it is set
 * when playback is paused for the prompt, and cleared by the prompt's buttons or by a return to
 * Wi‑Fi.
 */
package com.torbedor.ting.modules.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.lang.ref.WeakReference;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.BootStrap;
import com.torbedor.ting.base.InternetStateMgr;
import com.torbedor.ting.base.log.LogRoot;
import com.torbedor.ting.controls.dialog.TingAlertMessageBox;
import com.torbedor.ting.controls.dialog.TingMessageBox;
import com.torbedor.ting.modules.DownloadChapterService;
import com.torbedor.ting.modules.ThreadService;
import com.torbedor.ting.modules.fetchers.SplashFetcher;
import com.torbedor.ting.modules.media.TingPlayerController;
import com.torbedor.ting.modules.setting.PlayerBehavior;

public class ConnectivityChangeReceiver extends BroadcastReceiver {
	/**
	 * True from an automatic pause on mobile data until the user answers or Wi‑Fi returns. A Wi‑Fi
	 * switch resumes playback only while it is set, so playback paused for other reasons is not
	 * restarted.
	 */
	protected static boolean abortingToConfirm;
	/** The traffic prompt, held weakly so that it does not keep its activity alive. */
	private static WeakReference<TingMessageBox> prompt;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any exception from the handling is logged and swallowed, so a failure never propagates
		// out of the broadcast callback.
		try {
			LogRoot.debug("tr", "ccr raised");
			internalOnReceive(context, intent);
		} catch (Exception ex) {
			LogRoot.error("tr", ex);
		}
	}

	public void internalOnReceive(Context context, Intent intent) {
		// Broadcasts that arrive before the application has initialized are ignored entirely.
		if (!AppModule.hasApplicationInitialized())
			return;

		AppModule.startupOnce(context);

		InternetStateMgr internetMgr = InternetStateMgr.getInstance(context);

		// ---------- 自动下载 ----------
		doAutoDownloadWhenWifiActived(context);

		// ---------- 流量保护
		doTrafficProtection(context);

		// ---------- 有网络时启动后台获取 ----------
		if (internetMgr.hasInternet()) {
			// Runs only when internet is available. Auto-download and traffic protection above run
			// on every broadcast, with or without a connection.
			BootStrap.launchBackgroundFetcher(context);

			// ---------- 获取开屏图片
			SplashFetcher.getInstance().beginFetchAsync();
		}
	}

	/**
	 * When Wi‑Fi auto-download is enabled and Wi‑Fi is connected, queues a restart of failed
	 * chapter downloads on the download thread instead of doing that work inside the broadcast
	 * callback.
	 */
	public static void doAutoDownloadWhenWifiActived(Context context) {
		if (PlayerBehavior.isWifiAutoDownload()) {
			InternetStateMgr internetMgr = InternetStateMgr.getInstance(context);
			if (internetMgr.hasWifi()) {
				ThreadService.runOnDownloadThread(new Runnable() {
					@Override
					public void run() {
						DownloadChapterService.getInstance().startFailDownloadTasks();
					}
				});
			}
		}
	}

	public static void doTrafficProtection(Context context) {
		InternetStateMgr internetMgr = new InternetStateMgr(context);
		// Nothing is done when protection is switched off.
		if (!PlayerBehavior.isTrafficProtectionEnable())
			return;

		final TingPlayerController mediaCtl = AppModule.getPlayController();
		if (internetMgr.hasWifi()) {
			// Back on Wi‑Fi, closes the alert box and the traffic prompt if it is still showing. A
			// reference that has been collected yields null and is skipped.
			TingAlertMessageBox.hideDialog();
			TingMessageBox shown = prompt == null ? null : prompt.get();
			if (shown != null && shown.isShowing())
				shown.dismiss();
			// Playback resumes only if this receiver paused it. The flag is cleared first, so a
			// second Wi‑Fi broadcast resumes nothing.
			if (abortingToConfirm) {
				abortingToConfirm = false;
				mediaCtl.resume();
			}
		} else if (internetMgr.hasMobile() && mediaCtl.hasPlayTask() && mediaCtl.isPlaying() && mediaCtl.isPlayingRemoteMedia()) {
			// 移动网络下播放在线内容时，停止所有下载并暂停播放，等待用户确认
			ThreadService.runOnDownloadThread(new Runnable() {
				@Override
				public void run() {
					DownloadChapterService.getInstance().stopAllDownloadTasks(false);
				}
			});

			// The pause happens at once on this thread, while the download stop is queued on the
			// download thread, so the two are not ordered against each other.
			mediaCtl.pause();
			abortingToConfirm = true;
			// With no current activity, no prompt appears and the flag stays set, so only a later
			// switch to Wi‑Fi resumes playback.
			Activity act = AppModule.getCurrentActivity();
			if (act != null) {
				TingMessageBox dialog = new TingMessageBox(act, "流量保护", "已切换到非WIFI网络，是否要继续播放");
				// Only the latest prompt is tracked, and a later Wi‑Fi switch dismisses it.
				prompt = new WeakReference<TingMessageBox>(dialog);
				
				dialog.setCanceledOnTouchOutside(true);
				
				// OK resumes playback and cancel stops it. Both clear the flag, so a later Wi‑Fi
				// switch does not resume playback again.
				dialog.setOnOkClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						mediaCtl.resume();
						abortingToConfirm = false;
					}
				});
				dialog.setOnCancelListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						mediaCtl.stop();
						abortingToConfirm = false;
					}
				});
				dialog.show();
			}
		}
	}

}
