package com.seltalix.sdk;

import android.content.Intent;

/**
 * One way to pay, run by the pay screen for the item the player chose.
 */
public interface PayChannel {

	/**
	 * extra is untyped; each channel decides what it accepts.
	 */
	void buyProduct(String orderId, String product, String productName,
			String currencyCode, float price, Object extra);

	void dispose();

	void handleActivityResult(int requestCode, int resultCode, Intent data);
}
