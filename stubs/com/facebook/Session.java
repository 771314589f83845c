// Stand-in for the Facebook Android SDK 3.x Session: not the real SDK; a sign-in service that opens
// a session at once for the permissions asked, with a generated access token, and calls the
// StatusCallback on the main thread.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Session {

	/** The Facebook app id of the stand-in; its scores are listed at "/<id>/scores". */
	static final String APPLICATION_ID = "100000000000001";

	private static Session activeSession;
	private static boolean cancelNextLogin;

	private final List<String> permissions = new ArrayList<String>();
	private final String accessToken = "standin-token-" + UUID.randomUUID();
	private final StatusCallback callback;
	private SessionState state = SessionState.OPENED;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest {
		final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}
	}

	private Session(List<String> permissions, StatusCallback callback) {
		this.permissions.addAll(permissions);
		this.callback = callback;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI,
			List<String> permissions, StatusCallback callback) {
		Session session = new Session(permissions, callback);
		activeSession = session;
		if (cancelNextLogin) {
			cancelNextLogin = false;
			session.closeAndClearTokenInformation();
		}
		session.notifyCallback();
		return session;
	}

	/** For tests: the user cancels the next login, so that session ends CLOSED. */
	public static void cancelNextLogin() {
		cancelNextLogin = true;
	}

	public boolean isOpened() {
		return state != SessionState.CLOSED;
	}

	public List<String> getPermissions() {
		return new ArrayList<String>(permissions);
	}

	public boolean isPermissionGranted(String permission) {
		return permissions.contains(permission);
	}

	/**
	 * Grants the permissions at once and reports OPENED_TOKEN_UPDATED, unlike the SDK, which first
	 * shows its login screen, where the user may decline them.
	 */
	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		for (String permission : request.permissions) {
			if (!permissions.contains(permission))
				permissions.add(permission);
		}
		state = SessionState.OPENED_TOKEN_UPDATED;
		notifyCallback();
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getApplicationId() {
		return APPLICATION_ID;
	}

	public void closeAndClearTokenInformation() {
		state = SessionState.CLOSED;
		if (activeSession == this)
			activeSession = null;
	}

	/** The stand-in's sign-in needs no activity result: nothing is pending. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	private void notifyCallback() {
		if (callback == null)
			return;
		final SessionState current = state;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.call(Session.this, current, null);
			}
		});
	}
}
