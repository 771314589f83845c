/*
 * Implements a pay channel on top of the MOL payment library. buyProduct shows a dialog of two
 * logo images. Picking the first starts a PIN payment, picking the second starts a wallet payment,
 * and dismissing the dialog reports a user cancel. One PaymentListener, built in the constructor,
 * serves both flows: on the result code A10000 it logs the payment, queries the server for the
 * transaction status and then reports success with a currency amount. Any other code is reported
 * as a failure. pinFlag carries the flow chosen in the dialog into that listener.
 */
package com.seltalix.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.mol.payment.MOLPayment;
import com.mol.payment.PaymentListener;
import com.facebook.ResUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MolstorePay implements PayChannel {
    private static final String TAG = MolstorePay.class.getSimpleName();
    /**
     * Cleared by dispose; buyProduct and the listener both use activity, so neither should run
     * after dispose.
     */
    private Activity activity;
    private GamePayObj gamePayObj;
    private PayChannelCallback payChannelCallback;
    private MOLPayment molPayment;
    private PaymentListener paymentListener;
    /**
     * Set just before a payment starts; only a PIN payment may replace the reported currency
     * amount with the server's price.
     */
    private boolean pinFlag;

    @Override
    public void buyProduct(final String orderId, String product, final String productName, final String currencyCode, final float price, Object extra) {
        // Each logo row is a quarter of the screen width tall; for example, a 1080-pixel-wide
        // screen gives rows 270 pixels high.
        final DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        final BaseAdapter choose = new BaseAdapter() {
            // Order matters: position 0 leads to the PIN flow and position 1 to the wallet flow in
            // the click switch below.
            private final String[] array = {"molpoints_logo", "molwallet_logo"};
            private List<ImageView> imageViews = new ArrayList<ImageView>();

            {
                for (String res : array) {
                    ImageView imageView = new ImageView(activity);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    imageView.setImageResource(ResUtils.getResId(activity, res, "drawable"));
                    imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, dm.widthPixels / 4));
                    imageViews.add(imageView);
                }
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                return imageViews.get(position);
            }

            public long getItemId(int position) {
                return position;
            }

            // The item is just the position; the click handler works from which, not from getItem.
            public Object getItem(int position) {
                return position;
            }

            public int getCount() {
                return array.length;
            }
        };
        AlertDialog alertDialog = new AlertDialog.Builder(activity).setTitle(LangConfig.getInstance().findMessage("gameview.molstore.choose"))
                .setAdapter(choose, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Bundle param = new Bundle();
                        // which is the tapped row; any position other than 0 or 1 is reported as a
                        // user cancel.
                        switch (which) {
                            case 0:
                                // No amount is sent for a PIN payment; the listener reads the
                                // amount from the result bundle instead.
                                param.putString("referenceId", orderId);
                                param.putString("currencyCode", currencyCode);
                                param.putString("description", gamePayObj.getProductDesc());
                                param.putString("customerId", String.valueOf(gamePayObj.getIdn()));
                                try {
                                    // Set before the call so that the listener, which runs later,
                                    // knows the PIN flow was used.
                                    pinFlag = true;
                                    molPayment.pinPay(activity, param, paymentListener);
                                } catch (Exception e) {
                                    Log.w(TAG, e);
                                    // A failure to start is reported through onResult with PAY_ERR
                                    // and a zero amount, not through failCall.
                                    payChannelCallback.onResult(GameviewHandlerUtils.PAY_ERR, LangConfig.getInstance().findMessage("gameview.channel.error"), 0);
                                }
                                break;
                            case 1:
                                param.putString("referenceId", orderId);
                                // The cast truncates, so a price of 4.99 is sent as an amount of
                                // 4.
                                param.putInt("amount", (int) price);
                                Log.d(TAG, "currency:" + currencyCode);
                                param.putString("currencyCode", currencyCode);
                                param.putString("description", productName);
                                param.putString("customerId", String.valueOf(gamePayObj.getIdn()));
                                try {
                                    pinFlag = false;
                                    molPayment.walletPay(activity, param, paymentListener);
                                } catch (Exception e) {
                                    Log.w(TAG, e);
                                    payChannelCallback.onResult(GameviewHandlerUtils.PAY_ERR, LangConfig.getInstance().findMessage("gameview.channel.error"), 0);
                                }
                                break;
                            default:
                                payChannelCallback.failCall(LangConfig.getInstance().findMessage("gameview.pay.user.cannel"));
                                break;
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Dismissing the dialog without choosing a row counts as a user cancel.
                        payChannelCallback.failCall(LangConfig.getInstance().findMessage("gameview.pay.user.cannel"));
                    }
                }).create();

        ListView listView = alertDialog.getListView();
        listView.setBackgroundColor(Color.WHITE);
        listView.setPadding(10, 10, 10, 10);
        listView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
        alertDialog.show();
    }

    @Override
    public void dispose() {
        molPayment = null;
        activity = null;
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public MolstorePay(final Activity activity, final GamePayObj gamePayObj, PayChannelCallback payChannelCallback) {
        this.activity = activity;
        this.gamePayObj = gamePayObj;
        this.payChannelCallback = payChannelCallback;


        // Test mode comes from the SDK configuration and is set statically before the payment
        // object is built.
        MOLPayment.setTestMode(SdkConfig.getInstance().isMolstore_debug());

        molPayment = new MOLPayment(activity,
                SdkConfig.getInstance().getMolstore_SecretKey(),
                SdkConfig.getInstance().getMolstore_AppCode());

        paymentListener = new PaymentListener() {
            @Override
            public void onBack(int action, Bundle resultdata) {
                // Only the result code A10000 takes the success path. Any other value, including a
                // missing one, goes to failCall as the library's resultInfo followed by the code
                // in brackets.
                final String result = resultdata.getString("result");
                if ("A10000".equals(result)) {
                    // Amount, currency and order id are taken from the result bundle, not from the
                    // order passed to buyProduct.
                    int price = resultdata.getInt("amount");
                    final String currency_code = resultdata.getString("currencyCode");
                    final String orderId = resultdata.getString("referenceId");
                    GameviewHandlerUtils.getInstance(MolstorePay.this.activity).logPayResult(MolstorePay.this.activity, orderId, currency_code, String.valueOf(price), gamePayObj.getUserId(), gamePayObj.getCurrencyName());
                    GameviewHandlerUtils.getInstance(MolstorePay.this.activity).queryTxStatus(orderId, "molstore", new HandlerCallback<JSONObject>() {
                        @Override
                        public void run(JSONObject result) {
                            // Defaults to the order's currency number. A PIN payment that the
                            // server reports with code SUCCESS and payment_status 1 uses the
                            // server's price instead. For example, if the order's number is 100
                            // and the server data says price 120, a PIN payment reports 120 and a
                            // wallet payment reports 100.
                            int currency = gamePayObj.getCurrencyNum();
                            if (pinFlag && result != null) {
                                try {
                                    if (result.getInt("code") == GameviewHandlerUtils.SUCCESS &&
                                            result.getJSONObject("data").getInt("payment_status") == 1) {
                                        currency = result.getJSONObject("data").getInt("price");
                                    }
                                } catch (JSONException e) {
                                    Log.w(TAG, e);
                                }
                            }
                            // Success is reported whether the status query returned null, an error
                            // code or a confirmed payment.
                            MolstorePay.this.payChannelCallback.onResult(GameviewHandlerUtils.SUCCESS, LangConfig.getInstance().findMessage("gameview.tx.finish"), currency);
                        }
                    });
                } else {
                    MolstorePay.this.payChannelCallback.failCall(resultdata.getString("resultInfo") + "(" + result + ")");
                }
            }
        };
    }

}
