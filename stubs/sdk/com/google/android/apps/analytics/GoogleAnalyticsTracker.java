// Stand-in for the Google Analytics SDK's tracker: keeps the session's account and logs each dispatched event.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	private final List<String> mQueue = new ArrayList<String>();
	private String mAccount;

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public void startNewSession(String account, Context context) {
		mAccount = account;
	}

	public void trackEvent(String category, String action, String label, int value) {
		if (mAccount == null) {
			throw new IllegalStateException("No session: call startNewSession first");
		}
		mQueue.add(mAccount + " " + category + "/" + action + "/" + label + "/" + value);
	}

	public void dispatch() {
		for (String event : mQueue) {
			// Logs each event instead of sending hits to Google Analytics.
			Log.i("GoogleAnalyticsTracker", event);
		}
		mQueue.clear();
	}

	public void stopSession() {
		mAccount = null;
	}
}
