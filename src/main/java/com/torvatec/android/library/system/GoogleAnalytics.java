/*
 * Wraps the analytics tracker singleton behind one enable flag. The constructor reads the flag
 * from a boolean resource, then starts a tracker session with the key string resource when the
 * flag is on, or logs an error when it is off. setOnGoogleAnalitycsListener stores the listener
 * and activity, and trackActivityLaunchEvent and trackDeviceInfo read that activity, so it must be
 * called before either of them. Every event goes through the four-argument trackEvent, which sends
 * the event and dispatches it straight away. stopTracker ends the session only when the flag is
 * on.
 */
package com.torvatec.android.library.system;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.torvatec.android.library.R;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

/**
 * Facade for Google Analytics
 * 
 * Analytics support wrapper. 
 */
public class GoogleAnalytics
{
	static private final String LOG_TAG = GoogleAnalytics.class.getSimpleName();
	
	/**
	 * Listener for init GoogleAnalytics
	 */
	public interface GoogleAnalyticsListener {
		void trackDeviceInfo();
		
		void trackActivityLaunchEvent(String nameActivity);
		
		void trackEvent(String category, String action, String label);
		void trackEvent(String category, String action, String label, int value);
	}
	
	private Context mContext;
	private Activity mActivity;
	private GoogleAnalyticsListener mGoogleAnalyticsListener;
	/**
	 * Read once in the constructor and checked before every tracker call, so when it is false no
	 * event reaches the tracker and each trackEvent only logs an error.
	 */
	private boolean mAnalyticsEnable;

	public GoogleAnalytics(Context context)
	{
		mContext = context;
		
		mAnalyticsEnable = context.getResources().getBoolean(R.bool.enable_analytics);
		
		if( mAnalyticsEnable ) {
			// The session is started with the key string resource; trackEvent and stopTracker
			// check the same flag, so they only touch the tracker after this call has run.
			GoogleAnalyticsTracker.getInstance().startNewSession(mContext.getString(R.constants.analytics), mContext);
		}
		else {
			// There is no ANALYTICS_KEY define or analyitcs is disabled
			logAnalyticsFailed();
		}
		
		// This runs whether or not analytics is enabled, so a build that still carries the test
		// key is logged even with tracking off.
		if( mContext.getString(R.constants.analytics).equals(mContext.getString(R.constants.analytics_test))) {
			// You use test Analytics key. Only for development!!!
			logAnalyticsTest();
		}
	}
	
	
	/**
	 * The listener's trackDeviceInfo fires on every call, so registering twice reports the device
	 * info twice.
	 */
	public void setOnGoogleAnalitycsListener(GoogleAnalyticsListener listener, Activity activity) {
		mGoogleAnalyticsListener = listener;
		mActivity = activity;
		mGoogleAnalyticsListener.trackDeviceInfo();
	}
	
	public void trackActivityLaunchEvent(String nameActivity) {
		// The category is the app name and the action is ActivityLaunch; the three-argument
		// overload supplies a value of 0.
		trackEvent(mActivity.getString(R.string.app_name), "ActivityLaunch", nameActivity);
	}
	
	public void trackEvent(String category, String action, String label) {
		trackEvent(category, action, label, 0);
	}

	/**
	 * dispatch is called after each event, so every event is sent on its own instead of waiting
	 * for a later batch.
	 */
	public void trackEvent(String category, String action, String label, int value) {
		if( mAnalyticsEnable ) {
			try {
				if (GoogleAnalyticsTracker.getInstance() != null) {
					GoogleAnalyticsTracker.getInstance().trackEvent(category, action, label, value);
					GoogleAnalyticsTracker.getInstance().dispatch();
				}
			} catch (RuntimeException e) {
				// Only a runtime exception whose text contains the SQLite disk I/O error is
				// rethrown, as a new exception with no message or cause; any other runtime
				// exception from the tracker is swallowed here.
				if (e.toString().contains("android.database.sqlite.SQLiteDiskIOException: error")) {
					// Throw new error to stop to send analytics
                    throw new RuntimeException();
				}
			}
		}
		else {
			logAnalyticsFailed();
		}
	}
	
	private void logAnalyticsFailed() {
		Log.e(LOG_TAG, "Analytics Tracker init failed, define ANALYTICS_KEY field or enable analytics");
	}
	
	private void logAnalyticsTest() {
		Log.e(LOG_TAG, "You use test Analytics Tracker key, define ANALYTICS_KEY field");
	}
	
	public void stopTracker()
	{
		if( mAnalyticsEnable ) {
			GoogleAnalyticsTracker.getInstance().stopSession();
		}
	}

	/**
	 * Reads the model, OS release, app version and display data, then sends eight events under the
	 * app name with spaces removed from each label, e.g. a model "Nexus S" becomes "NexusS".
	 * mActivity must already be set by the setter.
	 */
	public void trackDeviceInfo() {
		String androidModel = DeviceInfo.GetDeviceModel();
		String androidVersion = Build.VERSION.RELEASE;
		String versionName = AppInfo.GetAppVersion(mContext);
		String deviceScreenSize = DeviceInfo.GetDeviceDisplaySize(mActivity);
		String deviceDisplayDensity = DeviceInfo.GetDeviceDisplayDensity(mActivity);
		String deviceDisplayLayoutSize = DeviceInfo.GetDeviceDisplayLayoutSize(mContext);
		
		this.trackEvent(mActivity.getString(R.string.app_name), "AndroidModel", androidModel.replace(" ", ""));
		this.trackEvent(mActivity.getString(R.string.app_name), "AndroidVersion", androidVersion.replace(" ", ""));
		this.trackEvent(mActivity.getString(R.string.app_name), "ApplicationVersion", versionName.replace(" ", ""));
		// The labels are joined as model_layout_density_size before the spaces are stripped, so
		// spaces inside any part are removed too.
		this.trackEvent(mActivity.getString(R.string.app_name), "ActivityScreenInfo", (androidModel + "_" + deviceDisplayLayoutSize + "_"+ deviceDisplayDensity + "_"+ deviceScreenSize).replace(" ", ""));
		this.trackEvent(mActivity.getString(R.string.app_name), "AndroidLayoutSize", deviceDisplayLayoutSize.replace(" ", ""));
		this.trackEvent(mActivity.getString(R.string.app_name), "AndroidDensity", deviceDisplayDensity.replace(" ", ""));
		this.trackEvent(mActivity.getString(R.string.app_name), "AndroidScreenSize", deviceScreenSize.replace(" ", ""));
		
		this.trackEvent(mActivity.getString(R.string.app_name), "ApplicationPackageName", mActivity.getPackageName());
	}
	
}
