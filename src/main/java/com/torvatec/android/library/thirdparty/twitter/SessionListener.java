/*
 * Runs the browser half of the Twitter login. TwitterAuth's request-token thread calls
 * onAuthorizeUrl or onError. The authorize page is then shown in a WebView dialog on the Handler's
 * thread, and the verifier from the callback redirect is traded for an access token on a new
 * thread. init must run first, since every method reads the fields it sets. On success the session
 * is saved to TwitterSessionStore before onAuthSucceed is posted.
 */
package com.torvatec.android.library.thirdparty.twitter;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import oauth.signpost.exception.OAuthException;

/**
 * Shows Twitter's authorize page in a WebView dialog and finishes the login when the page sends
 * the WebView to the callback URL. UI work runs through the Handler given to init.
 */
public class SessionListener {
	private Activity activity;
	private Handler handler;
	private TwitterAuth twitter;
	private TwitterAuth.AuthListener listener;

	public void init(Activity activity, Handler handler, SessionListener sessionListener, TwitterAuth twitter, TwitterAuth.AuthListener listener) {
		this.activity = activity;
		this.handler = handler;
		this.twitter = twitter;
		this.listener = listener;
	}

	void onAuthorizeUrl(final String url) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				final Dialog dialog = new Dialog(activity);
				WebView webView = new WebView(activity);
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						if (!url.startsWith(TwitterAuth.CALLBACK_URL)) {
							// Returning false lets the WebView load any non-callback URL itself.
							return false;
						}
						dialog.dismiss();
						authorize(Uri.parse(url).getQueryParameter("oauth_verifier"));
						return true;
					}
				});
				webView.loadUrl(url);
				dialog.setContentView(webView);
				dialog.show();
			}
		});
	}

	void onError(String error) {
		// Calls the listener on the caller's thread; both shown callers are background threads.
		listener.onError(error);
	}

	private void authorize(final String verifier) {
		new Thread() {
			@Override
			public void run() {
				try {
					twitter.retrieveAccessToken(verifier);
					TwitterSessionStore.save(twitter, activity);
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onAuthSucceed();
						}
					});
				} catch (OAuthException e) {
					onError(e.getMessage());
				}
			}
		}.start();
	}
}
