// Stand-in for MOL's payment SDK (com.mol.payment.MOLPayment): not the real SDK; only the members
// MolstorePay calls. No MOL screen opens: every pinPay/walletPay answers its listener on the main
// looper, cancelled (unpaid) unless a test called setNextPaid first; then pinPay pays the card value
// set there, walletPay the amount it was asked for.
package com.mol.payment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class MOLPayment {

	private static final String TAG = MOLPayment.class.getSimpleName();
	private static boolean testMode;
	private static Integer nextPaidAmount;

	public MOLPayment(Context context, String secretKey, String appCode) {
		Log.d(TAG, "MOLPayment appCode:" + appCode + " testMode:" + testMode);
	}

	public static void setTestMode(boolean testMode) {
		MOLPayment.testMode = testMode;
	}

	/** Test hook: the next pinPay (with this card value) or walletPay is paid. */
	public static synchronized void setNextPaid(int amount) {
		nextPaidAmount = amount;
	}

	public void pinPay(Activity activity, Bundle param, PaymentListener listener) {
		answer(1, param, false, listener);
	}

	public void walletPay(Activity activity, Bundle param, PaymentListener listener) {
		answer(2, param, true, listener);
	}

	private void answer(final int action, Bundle param, boolean askedAmount,
			final PaymentListener listener) {
		final Bundle resultdata = new Bundle();
		resultdata.putString("referenceId", param.getString("referenceId"));
		resultdata.putString("currencyCode", param.getString("currencyCode"));
		Integer amount;
		synchronized (MOLPayment.class) {
			amount = nextPaidAmount;
			nextPaidAmount = null;
		}
		if (amount != null) {
			resultdata.putString("result", "A10000");
			resultdata.putInt("amount", askedAmount ? param.getInt("amount") : amount);
		} else {
			resultdata.putString("result", "CANCELLED");
			resultdata.putString("resultInfo", "Payment cancelled by user");
		}
		Log.d(TAG, "MOLPayment answer:" + resultdata);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onBack(action, resultdata);
			}
		});
	}
}
