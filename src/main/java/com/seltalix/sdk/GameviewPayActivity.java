/*
 * Data and control run in one line: onCreate reads the request, fetches the offered items, and a
 * tap on one goes to choose(). choose() creates the server order, caches the request under its
 * order id and starts a PayChannel. Each channel reports through payChannelCallback, and every
 * outcome, including back and cancel, ends in end(). end() tells the game's PayResultCallback,
 * sets the activity result and finishes. Subclasses add pay types by overriding createPayChannel.
 */
package com.seltalix.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.facebook.ResUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pay screen: lists the pay items the server offers for the asked amount, creates the order
 * for the chosen one and runs its PayChannel; every end is reported to the game.
 */
public class GameviewPayActivity extends Activity {

	private static final String TAG = GameviewPayActivity.class.getSimpleName();

	protected GamePayObj gamePayObj;
	private PayChannel payChannel;
	private String orderId;
	/**
	 * Holds the shown items in the same order as the list labels, so a list position is also an
	 * index here.
	 */
	private final List<JSONObject> items = new ArrayList<JSONObject>();

	/**
	 * failCall always becomes CANNEL with 0 currency; onResult passes the channel's own code
	 * straight through.
	 */
	protected final PayChannelCallback payChannelCallback = new PayChannelCallback() {

		@Override
		public void onResult(int code, String message, int currency) {
			end(code, message, currency);
		}

		@Override
		public void failCall(String message) {
			end(GameviewHandlerUtils.CANNEL, message, 0);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(ResUtils.getResId(this, "mface_pay", "layout"));

		// The request is stored under the key GamePayObj's full class name.
		gamePayObj = (GamePayObj) getIntent().getSerializableExtra(GamePayObj.class.getName());

		findViewById(ResUtils.getResId(this, "back_button", "id")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userCancel();
			}
		});

		final ListView listView = (ListView) findViewById(ResUtils.getResId(this, "lv", "id"));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Safe to index by position because items and labels are filled together in one
				// loop.
				choose(items.get(position));
			}
		});

		GameviewHandlerUtils.getInstance(this).handlerProductList(gamePayObj.getIdn(), gamePayObj.getCurrencyNum(),
				new HandlerCallback<JSONObject>() {
					@Override
					public void run(JSONObject result) {
						Log.d(TAG, "pay list:" + result);
						// On a failed answer checkResult has already ended the screen, so nothing
						// more is done.
						if (!checkResult(result)) {
							return;
						}
						List<String> labels = new ArrayList<String>();
						try {
							JSONArray data = result.getJSONArray("data");
							for (int i = 0; i < data.length(); i++) {
								JSONObject item = data.getJSONObject(i);
								// Pay types the handler does not support go into neither list,
								// which keeps the two lists aligned.
								if (GameviewHandlerUtils.getInstance(GameviewPayActivity.this).isSupport(item.getString("PayType"))) {
									items.add(item);
									// ProductName "Gems", Price "0.99" and CurrencyCode "USD" make
									// a label of "Gems  0.99 USD  (" plus the pay type and ")".
									labels.add(item.getString("ProductName") + "  " + item.getString("Price") + " "
											+ item.getString("CurrencyCode") + "  (" + item.getString("PayType") + ")");
								}
							}
						} catch (JSONException e) {
							// One item missing a field ends the whole screen with PAY_ERR, even
							// when earlier items were already taken.
							Log.w(TAG, e);
							end(GameviewHandlerUtils.PAY_ERR, LangConfig.getInstance().findMessage("gameview.data.err"), 0);
							return;
						}
						listView.setAdapter(new ArrayAdapter<String>(GameviewPayActivity.this,
								android.R.layout.simple_list_item_1, labels));
					}
				});
	}

	private void choose(final JSONObject item) {
		final String payType = item.optString("PayType");
		final String productId = item.optString("ProductID");
		final String productName = item.optString("ProductName");
		final String currencyCode = item.optString("CurrencyCode");
		// Price arrives as text; an absent Price is read as "0".
		final float price = Float.parseFloat(item.optString("Price", "0"));
		Log.d(TAG, "choose:" + payType + " " + productId);

		GameviewHandlerUtils.getInstance(this).payOrder(gamePayObj.getIdn(), gamePayObj.getZoneId(),
				gamePayObj.getRoleId(), payType, productId, gamePayObj.getExtraparam1(), null,
				new HandlerCallback<JSONObject>() {
					@Override
					public void run(JSONObject result) {
						Log.d(TAG, "pay order:" + result);
						if (!checkResult(result)) {
							return;
						}
						try {
							// Kept in a field so end() can pass it to doAsycRet after a success.
							orderId = result.getJSONObject("data").getString("OrderID");
						} catch (JSONException e) {
							Log.w(TAG, e);
							end(GameviewHandlerUtils.PAY_ERR, LangConfig.getInstance().findMessage("gameview.data.err"), 0);
							return;
						}
						gamePayObj.setProductDesc(productName);
						gamePayObj.setCurrencyName(productName);
						// Cached under the new order id before the channel starts, so the request
						// is stored by the time any channel result arrives.
						GameviewHandlerUtils.getInstance(GameviewPayActivity.this).putCacheGamePayObj(orderId, gamePayObj);
						try {
							payChannel = createPayChannel(payType, gamePayObj);
							// A pay type that neither this class nor a subclass knows ends with
							// PAY_NOT_FOUND.
							if (payChannel == null) {
								end(GameviewHandlerUtils.PAY_NOT_FOUND, LangConfig.getInstance().findMessage("gameview.pay.not.found"), 0);
								return;
							}
							payChannel.buyProduct(orderId, productId, productName, currencyCode, price, null);
						} catch (Exception e) {
							Log.w(TAG, e);
							end(GameviewHandlerUtils.PAY_ERR, LangConfig.getInstance().findMessage("gameview.channel.error"), 0);
						}
					}
				});
	}

	/** The channel for a pay type, or null when this screen has none. */
	protected PayChannel createPayChannel(final String payType, final GamePayObj gamePayObj) {
		// Only the MOL store and transfer types are handled here; every other type returns null
		// unless a subclass handles it first.
		if (GameviewHandlerUtils.PAY_TYPE_MOL_STORE.equals(payType)) {
			return new MolstorePay(this, gamePayObj, payChannelCallback);
		}
		if (GameviewHandlerUtils.PAY_TYPE_TRANSFER.equals(payType)) {
			// The transfer channel shows no screen of its own: it submits the order to the server
			// and ends with SUCCESS and the asked currency amount. A failed answer is ended by
			// checkResult.
			return new PayChannel() {

				@Override
				public void buyProduct(String orderId, String product, String productName, String currencyCode, float price, Object extra) {
					GameviewHandlerUtils.getInstance(GameviewPayActivity.this).transferSubmit(orderId, product, gamePayObj.getIdn(),
							gamePayObj.getZoneId(), gamePayObj.getRoleId(), payType, gamePayObj.getExtraparam1(),
							new HandlerCallback<JSONObject>() {
								@Override
								public void run(JSONObject result) {
									Log.d(TAG, "transfer submit:" + result);
									if (checkResult(result)) {
										end(GameviewHandlerUtils.SUCCESS, LangConfig.getInstance().findMessage("gameview.tx.finish"), gamePayObj.getCurrencyNum());
									}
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
		return null;
	}

	/** Ends with PAY_ERR for no answer or an answer other than SUCCESS; true when it is SUCCESS. */
	private boolean checkResult(JSONObject result) {
		if (result == null) {
			end(GameviewHandlerUtils.PAY_ERR, LangConfig.getInstance().findMessage("gameview.data.err"), 0);
			return false;
		}
		// A missing code reads as 0 through optInt, so it counts as success only if SUCCESS is 0.
		if (result.optInt("code") != GameviewHandlerUtils.SUCCESS) {
			end(GameviewHandlerUtils.PAY_ERR, result.optString("message"), 0);
			return false;
		}
		return true;
	}

	private void userCancel() {
		end(GameviewHandlerUtils.CANNEL, LangConfig.getInstance().findMessage("gameview.pay.user.cannel"), 0);
	}

	private void end(int code, String message, int currency) {
		// Only the first end() takes effect. A channel answer arriving after back or cancel has
		// already finished the screen is dropped, so the game hears one result.
		if (isFinishing()) {
			return;
		}
		Log.d(TAG, "pay end:" + code + " " + message + " " + currency);
		PayResultCallback callback = GameviewHandlerUtils.getInstance(this).getPayResultCallback();
		if (callback != null) {
			callback.payResultCallback(code, message, currency);
		}
		Intent intent = new Intent();
		intent.putExtra("code", code);
		intent.putExtra("message", message);
		// Only SUCCESS maps to RESULT_OK; every other code, cancel included, is RESULT_CANCELED
		// with the code and message in the extras.
		setResult(code == GameviewHandlerUtils.SUCCESS ? RESULT_OK : RESULT_CANCELED, intent);
		finish();
		if (code == GameviewHandlerUtils.SUCCESS) {
			// Runs only on success, when choose() has already set orderId.
			GameviewHandlerUtils.getInstance(this).doAsycRet(orderId);
		}
	}

	@Override
	public void onBackPressed() {
		userCancel();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (payChannel != null) {
			// Hands activity results to the running channel, for channels that start another
			// activity and wait for its answer.
			payChannel.handleActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		if (payChannel != null) {
			// The channel is disposed before the activity's own teardown.
			payChannel.dispose();
		}
		super.onDestroy();
	}
}
