/*
 * Pay types other than the Google one fall through to the base screen's channels. A billing
 * response other than RESULT_OK is reported through failCall, so the screen ends as a user cancel.
 * An OK purchase is broadcast and then immediately reported as SUCCESS with the asked currency
 * amount, without waiting for the server's verification.
 */
package com.seltalix.sdk;

import android.content.Intent;
import android.util.Log;

import com.google.billing.PlayBilling;
import com.skyme.google.billing.util.IabResult;
import com.skyme.google.billing.util.Purchase;

import org.json.JSONException;

/**
 * The pay screen plus the "google" channel: buys through Google Play billing with the order id as
 * developer payload and hands the purchase to GoogleSkuReceiver, which verifies it with the server.
 */
public class GooglePayActivity extends GameviewPayActivity {

	private static final String TAG = GooglePayActivity.class.getSimpleName();

	@Override
	protected PayChannel createPayChannel(String payType, final GamePayObj gamePayObj) {
		// The super call keeps the base types, MOL store and transfer, working in this screen.
		if (!GameviewHandlerUtils.PAY_TYPE_GOOGLE.equals(payType)) {
			return super.createPayChannel(payType, gamePayObj);
		}
		return new PayChannel() {

			@Override
			public void buyProduct(String orderId, String product, String productName, String currencyCode, float price, Object extra) {
				PlayBilling.purchase(GooglePayActivity.this, product, orderId, new PlayBilling.Listener() {
					@Override
					public void onPurchaseFinished(int response, String originalJson, String signature) {
						Log.d(TAG, "google purchase:" + response + " " + originalJson);
						// Any non-OK billing response, not just a user cancel, is reported through
						// failCall, which the base maps to CANNEL.
						if (response != PlayBilling.RESULT_OK) {
							payChannelCallback.failCall(LangConfig.getInstance().findMessage("gameview.pay.user.cannel"));
							return;
						}
						Intent intent = new Intent(GameviewHandlerUtils.GOOGLE_SKU_ACTION);
						try {
							// Purchase parses originalJson; JSON that fails to parse ends with
							// PAY_ERR and nothing is broadcast.
							intent.putExtra("purchase", new Purchase(originalJson, signature));
						} catch (JSONException e) {
							Log.w(TAG, e);
							payChannelCallback.onResult(GameviewHandlerUtils.PAY_ERR, LangConfig.getInstance().findMessage("gameview.data.err"), 0);
							return;
						}
						intent.putExtra("iabResult", new IabResult(response));
						// Limiting the broadcast to this app's package means only receivers inside
						// the app get the purchase and its signature.
						intent.setPackage(getPackageName());
						sendBroadcast(intent);
						payChannelCallback.onResult(GameviewHandlerUtils.SUCCESS, LangConfig.getInstance().findMessage("gameview.tx.finish"), gamePayObj.getCurrencyNum());
					}
				});
			}

			@Override
			public void dispose() {
			}

			@Override
			public void handleActivityResult(int requestCode, int resultCode, Intent data) {
			}
		};
	}
}
