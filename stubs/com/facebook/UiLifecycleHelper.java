// Stand-in for the Facebook Android SDK 3.x UiLifecycleHelper: not the real SDK; it keeps the
// tracked dialog call and hands an activity result's extras to the FacebookDialog.Callback. The
// lifecycle steps have nothing to follow in the stand-in.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {

	private FacebookDialog.PendingCall pendingCall;

	/**
	 * Ignores the callback; the SDK reports session changes to it.
	 */
	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
		this.pendingCall = pendingCall;
	}

	/** onComplete with the result's extras when it is RESULT_OK, onError otherwise. */
	public void onActivityResult(int requestCode, int resultCode, Intent data,
			FacebookDialog.Callback callback) {
		Bundle extras = data != null && data.getExtras() != null ? data.getExtras() : new Bundle();
		if (resultCode == Activity.RESULT_OK)
			callback.onComplete(pendingCall, extras);
		else
			callback.onError(pendingCall, new FacebookException("Dialog ended with result code " + resultCode), extras);
	}
}
