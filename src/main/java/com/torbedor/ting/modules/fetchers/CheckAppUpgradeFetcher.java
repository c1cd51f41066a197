/*
 * Checks the server for a new app version and shows an update dialog. It downloads the APK with a
 * progress notification and opens the installer only if the file carries this app's package name
 * and signatures. When the server marks an update as forced, the flag and the raw JSON are saved
 * in TingSetting so later runs can rebuild the dialog from storage; with a forced update,
 * cancelling or handing off to the installer exits the app. The dialog, click and download
 * listeners share fields, and mDownloadAndInstall must run before any download callback because it
 * creates the notification builder and manager those callbacks use.
 */
package com.torbedor.ting.modules.fetchers;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.InternetStateMgr;
import com.torbedor.ting.base.TingSetting;
import com.torbedor.ting.base.log.LogRoot;
import com.torbedor.ting.base.net.http.DownloadListener;
import com.torbedor.ting.base.net.http.HttpUtils_2;
import com.torbedor.ting.base.net.http.TingHttpUtils;
import com.torbedor.ting.controls.dialog.TingMessageBox;
import com.torbedor.ting.modules.ThreadService;
import com.torbedor.ting.modules.config.PATH;
import com.torbedor.tingreader.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

public class CheckAppUpgradeFetcher extends AbsFetcher {
	private static final String URL = "http://app.example/app/app.php?ca=Client_Sys.Update";
	private String mPath;
	/**
	 * When true, a non-zero server code is shown to the user as a toast; the no-argument
	 * constructor leaves it false.
	 */
	public boolean mNeedShowInfo;

	public CheckAppUpgradeFetcher(boolean needShowInfo) {
		super();
		this.mNeedShowInfo = needShowInfo;
	}

	public CheckAppUpgradeFetcher() {
		super();
	}

	@Override protected boolean isNeedFetch() {
		return true;
	}

	@Override public void fetchImpl() throws Exception {

		// The server is queried when online or when no forced upgrade is stored. Only when offline
		// with a stored forced upgrade is the saved JSON replayed instead.
		if (InternetStateMgr.getInstance(AppModule.getContext()).hasInternet() 
				|| !hasThisVersionHasForceUpgrade()) {
			byte[] data = TingHttpUtils.getData(URL);
			String jsonStr = new String(data);
			Result<UpdateInfo> result = parse(jsonStr);

			// A non-zero code, including the -1 that parse sets on malformed JSON, never shows the
			// dialog.
			if (result.code != 0) {
				if (mNeedShowInfo) {
					AppModule.showToast(result.msg);
				}
			} else {
				if(result.body.forceUpgrade) {
					// The flag and the JSON are stored together so the offline branch can rebuild
					// the same UpdateInfo.
					setThisVersionHasForceUpgrade(true);
					setForceUpgradeStr(jsonStr);
				}
				AppModule.hideIndicator();
				doUpgrade(result.body);
			}
		} else {
			String jsonStr = getForceUpgradeStr();
			Result<UpdateInfo> result = parse(jsonStr);
			if (result.code == 0) {
				doUpgrade(result.body);
			}
		}
	}

	/**
	 * A non-zero code fills only msg, and a zero code fills a body from four fields, where
	 * forced_update equal to 1 means forced. A missing field or malformed JSON yields code -1 with
	 * a fixed message instead of throwing.
	 */
	private Result<UpdateInfo> parse(String jsonStr) {
		Result<UpdateInfo> result = new Result<UpdateInfo>();
		try {
			JSONObject json = new JSONObject(jsonStr);
			result.code = json.getInt("code");

			if (result.code != 0) {
				result.msg = json.getString("msg");
			} else {
				JSONObject bodyObject = json.getJSONObject("body");
				result.body = new UpdateInfo();
				result.body.title = bodyObject.getString("title");
				result.body.content = bodyObject.getString("content");
				result.body.downloadUrl = bodyObject.getString("apk_download_url");
				result.body.forceUpgrade = bodyObject.getInt("forced_update") == 1;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result.code = -1;
			result.msg = "检查更新JSON结构错误";
		}

		return result;
	}

	private void doUpgrade(final UpdateInfo updateInfo) {
		// Kept in a static field because the click and download listeners read the update from
		// there, not from this parameter.
		mUpdateInfo = updateInfo;
		ThreadService.waitFor(1000);
		ThreadService.runOnUiThread(new Runnable() {
			@Override public void run() {
				Activity currentActivity = AppModule.getCurrentActivity();
				// With no foreground activity the dialog is skipped for this run.
				if (currentActivity == null) {
					return;
				}
				TingMessageBox box = new TingMessageBox(currentActivity);
				box.configYesButton("立即更新");
				box.configNoButton("取消");
				box.setOnOkClickListener(mDownloadAndInstall);
				box.setOnCancelListener(mCancelListener);
				box.setTitle(updateInfo.title);
				box.setContent(updateInfo.content);
				box.setCancelable(false);
				box.show();
			}
		});
	}

	public static UpdateInfo mUpdateInfo;
	/**
	 * Shared by every instance. The download button does nothing while this is true, and both
	 * completion and interruption reset it.
	 */
	public static boolean mIsDownloading = false;

	private final DownloadListener mDownloadListener = new DownloadListener() {
		long lastUpdatedTime;

		@Override public void onPrepared(long totalLength) {
		}

		@Override public void onInterrupted(Exception reason) {
			try {
				mIsDownloading = false;
				mNotificationManager.cancel(NOTIFY_ID);
				// A forced update offers a retry dialog wired to the same listeners, so cancelling
				// it still exits the app; an optional update only shows a toast.
				if (mUpdateInfo.forceUpgrade) {
					ThreadService.runOnUiThread(new Runnable() {
						@Override public void run() {
							TingMessageBox box = new TingMessageBox(AppModule.getContext());
							box.configYesButton("点击重试");
							box.configNoButton("取消");
							box.setOnOkClickListener(mDownloadAndInstall);
							box.setOnCancelListener(mCancelListener);
							box.setTitle("提示:");
							box.setContent("网络不给力，下载失败。");
							box.setCancelable(false);
							box.show();
						}
					});
				} else {
					AppModule.showToast("下载失败，请稍后重试");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override public void onDownloadProgressChanged(long downloadedSize, long totalLength) {
			try {
				// The percentage is computed in long arithmetic before the cast. Example:
				// 3,500,000 of 7,000,000 bytes gives 50.
				int progress = (int) (100L * downloadedSize / totalLength);

				LogRoot.debug("tr", "totalLength:" + totalLength + "  downloadedSize:" + downloadedSize + "   percent:"
						+ progress);
				// 进度通知至多每秒刷新一次，完成时除外
				if (System.currentTimeMillis() - lastUpdatedTime < 1000 && progress != 100) {
					return;
				}
				lastUpdatedTime = System.currentTimeMillis();
				mBuilder.setProgress(100, progress, false);
				mBuilder.setContentText(progress + "%");
				mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override public void onCompleted() {
			try {
				mIsDownloading = false;
				// A file not signed like the installed app is handled as a failed download, taking
				// the same retry-or-toast path.
				if (!isSignedAsThisApp(mPath)) {
					onInterrupted(new Exception("apk signature does not match installed package"));
					return;
				}
				Intent intent1 = new Intent(Intent.ACTION_VIEW);
				// Opens the downloaded file as an APK through a file URI, with NEW_TASK set
				// because the intent is started from an application context.
				intent1.setDataAndType(Uri.parse("file://" + mPath), "application/vnd.android.package-archive");
				intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				AppModule.navigateToActivityWithAppContext(intent1);

				mNotificationManager.cancel(NOTIFY_ID);
				// With a forced update, the app exits right after handing off to the installer.
				if (mUpdateInfo.forceUpgrade) {
					AppModule.exitApp();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	private Notification.Builder mBuilder;
	private NotificationManager mNotificationManager;
	private static final int NOTIFY_ID = 4;

	private final View.OnClickListener mDownloadAndInstall = new View.OnClickListener() {
		@Override public void onClick(View v) {

			try {
				// Taps while a download is running are ignored.
				if (!mIsDownloading) {
					Context context = AppModule.getContext();
					mNotificationManager = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					mBuilder = new Notification.Builder(AppModule.getContext());
					mBuilder.setTicker(AppModule.getString(R.string.app_name));
					mBuilder.setContentTitle(AppModule.getString(R.string.app_name));
					mBuilder.setSmallIcon(R.drawable.ic_notify);
					mBuilder.setProgress(100, 0, false);
					mNotificationManager.notify(NOTIFY_ID, mBuilder.build());

					// The target path is derived from the download URL and kept in mPath for the
					// signature check in onCompleted.
					mPath = PATH.getApkFilePath(mUpdateInfo.downloadUrl);
					mIsDownloading = true;
					HttpUtils_2.downloadDataAsync(mUpdateInfo.downloadUrl, mPath, mDownloadListener);
					if (mUpdateInfo.forceUpgrade) {
						AppModule.showProgressDialog(R.string.tip_indicator_upgrading, false);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	private final View.OnClickListener mCancelListener = new View.OnClickListener() {
		@Override public void onClick(View v) {
			if (mUpdateInfo.forceUpgrade) {
				AppModule.exitApp();
			}
		}
	};
	/**
	 * A preference store shared by all instances, created during class initialization from the
	 * application context.
	 */
	private static TingSetting mSetting = new TingSetting(AppModule.getAppContext(), "check_app_update");

	/**
	 * Accepts the APK only when it parses, has at least one signature, declares this app's package
	 * name and has a signature array equal to the installed package's. Any exception counts as a
	 * mismatch.
	 */
	private static boolean isSignedAsThisApp(String apkPath) {
		try {
			Context context = AppModule.getAppContext();
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !context.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Each setter and getter pair must use the same key; the flag and the saved JSON are stored
	 * under two separate keys.
	 */
	private void setThisVersionHasForceUpgrade(boolean t) {
		String key = "force_upgrade_118008_816233";
		mSetting.setBoolean(key, t);
	}

	private boolean hasThisVersionHasForceUpgrade() {
		String key = "force_upgrade_118008_816233";
		return mSetting.getBoolean(key, false);
	}

	private String getForceUpgradeStr() {
		String key = "force_upgrade_data118008_816233";
		return mSetting.getString(key, "");
	}

	private void setForceUpgradeStr(String value) {
		String key = "force_upgrade_data118008_816233";
		mSetting.setString(key, value);
	}

}
