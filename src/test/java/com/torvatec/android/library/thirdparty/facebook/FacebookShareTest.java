/*
 * Drives FacebookShare with the in-memory Facebook class, whose feed dialog is an AlertDialog
 * listing the post's fields. The tests check the toasts, the EasyTracker log lines, the
 * finish-callback count and the share timestamp kept in preferences.
 */
package com.torvatec.android.library.thirdparty.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.android.Facebook;
import com.google.android.apps.analytics.easytracking.EasyTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacebookShareTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final Facebook facebook = new Facebook();
	private int finished;
	private final FacebookShare share = new FacebookShare(activity, facebook, EasyTracker.getTracker(),
			new FacebookShare.FacebookPostListener() {
				public void onFinishFacebookPostListener() {
					finished++;
				}
			});

	/**
	 * Each call opens a new feed dialog; the dialog lists every parameter as key: value, hence the
	 * message check.
	 */
	private void press(int button) throws InterruptedException {
		share.init("http://example.com/p.png", "http://example.com", "A description", "Hello");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("message: Hello"));
		dialog.getButton(button).performClick();
		// Runs what the click posted to the main looper, such as the toast.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void firstShareThanksOnceThenLaterSharesConfirm() throws InterruptedException {
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, finished);
		assertEquals("Thanks for sharing on Facebook!", ShadowToast.getTextOfLatestToast());
		assertNotEquals(0, activity.getSharedPreferences("com.torvatec.library.preferences", 0).getLong("timestamp_after_share", 0));

		// With the timestamp now set, a second share does not call the listener and shows a
		// confirmation instead of thanks.
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, finished);
		assertEquals("Your post has been sent to Facebook!", ShadowToast.getTextOfLatestToast());
		// Index 1 is the second share's Ok event, since ShadowLog starts empty in each test.
		assertEquals("TorvatecLibrary/ShareFacebook/Ok/0", ShadowLog.getLogsForTag("EasyTracker").get(1).msg);
		// The runner answers on its own thread; its listener then posts to the UI thread.
		for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			// Waits up to 500 times 10 ms, about 5 s, for the runner's reply to reach the main
			// looper; the check below runs either way.
			Thread.sleep(10);
		}
		assertEquals(0, ShadowLog.getLogsForTag("Facebook-Example").size());
	}

	@Test
	public void cancelIsTrackedWithoutPosting() throws InterruptedException {
		// Cancel completes with an empty Bundle with no post_id, so nothing is posted and the
		// listener is not called.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(0, finished);
		assertEquals("TorvatecLibrary/ShareFacebook/Cancel/0", ShadowLog.getLogsForTag("EasyTracker").get(0).msg);
	}

	@Test
	public void dialogErrorShowsToast() {
		// Any action but feed makes the Facebook class call onError with an Unknown dialog action
		// message.
		facebook.dialog(activity, "apprequests", new Bundle(), share.new SampleDialogListener());
		assertEquals("Error posting to Facebook: Unknown dialog action: apprequests", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unknownPostIsLoggedAsFacebookError() {
		// Feeds the listener the error JSON that get returns for an unknown id; Util.parseJson
		// turns it into a FacebookError, which the listener logs.
		share.new WallPostRequestListener().onComplete("{\"error\":{\"message\":\"Unknown object: 7\"}}", null);
		assertEquals("Facebook Error: Unknown object: 7", ShadowLog.getLogsForTag("Facebook-Example").get(0).msg);
	}
}
