/*
 * Runs a Twitter share from start to finish. init stores its collaborators, wires a session
 * listener to this class's auth listener, and restores any saved session. If the session is valid
 * it shows the editable post dialog at once; otherwise it starts authorization, and the auth
 * success callback shows the same dialog. OK hands the edited text and the current token pair to
 * TwitterPost, and Cancel records a Cancel event. Every other member reads fields that init sets,
 * so init must run first.
 */
package com.torvatec.android.library.thirdparty.twitter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.EditText;
import android.widget.Toast;

import com.torvatec.android.library.R;
import com.google.android.apps.analytics.easytracking.EasyTracker;

public class TwitterShare {
	private static final String TAG = TwitterShare.class.getSimpleName();
	protected static final boolean DEBUG_LOGS_FILE_ENABLED = false;
	
	private Activity activity;
	private TwitterAuth twitter;
	private TwitterPost post;
	private SessionListener sessionListener;
	private TwitterAuth.AuthListener listener;
	private EasyTracker mTracker;
	/**
	 * The message is kept here so that onAuthSucceed can show it after authorization finishes.
	 */
	private String mMsgPost = "";
	
	/**
	 * Created with the object, so it is bound to the looper of the constructing thread; it is
	 * passed to the session listener.
	 */
	private Handler handler = new Handler();

	private TwitterPost.TwitterPostListener mTwitterPostListener;
	
	public void init(Activity activity, TwitterAuth twitter, TwitterPost post, String messagePost, EasyTracker tracker, TwitterPost.TwitterPostListener twitterPostListener) {
		this.twitter = twitter;	
		this.post = post;
		this.activity = activity;
		mTracker = tracker;
		
		listener = new TwitterAuthListener();
		sessionListener = new SessionListener();
		
		mTwitterPostListener = twitterPostListener;
		mMsgPost = messagePost;
		
		sessionListener.init(activity, handler, sessionListener, twitter, listener);
		// The session is restored before isSessionValid is checked, so a saved token pair skips
		// authorization.
		TwitterSessionStore.restore(twitter, activity);
		
		if(twitter.isSessionValid() == true) {
			showDialogPost(messagePost);
		}
		else {
			// Authorization continues asynchronously, and its success callback opens the post
			// dialog with mMsgPost.
			twitter.getAuthorizeUrl(sessionListener, activity);
		}
	}
	
	public class TwitterAuthListener implements TwitterAuth.AuthListener {
		@Override
		public void onAuthSucceed() {
			showDialogPost(mMsgPost);
		}
		
		@Override
		public void onLogoutSucceed() {
		}
		
		@Override
		public void onError(final String error) {
			// The toast goes through runOnUiThread, so this callback works from any thread; the
			// error text is appended to the localized failure prefix.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, activity.getString(R.string.twitter_login_failed) + error, Toast.LENGTH_SHORT).show();
				}
			});
		}		
	}
	
	private void showDialogPost(String messagePost) {
		// The user can edit the message, and the text present when OK is pressed is what gets
		// posted.
		final EditText text = new EditText(activity);
        text.setText(messagePost);
        
        
        new AlertDialog.Builder(activity)
        .setIcon(R.drawable.app_icon)
        .setTitle(activity.getString(R.string.share_twitter))
        .setView(text)
        .setCancelable(true)
        .setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
        	@Override
        	public void onClick(DialogInterface dialog, int whichButton) {
        		// Twitter
        		post.post(text.getText().toString(), activity, twitter.getToken(), twitter.getTokenSecret(), mTracker, mTwitterPostListener);
        	}
        })
        .setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
        	@Override
        	public void onClick(DialogInterface dialog, int whichButton) {
        		// Only the Cancel button records an event; closing the dialog with back or a touch
        		// outside sends nothing.
        		mTracker.getTracker().trackEvent(activity.getString(R.string.app_name), "ShareTwitter", "Cancel", 0);
        	}
        })
        .show();
	}
}
