/*
 * Looks up the context's own package through the package manager and returns its versionName;
 * flags 0 request no extra package data.
 */
package com.torvatec.android.library.system;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInfo {
	/**
	 * The versionName of the context's package, or "" when the package is not found.
	 */
	public static String GetAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
