// Stand-in for the AppsFlyer Android SDK's AppsFlyerLib: not the real SDK; an install and event
// tracking service, here it only logs what it is given.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {

	private static final String TAG = "AppsFlyerLib";

	public static void setAppsFlyerKey(String key) {
		Log.d(TAG, "setAppsFlyerKey " + key);
	}

	/**
	 * Logs only; real SDK reports to AppsFlyer.
	 */
	public static void sendTracking(Context context) {
		Log.d(TAG, "sendTracking");
	}

	public static void setAppUserId(String id) {
		Log.d(TAG, "setAppUserId " + id);
	}

	public static void setCurrencyCode(String currencyCode) {
		Log.d(TAG, "setCurrencyCode " + currencyCode);
	}

	public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
		Log.d(TAG, "sendTrackingWithEvent " + eventName + " " + eventValue);
	}
}
