// Stand-in for the Facebook Android SDK 3.x AppEventsLogger: not the real SDK; it only logs the
// app activations and events it is given.
package com.facebook;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {

	private static final String TAG = "AppEventsLogger";

	/**
	 * Logs only; real call reports to Facebook.
	 */
	public static void activateApp(Context context, String applicationId) {
		Log.d(TAG, "activateApp " + applicationId);
	}

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	public void logEvent(String eventName, double valueToSum, Bundle parameters) {
		Log.d(TAG, "logEvent " + eventName + " " + valueToSum + " " + parameters);
	}
}
