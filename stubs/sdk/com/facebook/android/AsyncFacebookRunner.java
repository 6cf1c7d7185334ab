// Stand-in for the Facebook SDK's AsyncFacebookRunner: answers Graph API requests from the stand-in Facebook's posts.
package com.facebook.android;

public class AsyncFacebookRunner {
	public interface RequestListener {
		void onComplete(String response, Object state);
	}

	private final Facebook mFacebook;

	public AsyncFacebookRunner(Facebook facebook) {
		mFacebook = facebook;
	}

	public void request(final String graphPath, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				// Reads stored posts; the real runner calls the Graph API.
				listener.onComplete(mFacebook.get(graphPath), null);
			}
		}.start();
	}
}
