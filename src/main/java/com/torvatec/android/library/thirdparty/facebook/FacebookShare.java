/*
 * Shares a post to the user's Facebook feed through the SDK feed dialog and handles the result.
 * The constructor restores any saved session into the Facebook object and wraps it in an async
 * runner. init builds the dialog parameters and opens the dialog. SampleDialogListener then
 * handles the outcome: when a post id comes back it requests that post through the runner, tracks
 * an Ok event, and on the first share by a user who has not paid for ad removal it calls the
 * listener and stores a timestamp in shared preferences. A missing post id is tracked as Cancel.
 */
package com.torvatec.android.library.thirdparty.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.torvatec.android.library.R;
import com.torvatec.android.library.util.MyDate;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.google.android.apps.analytics.easytracking.EasyTracker;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookShare {
	protected static String LOG_TAG = FacebookShare.class.getSimpleName();
	protected static final boolean DEBUG_LOGS_FILE_ENABLED = false;
	
	private Activity mActivity;
	private Facebook mFacebook;
	private EasyTracker mTracker;
	private FacebookPostListener mListener;
	private AsyncFacebookRunner mAsyncRunner;

	public static interface FacebookPostListener {
		
		/**
		 * Fires after complete post into facebook
		 */
		public void onFinishFacebookPostListener();
		
	}
	
	public FacebookShare(Activity activity, Facebook facebook, EasyTracker tracker, FacebookPostListener listener) {
		mActivity = activity;
		mFacebook = facebook;
		mTracker = tracker;
		mListener = listener;
		
		// The session is restored before the runner is built, so requests made through
		// mAsyncRunner use the restored session.
		SessionStore.restore(mFacebook, mActivity);
        mAsyncRunner = new AsyncFacebookRunner(mFacebook);
	}
	
	public void init(String pictureLink, String link, String description, String message) 
	{
		
	  	// Each argument is optional; a null one is left out of the bundle instead of being sent
	  	// empty.
	  	Bundle params = new Bundle();
	  	
	  	if (pictureLink != null) {
	  		params.putString("picture", pictureLink);
	  	}
	  	if (description != null) {
	  		params.putString("description", description);
	  	}
	  	if (link != null) {
	  		params.putString("link", link);
	  	}
    	if (message != null) {
    		params.putString("message", message);
    	}

	    // The result arrives in SampleDialogListener.onComplete, or in onError if the dialog
	    // fails.
	    mFacebook.dialog(mActivity, "feed", params, new SampleDialogListener());
	
	}
	
	/**
	 * Handles the response to the post lookup made after a successful share; it parses the JSON
	 * and reads its message field, and it logs JSON or Facebook errors instead of throwing them.
	 */
	public class WallPostRequestListener extends BaseRequestListener {

		@Override
		public void onComplete(final String response, final Object state) {
            JSONObject jso = null;
            try {
            	
                jso = Util.parseJson(response);
                jso.getString("message");
                
            } catch (JSONException e) {
                Log.e("Facebook-Example", "JSON Error in response");
            } catch (FacebookError e) {
                Log.e("Facebook-Example", "Facebook Error: " + e.getMessage());
            }

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
            
        }

    }
	
	public class SampleDialogListener extends BaseDialogListener {

        @Override
        public void onComplete(Bundle values) {
            // A null post_id is treated as a cancelled share and only records a Cancel event.
            final String postId = values.getString("post_id");
                    
            if (postId != null) {
            	
	        	mAsyncRunner.request(postId, new WallPostRequestListener());
                    
	        	mTracker.getTracker().trackEvent(mActivity.getString(R.string.app_name), "ShareFacebook", "Ok", 0);
	            
	            // TwitterPost uses the same preference file and keys, so the first-share reward
	            // covers both services: whichever share is recorded first sets the timestamp for
	            // both.
	            final SharedPreferences localPreferences = mActivity.getSharedPreferences("com.torvatec.library.preferences",
	            		Context.MODE_PRIVATE);
	            
	            final boolean adsDisabled = localPreferences.getBoolean("com.torvatec.library.preferences.local_inapps_paid", false);
	            final long timestamp = localPreferences.getLong("timestamp_after_share", 0);
	            
	            // First share without purchased ad removal
	            if(adsDisabled == false && timestamp == 0) {
		            // timestamp 0 is the default when no share has been recorded. After the commit
		            // below it holds the current date, so later shares from either service take
		            // the else branch and show the short toast.
		            mListener.onFinishFacebookPostListener();
	            
		            Toast.makeText(mActivity, mActivity.getString(R.string.thks_sharing_facebook), Toast.LENGTH_LONG).show();
	                
	                final SharedPreferences.Editor editor = localPreferences.edit();
	                // timestamp_after_share
	                editor.putLong("timestamp_after_share", MyDate.getCurrentDate());
	                
	                // Apply save opertion
	                editor.commit();
	            }
	            else {
	            	Toast.makeText(mActivity, "Your post has been sent to Facebook!", Toast.LENGTH_SHORT).show();
	            }
	            
            } else {
                mTracker.getTracker().trackEvent(mActivity.getString(R.string.app_name), "ShareFacebook", "Cancel", 0);
            }
            
        }

        /**
         * A dialog error only prints the stack trace and shows a toast; no event is tracked and
         * the listener is not called.
         */
        @Override
        public void onError(DialogError e) {
        	
        	e.printStackTrace();
        	
        	Toast.makeText(mActivity, "Error posting to Facebook: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }
	
}
