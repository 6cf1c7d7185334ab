/*
 * Formats device and display facts as strings: the build model, the pixel size and density read
 * from an Activity's default display, and the screen size class read from the Configuration.
 */
package com.torvatec.android.library.system;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

public class DeviceInfo {
	public static String GetDeviceModel() {
		return Build.MODEL;
	}

	/**
	 * Width x height in pixels, as "480x800".
	 */
	public static String GetDeviceDisplaySize(Activity activity) {
		DisplayMetrics metrics = getMetrics(activity);
		return metrics.widthPixels + "x" + metrics.heightPixels;
	}

	public static String GetDeviceDisplayDensity(Activity activity) {
		return String.valueOf(getMetrics(activity).densityDpi);
	}

	public static String GetDeviceDisplayLayoutSize(Context context) {
		// screenLayout packs several fields, so masking keeps only the size bits before they are
		// matched.
		switch (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			return "small";
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			return "normal";
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			return "large";
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			return "xlarge";
		default:
			// Covers SCREENLAYOUT_SIZE_UNDEFINED and any other size value.
			return "undefined";
		}
	}

	private static DisplayMetrics getMetrics(Activity activity) {
		// Fills a fresh DisplayMetrics from the window's default display, which is why both
		// display methods need an Activity rather than a plain Context.
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}
}
