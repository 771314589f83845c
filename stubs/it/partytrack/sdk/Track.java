// Stand-in for the PartyTrack Android SDK's Track: not the real SDK; a tracking service, here it
// only logs what it is given.
package it.partytrack.sdk;

import android.content.Context;
import android.util.Log;

public class Track {

	private static final String TAG = "Track";

	public static void start(Context context, int appId, String appKey) {
		Log.d(TAG, "start " + appId);
	}

	public static void payment(String itemName, float itemPrice, String itemPriceCurrency, int itemNum) {
		Log.d(TAG, "payment " + itemName + " " + itemPrice + " " + itemPriceCurrency + " " + itemNum);
	}
}
