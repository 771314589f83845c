/*
 * Shares a link post to Facebook from values passed as intent extras. It reports the outcome
 * through the callback from GameviewHandlerUtils.getShareCallBack(), then finishes. The native
 * share dialog is used when it can be presented. Otherwise the web feed dialog is shown, after a
 * Facebook session is opened with login if none is open. The dialogStarted flag decides whether a
 * returning activity result belongs to a dialog, handled by uiHelper, or to the login, handled by
 * the active session. Lifecycle callbacks are forwarded to uiHelper.
 */
package com.seltalix.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.restfb.util.StringUtils;

import java.util.Arrays;

public class ShareActivity extends Activity implements Session.StatusCallback{




	/**
	 * Not final, and shared with the nested GpProgressDialog for its log lines.
	 */
	private static String TAG = ShareActivity.class.getSimpleName();

	private GpProgressDialog gpProgressDialog;

	private FaceBookShare faceBookShare;

	private UiLifecycleHelper uiHelper;

	/**
	 * False until a dialog is about to be shown. It must be set before the dialog starts so that
	 * the result which follows goes to uiHelper rather than to the login session.
	 */
	private boolean dialogStarted;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// A missing extra leaves its field null, and both dialog paths skip null fields instead of
		// sending them.
		faceBookShare = new FaceBookShare();
		faceBookShare.name  = intent.getStringExtra("name");
		faceBookShare.caption  = intent.getStringExtra("caption");
		faceBookShare.description =intent.getStringExtra("description");
		faceBookShare.link  = intent.getStringExtra("link");
		faceBookShare.picture  = intent.getStringExtra("picture");
		gpProgressDialog = new GpProgressDialog(this);
		gpProgressDialog.setCancelable(false);


		// No status callback is given to the helper. For the login path, session changes reach
		// this activity's call() through openActiveSession instead.
		uiHelper = new UiLifecycleHelper(this, null);
		uiHelper.onCreate(savedInstanceState);  

		// Checks whether the native share dialog can be shown on this device; if it cannot, the
		// web feed dialog is the fallback.
		if (FacebookDialog.canPresentShareDialog(getApplicationContext(), 
				FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {



			// Publish the post using the Share Dialog
			FacebookDialog.ShareDialogBuilder shareDialog = new FacebookDialog.ShareDialogBuilder(this);
			if(faceBookShare.name!= null )
				shareDialog.setName(faceBookShare.name);
			if(faceBookShare.caption!= null )
				shareDialog.setCaption(faceBookShare.caption);
			if(faceBookShare.description!= null )
				shareDialog.setDescription(faceBookShare.description);
			if(faceBookShare.link!= null )
				shareDialog.setLink(faceBookShare.link);
			if(faceBookShare.picture!= null )
				shareDialog.setPicture(faceBookShare.picture);

			dialogStarted = true;
			// Tracking the pending call lets uiHelper match the result that comes back in
			// onActivityResult to this dialog.
			uiHelper.trackPendingDialogCall(shareDialog.build().present());

		} else {
			// Fallback. For example, publish the post using the Feed Dialog
			Session session = Session.getActiveSession(); 
			if(session !=null &&  session.isOpened()){
				dialogStarted = true;
				publishFeedDialog();
			}else{
				// Opens the session with the login UI allowed and the listed read permissions.
				// This activity is the status callback, so call() continues the share once the
				// session opens or closes.
				Session.openActiveSession(this, true, Arrays.asList("email", "public_profile","user_friends") , this);
			}
		}


	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// While dialogStarted is false, the result belongs to the login started by openActiveSession and is
		// passed to the active session.
		if(dialogStarted){
			uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
				@Override
				public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
					Log.e("Activity", String.format("Error: %s", error.toString()));
					ShareCallBack shareCallBack = GameviewHandlerUtils.getShareCallBack();
					if(shareCallBack!= null)
					shareCallBack.callBack(false);
					finish();
				}

				@Override
				public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
					Log.i("Activity", "Success!");
					ShareCallBack shareCallBack = GameviewHandlerUtils.getShareCallBack();
					
					// The share callback answers once: true with a post id, false otherwise.
					String postId = FacebookDialog.getNativeDialogPostId(data);
					if(shareCallBack!= null){
						shareCallBack.callBack(!StringUtils.isBlank(postId));
					}
					
					finish();
				}
			});
		}else {
			// The null check skips results that arrive when no active session exists.
			if(Session.getActiveSession()!= null )
				Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		}

	}


	/**
	 * Lets the anonymous listener in publishFeedDialog pass this activity as the dialog's context.
	 */
	public Activity getActivity() {
		return this;
	}

	@Override
	public void call(Session session, SessionState state, Exception exception) {
		// An opened session shows the feed dialog; a closed one (login cancelled or failed) answers
		// false and ends the share.
		if (session.isOpened()) {
			Log.d("SKY ADD", "onSessionChange");
			if(!gpProgressDialog.isShowing())gpProgressDialog.cancel();

			// Set before publishing, as in onCreate, so that later activity results go to
			// uiHelper.
			dialogStarted = true;
			publishFeedDialog();

		} else if (state.isClosed()) {
			ShareCallBack shareCallBack = GameviewHandlerUtils.getShareCallBack();
			if(shareCallBack!= null)
			shareCallBack.callBack(false);
			finish();
		}
	}

	/**
	 * Plain holder for the five extras read in onCreate.
	 */
	private class FaceBookShare{
		String name;
		String caption;
		String description;
		String link;
		String picture;
		@Override
		public String toString() {
			return "FaceBookShare [name=" + name + ", caption=" + caption
					+ ", description=" + description + ", link=" + link
					+ ", picture=" + picture + "]";
		}

	}

	/**
	 * Needs an open active session, because the builder is given Session.getActiveSession(). Every
	 * outcome finishes the activity. Only a post that completes with a non-null post_id reports
	 * true, and each other outcome reports false.
	 */
	private void publishFeedDialog() {
		 
	    Bundle params = new Bundle();
		if(faceBookShare.name!= null )
	    params.putString("name", faceBookShare.name);
		if(faceBookShare.caption!= null )
	    params.putString("caption", faceBookShare.caption);
		if(faceBookShare.description!= null )
	    params.putString("description",faceBookShare.description);
		if(faceBookShare.link!= null )
	    params.putString("link",faceBookShare.link);
		if(faceBookShare.picture!= null )
	    params.putString("picture", faceBookShare.picture);
	 
	    WebDialog feedDialog = (
	        new WebDialog.FeedDialogBuilder(
				getActivity(),
				Session.getActiveSession(),
	            params))
	        .setOnCompleteListener(new WebDialog.OnCompleteListener() {
	 
	            @Override
	            public void onComplete(Bundle values,FacebookException error) {
	                    if (error == null) {
	                        // When the story is posted, report success
	                        final String postId = values.getString("post_id");
	                        if (postId != null) {
	                        	ShareCallBack shareCallBack = GameviewHandlerUtils.getShareCallBack();
	                        	if(shareCallBack!= null)
	                        	shareCallBack.callBack(true);
	                        	 finish();
	                        } else {
	                        	ShareCallBack shareCallBack = GameviewHandlerUtils.getShareCallBack();
	                        	if(shareCallBack!= null)
	                        	shareCallBack.callBack(false);
	                        	 finish();
	                        	// User clicked the Cancel button
	                        }
	                    } else if (error instanceof FacebookOperationCanceledException) {
	                    	ShareCallBack shareCallBack = GameviewHandlerUtils.getShareCallBack();
                        	if(shareCallBack!= null)
                        	shareCallBack.callBack(false);
                        	 finish();
	                        // User clicked the "x" button
	                    } else {
	                    	ShareCallBack shareCallBack = GameviewHandlerUtils.getShareCallBack();
                        	if(shareCallBack!= null)
                        	shareCallBack.callBack(false);
                        	 finish();
	                        // Generic, ex: network error
	                    }
	                }
	        })
	        .build();
	    feedDialog.show();
	}

	




	/**
	 * The int overload only adds the code to the log line and then takes the same cancel() path,
	 * which logs again before cancelling.
	 */
	private static final class GpProgressDialog extends ProgressDialog{

		public GpProgressDialog(Context ctx) {
			super(ctx);
		}

		public void cancel(final int res) {
			Log.d(TAG, String.format("GpProgressDialog.cancel() %s", res));
			this.cancel();
		}

		@Override
		public void cancel() {
			Log.d(TAG, "ProgressDialog.cancel()");
			super.cancel();
		}
	}


	/**
	 * Forwarded so the helper can follow the session and any pending dialog call through the
	 * activity's lifecycle.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		uiHelper.onResume();
	}

	/**
	 * Lets the helper keep its state in the saved bundle, which onCreate hands back to
	 * uiHelper.onCreate after the activity is recreated.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		uiHelper.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}
}
