// Stand-in for the Google Analytics SDK's EasyTracker: logs each event it is given.
package com.google.android.apps.analytics.easytracking;

import android.util.Log;

public class EasyTracker {
	private static final EasyTracker INSTANCE = new EasyTracker();

	public static EasyTracker getTracker() {
		return INSTANCE;
	}

	public void trackEvent(String category, String action, String label, int value) {
		// Only logs; the SDK sends the event to Analytics.
		Log.i("EasyTracker", category + "/" + action + "/" + label + "/" + value);
	}
}
