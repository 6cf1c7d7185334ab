/*
 * Checks GoogleAnalytics through the lines the tracker logs on dispatch under the tag
 * GoogleAnalyticsTracker, one per event, shaped as account category/action/label/value. Each test
 * builds a fresh Activity, and listenForDeviceInfo is shared with ShareExample.
 */
package com.torvatec.android.library.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GoogleAnalyticsTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Returns the logged events in dispatch order, or an empty list if nothing was dispatched.
	 */
	private static List<String> sent() {
		List<String> events = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalyticsTracker")) {
			events.add(item.msg);
		}
		return events;
	}

	/** Sets a listener that answers the device-info request, as an app's does. */
	public static void listenForDeviceInfo(final GoogleAnalytics analytics, Activity activity) {
		analytics.setOnGoogleAnalitycsListener(new GoogleAnalytics.GoogleAnalyticsListener() {
			public void trackDeviceInfo() {
				analytics.trackDeviceInfo();
			}
			public void trackActivityLaunchEvent(String nameActivity) {
			}
			public void trackEvent(String category, String action, String label) {
			}
			public void trackEvent(String category, String action, String label, int value) {
			}
		}, activity);
	}

	@Test
	public void sendsEventsWhileTheSessionRunsAndSwallowsTheRefusalAfterStop() {
		GoogleAnalytics analytics = new GoogleAnalytics(activity);
		// The first GoogleAnalytics log line is the warning about the test account key.
		assertEquals("You use test Analytics Tracker key, define ANALYTICS_KEY field",
				ShadowLog.getLogsForTag("GoogleAnalytics").get(0).msg);

		analytics.trackEvent("Game", "Level", "one", 3);
		analytics.trackEvent("Game", "Level", "two");
		// After this the tracker has no session and throws on trackEvent, so the next call must
		// neither fail the test nor be sent.
		analytics.stopTracker();
		analytics.trackEvent("Game", "Level", "three");

		List<String> expected = new ArrayList<String>();
		expected.add("UA-00000000-1 Game/Level/one/3");
		// The three-argument trackEvent sends value 0.
		expected.add("UA-00000000-1 Game/Level/two/0");
		assertEquals(expected, sent());
	}

	@Test
	public void listenerTracksDeviceInfoAndLaunches() {
		GoogleAnalytics analytics = new GoogleAnalytics(activity);
		listenForDeviceInfo(analytics, activity);
		analytics.trackActivityLaunchEvent("Main");

		List<String> events = sent();
		String prefix = "UA-00000000-1 TorvatecLibrary/";
		// Spaces are stripped from the model in event labels, so the expected value is stripped
		// the same way.
		String model = Build.MODEL.replace(" ", "");
		// The device facts come first and the launch comes last; indices 1 and 4 to 6 are counted
		// but not checked.
		assertEquals(9, events.size());
		assertEquals(prefix + "AndroidModel/" + model + "/0", events.get(0));
		assertEquals(prefix + "ApplicationVersion/1.0/0", events.get(2));
		// The label joins model, layout size, density and pixel size; normal is Robolectric's
		// default screen size.
		assertTrue(events.get(3), events.get(3).matches(prefix + "ActivityScreenInfo/" + model + "_normal_\\d+_\\d+x\\d+/0"));
		assertEquals(prefix + "ApplicationPackageName/com.torvatec.android.library/0", events.get(7));
		assertEquals(prefix + "ActivityLaunch/Main/0", events.get(8));
	}
}
