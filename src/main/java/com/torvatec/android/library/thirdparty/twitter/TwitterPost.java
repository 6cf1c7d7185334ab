/*
 * Posts a status update to Twitter with an OAuth-signed HTTP POST made off the UI thread. The
 * constructor creates the consumer from the app key and secret, plus one HTTP client that is safe
 * for concurrent use and handles both http and https. post stores the context, the user's token
 * pair, the tracker and the listener in fields, then starts PostTask. In PostTask, onPreExecute
 * shows a progress dialog that cannot be cancelled, doInBackground signs and sends the request and
 * parses the JSON reply, and onPostExecute dismisses the dialog. On success, onPostExecute tracks
 * an Ok event and applies the same first-share rule as the Facebook share.
 */
package com.torvatec.android.library.thirdparty.twitter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.torvatec.android.library.R;
import com.torvatec.android.library.util.MyDate;
import com.google.android.apps.analytics.easytracking.EasyTracker;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class TwitterPost {
	private static final String TAG = TwitterPost.class.getSimpleName();
	
	private EasyTracker mTracker;
	
	private HttpClient mClient;
	/**
	 * Holds the app key and secret; the user's token pair is set on it just before each request is
	 * signed.
	 */
	private CommonsHttpOAuthConsumer consumer;
	
	private TwitterPostListener mListener;
	
	/**
	 * These are written by post and read by PostTask on both the UI and background threads, so a
	 * second post call before the first task finishes replaces the values the first task still
	 * reads.
	 */
	private Context context;
	private String token;
	private String tokenSecret;

	public static interface TwitterPostListener {
		/**
		 * Fires after complete post into twitter
		 */
		public void onFinishTwitterPostListener();
	}
	
	public TwitterPost(String consumKey, String consumSecret) 
	{
		consumer = new CommonsHttpOAuthConsumer(consumKey, consumSecret);
		
		HttpParams params = new BasicHttpParams();
		
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.DEFAULT_CONTENT_CHARSET);
		HttpProtocolParams.setUseExpectContinue(params, false);
		
		
		HttpConnectionParams.setTcpNoDelay(params, true);
		// Each socket uses an 8192-byte buffer, and TCP no-delay sends small writes without
		// waiting to coalesce them.
		HttpConnectionParams.setSocketBufferSize(params, 8192); 
				
		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		// The thread-safe manager lets this one client serve several PostTasks running on
		// background threads at the same time.
		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);
		
		mClient = new DefaultHttpClient(conMgr, params);
	}
	
	/**
	 * A fresh parameter set is built for each request and applied in doInBackground, turning off
	 * the expect-continue handshake for that request.
	 */
	public HttpParams getParams() {
		final HttpParams params = new BasicHttpParams();
		
		// http.protocol.expect-continue=false (default=true)
		HttpProtocolParams.setUseExpectContinue(params, false);
		
		return params;
	}
	
	public void post(String messagePost, Context context, String token, String tokenSecret, EasyTracker tracker, TwitterPostListener listener) {
		this.context = context;
		this.token = token;
		this.tokenSecret = tokenSecret;
		mTracker = tracker;
		mListener = listener;
		
		// execute has to be called on the UI thread, because onPreExecute builds the progress
		// dialog there from the context stored above.
		new PostTask().execute(messagePost);
	}
	
	private class PostTask extends AsyncTask<String, Void, JSONObject> {

		ProgressDialog mProgressDialog;
		
		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setMessage("Loading...");
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}
		
		@Override
		protected JSONObject doInBackground(String... messages) {

			// jso stays null after any caught failure, and onPostExecute treats null as a failed
			// post.
			JSONObject jso = null;

			try {

				HttpPost request = new HttpPost("https://api.twitter.com/1/statuses/update.json");
				List<NameValuePair> formFields = new LinkedList<NameValuePair>();
				
				// Only the first argument is sent, form-encoded in UTF-8 under the status field.
				formFields.add(new BasicNameValuePair("status", messages[0]));
				request.setEntity(new UrlEncodedFormEntity(formFields, "UTF-8"));
				
				request.setParams(getParams());
				
				// The token pair must be set before sign, because signing uses whatever token the
				// consumer currently holds.
				consumer.setTokenWithSecret(token, tokenSecret);
				consumer.sign(request);
				
				// BasicResponseHandler returns the body as a string and throws for a status of 300
				// or above; that exception is caught below, so jso stays null.
				String response = mClient.execute(request, new BasicResponseHandler());
				
				jso = new JSONObject(response);
				
			} catch(UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch(OAuthMessageSignerException e) {
				e.printStackTrace();
			} catch(OAuthExpectationFailedException e) {
				e.printStackTrace();
			} catch(OAuthCommunicationException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jso;
		}

		@Override
		protected void onPostExecute(JSONObject jso) {
			try {
				// dismiss can throw IllegalArgumentException if the dialog's window is no longer
				// attached, for example when the activity closed during the post, so the error is
				// only logged.
				mProgressDialog.dismiss();
			} catch (IllegalArgumentException error) {
				Log.e("TorvatecLib", error.toString());
			}
			
			// A failed post is not a share: no event, listener or first-share timestamp.
			if (jso == null) {
				Toast.makeText(context, "Error posting to Twitter", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// The Ok event is sent only after a response has parsed as JSON, so a failed request
			// records no event.
			mTracker.getTracker().trackEvent(context.getString(R.string.app_name), "ShareTwitter", "Ok", 0);
			
			final SharedPreferences localPreferences = context.getSharedPreferences("com.torvatec.library.preferences", Context.MODE_PRIVATE);
			
			final boolean adsDisabled = localPreferences.getBoolean("com.torvatec.library.preferences.local_inapps_paid", false);
			final long timestamp = localPreferences.getLong("timestamp_after_share", 0);
			
			// First share without purchased ad removal
			if(adsDisabled == false && timestamp == 0) {
				
				// Unlike the Facebook share, this shows the thank-you toast before calling the
				// listener.
				Toast.makeText(context, context.getString(R.string.thks_sharing_twitter), Toast.LENGTH_LONG).show();
				
				mListener.onFinishTwitterPostListener();
				
				// commit writes the timestamp at once, so the next share from either service sees
				// a non-zero value and takes the else branch.
				final SharedPreferences.Editor editor = localPreferences.edit();
				
				// timestamp_after_share
				editor.putLong("timestamp_after_share", MyDate.getCurrentDate());
				
				// Apply save opertion
				editor.commit();
				
			}
			else {				
				Toast.makeText(context, "Your post has been sent to Twitter!", Toast.LENGTH_SHORT).show();
			}
			
		}
	}
}
