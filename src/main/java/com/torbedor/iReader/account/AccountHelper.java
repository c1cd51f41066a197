/*
 * Gets a user id or an auth token from a separate installed client app through a bound service.
 * getAccount scans installed packages for qualifying clients and picks one. loginByClient then
 * binds to that client's service and, on a worker thread, waits for the connection, makes one call
 * on the provider and unbinds. Results go to the listener's onResult, with onError first on most
 * failures, for example -100 when no client qualifies, -103 when binding is refused and -500 on
 * other exceptions.
 */
package com.torbedor.iReader.account;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class AccountHelper {
	private static final String PACKAGE_NAME_FREE = "com.chaozh.iReaderFree";
	private static final String PACKAGE_NAME_START = "com.chaozh.iReader";
	private static final String API_VERSION_NAME = "com.torbedor.iReader.account.api.version";
	private static final String IREADER_SIGN = "7934ddf98821f51128f8cdeda3171277";
	public static final int API_VERSION_VALUE = 2;

	private static final String SERVICE_ACTION = "com.torbedor.iReader.Account";
	/**
	 * Lock and monitor shared by onServiceConnected and the worker thread that waits for
	 * mProvider.
	 */
	private Object mLocker = new Object();
	private IAccountProviderListener mListener;
	private IAccountProvider mProvider;
	private String mServicePackageName;
	private boolean mIgnoreCheckSDKVer;
	private boolean mEnableShowLogin;
	/**
	 * On connection, mProvider is set and the waiting worker is woken under mLocker; a disconnect
	 * just clears mProvider.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mProvider = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			synchronized (mLocker) {
				mProvider = IAccountProvider.Stub.asInterface(service);
				mLocker.notify();
			}
		}
	};

	private String mAppId;

	public AccountHelper(String appid, IAccountProviderListener listener) {
		mAppId = appid;
		mListener = listener;
		// Showing the login screen in the provider is on by default.
		mEnableShowLogin = true;
	}

	public final void enableShowLogin(boolean enable) {
		mEnableShowLogin = enable;
	}

	public final void ignoreCheckSDKVer(boolean value) {
		mIgnoreCheckSDKVer = value;
	}

	public final void getAccount(Context ctx, boolean onlyUid) {
		ArrayList<String> aviliblePackages = new ArrayList<String>();
		boolean ret = getAviliblePackages(ctx, aviliblePackages);
		// getAviliblePackages returns true only after adding a package, so a false ret means no
		// qualifying client and leads to -100.
		if (ret && aviliblePackages.isEmpty() && !mIgnoreCheckSDKVer) {
			if (mListener != null) {
				mListener.onError(-101);
				mListener.onResult(false, null, null);
			}

		} else if (!ret) {
			if (mListener != null) {
				mListener.onError(-100);
				mListener.onResult(false, null, null);
			}

		} else {
			// The Free package is preferred when present; otherwise the first match, in
			// installed-package order, is used.
			if (aviliblePackages.contains(PACKAGE_NAME_FREE)) {
				mServicePackageName = PACKAGE_NAME_FREE;

			} else if (!aviliblePackages.isEmpty()) {
				mServicePackageName = aviliblePackages.get(0);

			} else {
				mServicePackageName = null;
			}

			try {
				// A SecurityException raised while binding reports -102, and any other exception
				// reports -500.
				loginByClient(ctx, onlyUid);

			} catch (SecurityException e) {
				if (mListener != null) {
					mListener.onError(-102);
					mListener.onResult(false, null, null);
				}

			} catch (Exception e) {
				if (mListener != null) {
					mListener.onError(-500);
					mListener.onResult(false, null, null);
				}
			}
		}
	}

	/**
	 * True when at least one installed client passes the prefix, API version and signature checks.
	 */
	public static final boolean hasValidClient(Context ctx) {
		ArrayList<String> aviliblePackages = new ArrayList<String>();
		return getAviliblePackages(ctx, aviliblePackages);
	}

	public final String getPackageHash(Context ctx) {
		return Util.getPackageSignatureByPackageName(ctx, ctx.getPackageName());
	}

	/**
	 * Keeps a package only if its name starts with the prefix, its meta-data API version is at
	 * least API_VERSION_VALUE, its signature hash equals IREADER_SIGN, and its app is enabled or
	 * has no ApplicationInfo. Example: meta-data "1" or a non-number fails the version check,
	 * while "2" passes it.
	 */
	private static final boolean getAviliblePackages(Context context, List<String> outPackageList) {
		boolean hasPackage = false;
		PackageInfo info = null;
		String packageName = null;
		List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); ++i) {
				info = pinfo.get(i);
				if (info != null) {
					packageName = info.packageName;
				}

				if (info != null && packageName != null && packageName.startsWith(PACKAGE_NAME_START)) {
					String apiVersionStr = getMetaDataValue(context, packageName, AccountHelper.API_VERSION_NAME, "0");
					int apiVersionInt = 0;
					try {
						// A value that does not parse leaves 0, which fails the version check.
						apiVersionInt = Integer.parseInt(apiVersionStr);
					} catch (Exception e) {
					}

					if (apiVersionInt >= API_VERSION_VALUE) {
						String packageMd5 = Util.getPackageSignatureByPackageName(context, packageName);
						if (IREADER_SIGN.equals(packageMd5) && (info.applicationInfo == null || info.applicationInfo.enabled)) {
							outPackageList.add(packageName);
							hasPackage = true;
						}
					}
				}
			}
		}
		return hasPackage;
	}

	/**
	 * Falls back to def when the key or the package is missing.
	 */
	private static final String getMetaDataValue(Context context, String packageName, String name, String def) {
		String value = getMetaDataValue(context, packageName, name);
		return value != null ? value : def;
	}

	private static final String getMetaDataValue(Context context, String packageName, String name) {
		Object value = null;
		PackageManager packageManager = context.getPackageManager();
		try {
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			if (applicationInfo != null && applicationInfo.metaData != null) {
				value = applicationInfo.metaData.get(name);
			}

			if (value == null) {
				return null;
			}

		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
		// Non-string meta-data values, such as integers, are turned into text here.
		return value.toString();
	}

	private final void loginByClient(final Context ctx, final boolean onlyUid) {
		// An already-bound provider is reused without binding again.
		boolean ret = mProvider != null;
		if (mProvider == null) {
			Intent intent = new Intent(SERVICE_ACTION);
			// An explicit package, so only the chosen client's service is bound.
			intent.setPackage(mServicePackageName);
			ret = ctx.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// A refused bind reports -103 at once, without starting the worker thread.
		if (!ret) {
			if (mListener != null) {
				mListener.onError(-103);
				mListener.onResult(false, null, null);
			}

		} else {
			// The wait runs on a new thread, so getAccount returns at once and the listener calls
			// below arrive on that thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The check and the wait share the lock with onServiceConnected's notify,
						// so a connection that arrives first is seen rather than missed.
						synchronized (mLocker) {
							if (mProvider == null) {
								mLocker.wait();
							}
						}
						if (onlyUid) {
							// In uid-only mode, success means a non-empty uid, and the token
							// passed on is always null.
							String uid = mProvider.getTorbedorUID(mAppId);
							// Unbinding after the single call means the next getAccount binds
							// afresh.
							ctx.unbindService(mServiceConnection);
							mProvider = null;
							if (mListener != null) {
								mListener.onResult(!TextUtils.isEmpty(uid), uid, null);
							}

						} else {
							AuthToken authToken = new AuthToken();
							mProvider.enbaleShowLogin(mEnableShowLogin);
							// authByCode fills authToken; on failure, its error number goes to
							// onError before onResult.
							boolean ret = mProvider.authByCode(mAppId, authToken);
							if (mListener != null) {
								if (!ret) {
									mListener.onError(authToken.getErrorNo());
								}
								mListener.onResult(ret, authToken.getUid(), authToken.getToken());
							}

							ctx.unbindService(mServiceConnection);
							mProvider = null;
						}

					} catch (Exception ex) {
						ex.printStackTrace();
						// Unbind errors are ignored so that the listener is still told -500.
						try {
							ctx.unbindService(mServiceConnection);
						} catch (Exception e) {
						}
						mProvider = null;
						if (mListener != null) {
							mListener.onError(-500);
							mListener.onResult(false, null, null);
						}
					}
				}
			}).start();
		}
	}
}
