// Stand-in for the Google Play billing service: not the real Play Store; only what
// GooglePayActivity calls. No store screen opens: every purchase answers its listener on the main
// looper, user cancelled (unpaid) unless a test called setNextPaid first.
package com.google.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayBilling {

	private static final String TAG = PlayBilling.class.getSimpleName();
	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	private static boolean nextPaid;
	private static int count;

	public interface Listener {
		void onPurchaseFinished(int response, String originalJson, String signature);
	}

	/** Test hook: the next purchase is paid. */
	public static synchronized void setNextPaid() {
		nextPaid = true;
	}

	public static void purchase(Activity activity, String sku, String developerPayload,
			final Listener listener) {
		int response = RESULT_USER_CANCELED;
		String originalJson = null;
		String signature = null;
		synchronized (PlayBilling.class) {
			if (nextPaid) {
				nextPaid = false;
				count++;
				try {
					originalJson = new JSONObject().put("orderId", "GPA.STANDIN-" + count)
							.put("productId", sku).put("developerPayload", developerPayload)
							.toString();
					signature = "standin-" + Integer.toHexString(originalJson.hashCode());
					response = RESULT_OK;
				} catch (JSONException e) {
					Log.w(TAG, e);
				}
			}
		}
		Log.d(TAG, "purchase sku:" + sku + " response:" + response);
		final int r = response;
		final String json = originalJson;
		final String sig = signature;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onPurchaseFinished(r, json, sig);
			}
		});
	}
}
