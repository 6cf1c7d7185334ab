/*
 * Persists a TwitterAuth session to the private preferences file twitter-session and loads it
 * back; a restore with nothing saved sets both values to null, which makes isSessionValid false.
 */
package com.torvatec.android.library.thirdparty.twitter;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the Twitter access token and secret in the app's preferences.
 */
public class TwitterSessionStore {
	private static final String KEY = "twitter-session";
	private static final String TOKEN = "token";
	private static final String TOKEN_SECRET = "token_secret";

	public static void save(TwitterAuth twitter, Context context) {
		// commit writes before returning; SessionListener calls save from a background thread,
		// before the success callback.
		context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit()
		.putString(TOKEN, twitter.getToken())
		.putString(TOKEN_SECRET, twitter.getTokenSecret())
		.commit();
	}

	public static void restore(TwitterAuth twitter, Context context) {
		SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		twitter.setTokenWithSecret(savedSession.getString(TOKEN, null), savedSession.getString(TOKEN_SECRET, null));
	}
}
