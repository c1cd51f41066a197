package com.torbedor.iReader.tools;

import android.content.Context;
import android.content.pm.PackageManager;

public class APK {

	/**
	 * versionName of this app, "" when the package manager does not know it.
	 */
	public static String getAppVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
