// Stand-in for the Facebook SDK's Facebook object: its feed dialog is a local AlertDialog and posts are kept in memory.
package com.facebook.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {
	public interface DialogListener {
		void onComplete(Bundle values);

		void onError(DialogError e);
	}

	private final Map<String, String> mPosts = new HashMap<String, String>();
	private String mAccessToken;
	private long mAccessExpires;

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}

	/**
	 * Shows a local AlertDialog listing the parameters; the SDK loads Facebook's dialog page in a
	 * WebView.
	 */
	public void dialog(Context context, String action, final Bundle parameters, final DialogListener listener) {
		if (!"feed".equals(action)) {
			listener.onError(new DialogError("Unknown dialog action: " + action));
			return;
		}
		StringBuilder text = new StringBuilder();
		for (String key : parameters.keySet()) {
			text.append(key).append(": ").append(parameters.getString(key)).append('\n');
		}
		new AlertDialog.Builder(context)
		.setTitle("Facebook")
		.setMessage(text)
		.setPositiveButton("Share", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Bundle values = new Bundle();
				// Keeps the post in memory under id 100_n; the SDK's dialog posts to Facebook.
				values.putString("post_id", post(parameters.getString("message")));
				listener.onComplete(values);
			}
		})
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onComplete(new Bundle());
			}
		})
		.show();
	}

	private synchronized String post(String message) {
		String id = "100_" + (mPosts.size() + 1);
		try {
			mPosts.put(id, new JSONObject().put("id", id).put("message", message).toString());
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return id;
	}

	synchronized String get(String graphPath) {
		String post = mPosts.get(graphPath);
		return post != null ? post : "{\"error\":{\"message\":\"Unknown object: " + graphPath + "\"}}";
	}
}
