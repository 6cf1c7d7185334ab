/*
 * Wraps signpost's OAuth 1.0a consumer and provider for Twitter's three endpoints. A login is two
 * steps on one instance: getAuthorizeUrl fetches a request token, which the consumer keeps, and
 * retrieveAccessToken then uses that same consumer to swap the verifier for the access token. The
 * token and secret fields hold the session; they are filled either by that exchange or by
 * setTokenWithSecret from saved values.
 */
package com.torvatec.android.library.thirdparty.twitter;

import android.app.Activity;

import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthException;

/**
 * OAuth 1.0a authorization with Twitter. The access token and secret make the session.
 */
public class TwitterAuth {
	/**
	 * SessionListener treats any WebView URL starting with this prefix as the end of the login.
	 */
	public static final String CALLBACK_URL = "torvatec-twitter://callback";

	public static interface AuthListener {
		public void onAuthSucceed();
		
		public void onLogoutSucceed();
		
		public void onError(String error);
	}

	private CommonsHttpOAuthConsumer consumer;
	private OAuthProvider provider = new DefaultOAuthProvider("https://api.twitter.com/oauth/request_token",
			"https://api.twitter.com/oauth/access_token", "https://api.twitter.com/oauth/authorize");
	private String token;
	private String tokenSecret;

	public TwitterAuth(String consumKey, String consumSecret) {
		consumer = new CommonsHttpOAuthConsumer(consumKey, consumSecret);
	}

	public boolean isSessionValid() {
		// Both must be non-null; restoring from empty preferences leaves both null.
		return token != null && tokenSecret != null;
	}

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}

	public void setTokenWithSecret(String token, String tokenSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	/**
	 * Fetches a request token on a background thread and hands the authorize URL, or the error, to
	 * the session listener.
	 */
	public void getAuthorizeUrl(final SessionListener sessionListener, Activity activity) {
		new Thread() {
			@Override
			public void run() {
				try {
					// retrieveRequestToken blocks on the network and returns the authorize URL
					// carrying the new request token.
					sessionListener.onAuthorizeUrl(provider.retrieveRequestToken(consumer, CALLBACK_URL));
				} catch (OAuthException e) {
					sessionListener.onError(e.getMessage());
				}
			}
		}.start();
	}

	/**
	 * Trades the verifier for the access token. Blocks on the network.
	 */
	void retrieveAccessToken(String verifier) throws OAuthException {
		provider.retrieveAccessToken(consumer, verifier);
		setTokenWithSecret(consumer.getToken(), consumer.getTokenSecret());
	}
}
