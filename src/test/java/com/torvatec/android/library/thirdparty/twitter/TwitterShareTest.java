/*
 * Tests the Twitter share end to end against the local TwitterServer: login through the WebView
 * dialog, the editable post dialog, reuse of the saved session, cancel, and failure once the
 * server is down. The static helpers, also used by ShareExample, let background threads run while
 * they idle the main looper, so posted UI work happens.
 */
package com.torvatec.android.library.thirdparty.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.android.apps.analytics.easytracking.EasyTracker;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import twitterapi.TwitterServer;

@RunWith(RobolectricTestRunner.class)
public class TwitterShareTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private int finished;
	private final TwitterPost.TwitterPostListener listener = new TwitterPost.TwitterPostListener() {
		public void onFinishTwitterPostListener() {
			finished++;
		}
	};

	private void share() {
		// Each share uses a new TwitterAuth, so a later share skips login only through the session
		// saved in preferences.
		new TwitterShare().init(activity, new TwitterAuth("key", "secret"), new TwitterPost("key", "secret"), "Hello", EasyTracker.getTracker(), listener);
	}

	/** Runs the UI thread until the condition holds, while background threads work. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Checks up to 1000 times, 10 ms apart, for about 10 s in all; idling the main looper each
		// time runs whatever the background threads posted to it.
		for (int i = 0; i < 1000 && !condition.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails the test if the wait ran out.
		assertTrue(condition.call());
	}

	/** Does the browser's part: loads the authorize page and hands its redirect to the WebView. */
	public static void authorize(final Activity activity) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The first dialog shown is the login dialog holding the WebView.
				return ShadowDialog.getLatestDialog() != null;
			}
		});
		Dialog dialog = ShadowDialog.getLatestDialog();
		// setContentView makes the WebView the only child of the content frame.
		WebView webView = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		// The shadow WebView only records the URL, so the page is fetched here instead.
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
		// Keeps the 302, so its Location header, the callback URL with oauth_verifier, can be
		// read.
		page.setInstanceFollowRedirects(false);
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, page.getHeaderField("Location"));
	}

	public static void waitForToast() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
	}

	public static AlertDialog postDialog() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The login dialog is a plain Dialog, so this waits for the post dialog that
				// follows it.
				return ShadowDialog.getLatestDialog() instanceof AlertDialog;
			}
		});
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void authorizesPostsTheEditedTextThenReusesTheSession() throws Exception {
		final TwitterServer server = new TwitterServer();
		try {
			share();
			authorize(activity);
			AlertDialog dialog = postDialog();
			assertEquals("Share on Twitter", shadowOf(dialog).getTitle());
			EditText text = (EditText) shadowOf(dialog).getView();
			assertEquals("Hello", text.getText().toString());
			text.setText("Hello from the test");
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitForToast();
			assertEquals("Hello from the test", server.statuses.get(0));
			assertEquals("Thanks for sharing on Twitter!", ShadowToast.getTextOfLatestToast());
			assertEquals(1, finished);
			assertEquals("TorvatecLibrary/ShareTwitter/Ok/0", ShadowLog.getLogsForTag("EasyTracker").get(0).msg);

			// Without this, postDialog would return the first post dialog at once.
			ShadowDialog.reset();
			share();
			postDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("TorvatecLibrary/ShareTwitter/Cancel/0", ShadowLog.getLogsForTag("EasyTracker").get(1).msg);

			server.stop();
			// Clears the thanks toast, so waitForToast waits for the new one.
			ShadowToast.reset();
			share();
			postDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitForToast();
			assertEquals("Error posting to Twitter", ShadowToast.getTextOfLatestToast());
			// Still two lines: the failed post is not tracked.
			assertEquals(2, ShadowLog.getLogsForTag("EasyTracker").size());
		} finally {
			// Frees port 443 for later tests even when an assertion fails.
			server.stop();
		}
	}

	@Test
	public void loginFailsWithoutTheServer() throws Exception {
		// No server listens, so the request-token thread fails and its error message reaches the
		// toast.
		share();
		waitForToast();
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Twitter login failed: "));
	}
}
