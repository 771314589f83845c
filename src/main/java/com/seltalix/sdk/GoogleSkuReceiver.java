/*
 * Handles broadcasts that carry a billing outcome. An opType extra of 0 only marks the receiver as
 * registered, and any other value is read as a finished purchase; a missing extra counts as 1. For
 * a successful purchase, it looks up the order details by the purchase's developer payload. It
 * then hands the order's account, zone and role, along with the purchase JSON and signature, to
 * GameviewHandlerUtils for server verification, and shows a toast when that call answers.
 */
package com.seltalix.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.skyme.google.billing.util.IabResult;
import com.skyme.google.billing.util.Purchase;

import org.json.JSONObject;

public class GoogleSkuReceiver extends BroadcastReceiver {

    private static final String TAG = GoogleSkuReceiver.class.getSimpleName();

    /**
     * Static, so the flag is shared by every instance and outlives a single onReceive call; this
     * class only ever sets it to true.
     */
    private static boolean reg = false;

    public GoogleSkuReceiver() {
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        int opType = intent.getIntExtra("opType", 1);
        Log.d(TAG, "sky google sku Receiver:" + opType + " " + this);
        if (opType == 0) {
            //REGEDIT
            reg = true;
        } else {
            Purchase purchase = (Purchase) intent.getSerializableExtra("purchase");
            IabResult iabResult = (IabResult) intent.getSerializableExtra("iabResult");
            //to AppServer verify
            if (iabResult.isSuccess()) {
                // The developer payload is the key that links the purchase back to its GamePayObj,
                // and it is sent again as the first argument below.
                GamePayObj gamePayObj = GameviewHandlerUtils.getInstance(context).getGamePayObj(purchase.getDeveloperPayload());
                GameviewHandlerUtils.getInstance(context).googleResultCallBack(purchase.getDeveloperPayload(),
                        gamePayObj.getIdn(),
                        gamePayObj.getZoneId(),
                        gamePayObj.getRoleId(),
                        "google",
                        purchase.getOriginalJson(),
                        purchase.getSignature(),
                        new HandlerCallback<JSONObject>() {
                            @Override
                            public void run(JSONObject result) {
                                Log.d(TAG, "sky google sku Receiver:" + result);
                                Toast.makeText(context, "google bill success!", Toast.LENGTH_LONG).show();
                            }
                        });
            }
        }
    }


    /**
     * Reports whether an opType 0 broadcast has reached any instance in this process.
     */
    public static boolean isReg() {
        Log.d(TAG, "sky google sku Receiver flag:" + reg);
        return reg;
    }
}
