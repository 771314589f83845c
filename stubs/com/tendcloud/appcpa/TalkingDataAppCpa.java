// Stand-in for the TalkingData ad tracking SDK's TalkingDataAppCpa: not the real SDK; a tracking
// service, here it only logs what it is given.
package com.tendcloud.appcpa;

import android.content.Context;
import android.util.Log;

public class TalkingDataAppCpa {

	private static final String TAG = "TalkingDataAppCpa";

	public static void init(Context context, String appId, String channelId) {
		Log.d(TAG, "init " + appId + " " + channelId);
	}

	public static void onLogin(String accountId) {
		Log.d(TAG, "onLogin " + accountId);
	}

	public static void onPay(String accountId, String orderId, int amount, String currencyType) {
		Log.d(TAG, "onPay " + accountId + " " + orderId + " " + amount + " " + currencyType);
	}
}
