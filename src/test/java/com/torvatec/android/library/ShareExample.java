/*
 * Runs the library end to end under Robolectric, the way an app would, and prints each outcome.
 * First comes a launch event with device info, then a Facebook feed share confirmed through its
 * dialog, then a Twitter login and post against the local TwitterServer. The Twitter part borrows
 * TwitterShareTest's helpers for the login redirect and the waits.
 */
package com.torvatec.android.library;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.facebook.android.Facebook;
import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.torvatec.android.library.system.GoogleAnalytics;
import com.torvatec.android.library.system.GoogleAnalyticsTest;
import com.torvatec.android.library.thirdparty.facebook.FacebookShare;
import com.torvatec.android.library.thirdparty.twitter.TwitterAuth;
import com.torvatec.android.library.thirdparty.twitter.TwitterPost;
import com.torvatec.android.library.thirdparty.twitter.TwitterShare;
import com.torvatec.android.library.thirdparty.twitter.TwitterShareTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import twitterapi.TwitterServer;

/**
 * An app's part: analytics, a Facebook share and a Twitter share, in a plain Activity.
 * Run with: mvn -B test -Dtest=ShareExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ShareExample implements FacebookShare.FacebookPostListener, TwitterPost.TwitterPostListener {
	public void onFinishFacebookPostListener() {
		System.out.println("Facebook post finished");
	}

	public void onFinishTwitterPostListener() {
		System.out.println("Twitter post finished");
	}

	@Test
	public void run() throws Exception {
		// Sends Android log calls to stdout, so the trackers' event lines show in the run's
		// output.
		ShadowLog.stream = System.out;
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		GoogleAnalytics analytics = new GoogleAnalytics(activity);
		// Installs the listener that answers GoogleAnalytics' device-info request, so the launch
		// below also tracks the device facts.
		GoogleAnalyticsTest.listenForDeviceInfo(analytics, activity);
		analytics.trackActivityLaunchEvent("ShareExample");

		new FacebookShare(activity, new Facebook(), EasyTracker.getTracker(), this)
		.init("http://example.com/picture.png", "http://example.com", null, "Hello from the example");
		AlertDialog facebookDialog = (AlertDialog) ShadowDialog.getLatestDialog();
		System.out.println("Facebook dialog: " + shadowOf(facebookDialog).getMessage());
		facebookDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the share posted to the main looper, such as its toast.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());

		TwitterServer server = new TwitterServer();
		// Both resets are needed. Without them, waitForToast would return at once on the Facebook
		// toast, and authorize would take the Facebook AlertDialog as the login dialog.
		ShadowToast.reset();
		ShadowDialog.reset();
		new TwitterShare().init(activity, new TwitterAuth("key", "secret"), new TwitterPost("key", "secret"),
				"Hello from the example", EasyTracker.getTracker(), this);
		TwitterShareTest.authorize(activity);
		TwitterShareTest.postDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TwitterShareTest.waitForToast();
		System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		server.stop();
	}
}
