/*
 * Static entry point of the game SDK. It keeps the app id, merchant, signed-in member number (idn)
 * and analytics switches in static fields, and one singleton that turns blocking GameviewUtils
 * server calls into asynchronous callbacks. Each request method stores its HandlerCallback in
 * callbackMap under a fresh UUID key, runs the server call on the shared ten-thread pool, and
 * posts a Bundle with that key plus a "result" string or "bytes" array to the Handler. The Handler
 * removes the callback and runs it, on the thread that built the singleton, with a parsed
 * JSONObject, the byte array or null. initialSdk (or init) must run first: initialSdk saves the
 * settings to the "data" preferences so getInstance(Context) can rebuild the singleton later, and
 * starts the banner and exit-ad downloads. Login, pay and share screens are started as activities
 * whose listeners are kept in static fields, and banner ads are cached as files and shown one
 * after another in popup windows.
 */
package com.seltalix.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.chartboost.sdk.Chartboost;
import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.restfb.DefaultFacebookClient;
import com.restfb.types.User;
import com.restfb.util.StringUtils;
import com.skyme.util.MD5;
import com.facebook.ResUtils;
import com.tendcloud.appcpa.TalkingDataAppCpa;

import it.partytrack.sdk.Track;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameviewHandlerUtils {

	/**
	 * Version string returned by getVersion and logged each time startPay opens the pay screen.
	 */
	public static final String version = "1.0.150225";

	/**
	 * Fixed pool of 10 core and 10 maximum threads with an unbounded queue, so at most ten server
	 * calls run at once and the rest wait in order; the 60-second keep-alive only applies to
	 * threads above the core size, and this pool never creates any.
	 */
	private static final ThreadPoolExecutor threadPoolExecutor =
	new ThreadPoolExecutor(10, 10, 60, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());

	/**
	 * Analytics ids and keys, each filled by its *Init method together with the matching flag; the
	 * libraries are only called while that flag is on.
	 */
	protected static String appsflyer_key;
	protected static String facebook_app_id;
	private static String talkingGame_AppId;
	private static int party_track_APP_Id;
	private static String party_track_Key;

	protected static String chartboost_appId;
	protected static String chartboost_appSignature;

	/**
	 * Merchant code sent with guest login, the product list and orders. setMerchant and readMF
	 * write it (manifest meta-data first, then the channel asset), and workers read it when they
	 * run, not when the request was made.
	 */
	private static String merchant = null;
	/**
	 * Application context kept by the first init call; getInstance() uses it to rebuild the
	 * singleton from saved preferences when the instance is missing.
	 */
	private static Context appContext;

	/**
	 * Per-library switches. makeUpEvent and startLogin clear the Facebook, AppsFlyer and
	 * TalkingData flags when that library throws, so it is skipped from then on. gaFlag is set
	 * once the ga_trackingId resource resolves.
	 */
	private static boolean appsflyerFlag = false;
	private static boolean facebookFlag = false;
	private static boolean talkingGameFlag = false;
	private static Chartboost chartboost;
	private static boolean chartboostFlag = false;
	private static boolean gaFlag = false;

	/**
	 * Singleton built by init; startPay calls init again, so each payment start replaces it with a
	 * fresh instance holding an empty cacheGamePayObj.
	 */
	private static GameviewHandlerUtils gameviewHandlerUtils;
	/**
	 * Member number of the signed-in player. Any value above zero counts as logged in (isLogin),
	 * logout sets it to 0, and workers read it at run time for scores, prizes, messages and
	 * Facebook life calls.
	 */
	private static int idn;
	/**
	 * Listeners kept by startLogin and startPay; getLoginCallback and getPayResultCallback return
	 * them to other SDK classes.
	 */
	private static LoginCallback loginCallback;
	private static PayResultCallback payResultCallback;
	/**
	 * Created in the constructor on the calling thread's Looper. Every worker result is posted
	 * here, so callbacks run on that thread and not on the pool.
	 */
	private Handler handler;
	/**
	 * Bundle key under which each worker message carries the UUID of the callback it answers.
	 */
	private final static String CALLBACK_KEY = "CALLBACK_KEY";
	/**
	 * Pending callbacks by UUID key. It is synchronized because request methods may be called from
	 * any thread. An entry leaves only when its message arrives, so a worker that posts nothing
	 * leaves its entry here.
	 */
	private Map<String, HandlerCallback<?>> callbackMap = Collections
			.synchronizedMap(new TreeMap<String, HandlerCallback<?>>());
	/**
	 * GamePayObj by order id, filled by putCacheGamePayObj. It is a plain TreeMap, not
	 * synchronized, and it is lost whenever init rebuilds the singleton.
	 */
	private Map<String, GamePayObj> cacheGamePayObj = new TreeMap<String, GamePayObj>();
	private GameviewUtils gameviewUtils;
	/**
	 * Sorted pay types accepted by isSupport; PAY_TYPE_ROJO_PAY is not among them, so
	 * isSupport("rojo") is false.
	 */
	private String[] support;
	/**
	 * PAY_RESULT_CODE is the request code for the pay activity, the *_RESULT_CODE values name
	 * channels, and CANNEL, PAY_ERR and PAY_NOT_FOUND name outcomes. SUCCESS shares the value 1000
	 * with PAY_RESULT_CODE, and server reply codes are compared with SUCCESS in the login flows.
	 */
	public static final int PAY_RESULT_CODE = 1000;
	public static final int GOOGLE_RESULT_CODE = 101;
	public static final int MOL_STORE_RESULT_CODE = 102;
	public static final int TRANSFER_RESULT_CODE = 103;
	public static final int MOL_PAY_RESULT_CODE = 104;
	public static final int MYCARD_RESULT_CODE = 105;
	public static final int UNIPIN_RESULT_CODE = 106;
	public static final int INDOMOG_RESULT_CODE = 107;
	public static final int OTHER_RESULT_CODE = 108;
	public static final int EASY2PAY_RESULT_CODE = 109;
	public static final int ROJO_RESULT_CODE = 110;
	public static final int CANNEL = 1001;
	public static final int PAY_ERR = 1002;
	public static final int PAY_NOT_FOUND = 1003;
	public static final int SUCCESS = 1000;
	public final static String GOOGLE_SKU_ACTION = "com.seltalix.sdk.googleSKU.SENDBROADCAST";
	/**
	 * Pay-type names; the constructor copies all but PAY_TYPE_ROJO_PAY into support and sorts
	 * them.
	 */
	public final static String PAY_TYPE_TRANSFER = "transfer";
	public final static String PAY_TYPE_MOL_STORE = "molstore";
	public final static String PAY_TYPE_GOOGLE = "google";
	public final static String PAY_TYPE_MOL_PAY = "molpay";
	public final static String PAY_TYPE_MYCARD_PAY = "mycard";
	public final static String PAY_TYPE_UNIPIN_PAY = "unipin";
	public final static String PAY_TYPE_INDOMOG_PAY = "indomog";
	public final static String PAY_TYPE_OTHER_PAY = "other";
	public final static String PAY_TYPE_EASY2PAY_PAY = "easy2pay";
	public final static String PAY_TYPE_ROJO_PAY = "rojo";

	/**
	 * JSON field names in server replies; MemberIDN is read from the reply's "data" object after
	 * each login.
	 */
	final public static String KEY_MemberIDN = "MemberIDN";
	final public static String KEY_GameID = "GameID";
	final public static String KEY_LoginID = "LoginID";
	final public static String KEY_Token = "Token";
	final public static String KEY_BalancePoint = "BalancePoint";
	static final String TAG = GameviewHandlerUtils.class.getSimpleName();
	/**
	 * Orientation given to init. The popup sizing and banner rotation code only compare it with
	 * ORIENTATION_LANDSCAPE; any other value gets the portrait layout.
	 */
	static int ORIENTATION = Configuration.ORIENTATION_PORTRAIT;
	/**
	 * When true, setIconStatus swaps the logo view to a transparent image; setIconVisitable(false)
	 * keeps the logo.
	 */
	private static boolean iconVisitable = true;
	/**
	 * Activity that last called startLogin; showAdView shows banners over it.
	 */
	private static Activity firstActivity;
	/**
	 * Exit-dialog ad state filled by ad(): image, tap type and target, and the market button's
	 * label. exitGame reads these when it builds the dialog.
	 */
	private static Bitmap adBitmap;
	private static int adType;
	private static String adUri;
	/**
	 * Set by asyncStartPay; doAsycRet only reports an order when it is true.
	 */
	private static boolean asynflag = false;
	private static String buttonName;

	/**
	 * Defaults for exitGame's market button until ad() replaces them; type 1 makes startJmp open
	 * buttonURL as a view URI.
	 */
	private static int buttonType = 1;
	private static String buttonURL = "http://market.example/app";
	/**
	 * Channel properties, loaded at most once by readMF; null means no load has been tried yet.
	 */
	private static Properties conf = null;
	private static boolean PARTY_FLAG = false;
	private static ShareCallBack shareCallBack;
	/**
	 * True while a banner popup from showAd is on screen. The close buttons clear it, and the
	 * delayed auto-close checks it together with isShowing so it does not act on a popup already
	 * closed by hand.
	 */
	private static boolean isShow = false;
	/**
	 * Banner list used by popView and showAd. It is loaded from preferences, replaced once
	 * bannerBytes has received every image, and set to null when the server reply is null or
	 * cannot be parsed.
	 */
	private static BannerInfo bannerInfo2;

	public static void setIconVisitable(boolean flag) {
		iconVisitable = flag;
	}

	/**
	 * Only acts while iconVisitable is true. The view "img_logo" and the drawable "transparent"
	 * are looked up by name through ResUtils; a missing view throws inside the try and is only
	 * logged.
	 */
	public static void setIconStatus(Activity activity) {

		if (iconVisitable) {

			try {

				ImageView iv = (ImageView) activity.findViewById(ResUtils
						.getResId(activity, "img_logo", "id"));
				iv.setImageResource(ResUtils.getResId(activity, "transparent",
						"drawable"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Keeps the first application context, builds a new singleton over a GameviewUtils for appId
	 * and secretKey, loads the merchant through readMF and stores the orientation. Unlike
	 * initialSdk it saves nothing to preferences and starts no downloads.
	 */
	protected static void init(String appId, String secretKey, Context context,
			int orientation) {

		if (appContext == null) {
			appContext = context.getApplicationContext();
		}

		gameviewHandlerUtils = new GameviewHandlerUtils(new GameviewUtils(
				appId, secretKey));

		readMF(context);

		ORIENTATION = orientation;

		Log.d(TAG, "init() appId:" + appId);

	}

	/**
	 * Returns the singleton. When it is missing but an application context was kept, it tries to
	 * rebuild it from saved preferences; with neither it returns null.
	 */
	public static GameviewHandlerUtils getInstance() {

		if (gameviewHandlerUtils == null && appContext != null) {
			return getInstance(appContext);
		}

		return gameviewHandlerUtils;
	}

	/**
	 * Sends the rojo result JSON to the server on a worker and hands the reply, parsed as JSON, to
	 * callback on the handler thread. Like every request method, it stores the callback before
	 * starting the worker, so the reply cannot arrive before its entry exists.
	 */
	public void getRojoResult(String result_json,
			final HandlerCallback<JSONObject> callback) {

		final String key = callbackKey();
		callbackMap.put(key, callback);

		threadPoolExecutor.execute(new Runnable() {

			@Override
			public void run() {

				String result = gameviewUtils.getRojoResult(result_json);
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				bundle.putString(CALLBACK_KEY, key);
				Message message = new Message();
				message.setData(bundle);
				handler.sendMessage(message);

			}
		});
	}

	/**
	 * Private: only init creates instances. It sorts the pay types for isSupport's binary search
	 * and builds the handler that routes every worker result to its callback.
	 */
	private GameviewHandlerUtils(GameviewUtils gameviewUtils) {
		this.gameviewUtils = gameviewUtils;
		String[] support_way = { PAY_TYPE_GOOGLE, PAY_TYPE_MOL_STORE,
				PAY_TYPE_TRANSFER, PAY_TYPE_MOL_PAY, PAY_TYPE_MYCARD_PAY,
				PAY_TYPE_UNIPIN_PAY, PAY_TYPE_INDOMOG_PAY, PAY_TYPE_OTHER_PAY,
				PAY_TYPE_EASY2PAY_PAY };
		Arrays.sort(support_way);
		support = support_way;
		// new Handler() binds to the current thread's Looper and throws on a thread that has none,
		// so init must run on a thread with a Looper, such as the main thread.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				if (msg != null) {
					Bundle bundle = msg.getData();

					if (bundle != null) {
						String key = bundle.getString(CALLBACK_KEY);

						if (key != null) {
							HandlerCallback<?> callback;
							// Removing the entry answers each key once; a second message with the
							// same key finds null and is dropped.
							callback = callbackMap.remove(key);
							if (callback != null) {

								// "bytes" is checked first: image downloads put "bytes" and server
								// calls put "result". A message with neither, as from a failed
								// Facebook fetch or a failed banner download, reaches the callback
								// as null.
								if (bundle.containsKey("bytes")) {
									byte[] array = bundle.getByteArray("bytes");
									((HandlerCallback<byte[]>) callback)
											.run(array);
								} else if (bundle.containsKey("result")) {

									String result = bundle.getString("result");
									JSONObject jsonObject = null;
									if (result != null) {
										try {
											// A result that is not valid JSON is logged, and the
											// callback gets null, the same as a null result.
											jsonObject = new JSONObject(result);
										} catch (JSONException e) {
											Log.w(TAG, e);
										}
									}

									((HandlerCallback<JSONObject>) callback)
											.run(jsonObject);
								} else {
									callback.run(null);
								}

							}
						}
					}
				}

			}

		};
	}

	protected static int getIdn() {
		return idn;
	}

	/**
	 * Rebuilds the singleton from the values initialSdk saved under the "data" preferences. An
	 * empty saved app id means initialSdk never ran, so nothing is built and null comes back with
	 * a warning. initialSdk builds the instance through init before it calls getInstance again, so
	 * this does not recurse. Integer.valueOf throws NumberFormatException if the saved lang or
	 * orientation is not a number.
	 */
	public static GameviewHandlerUtils getInstance(Context context) {

		if (gameviewHandlerUtils == null) {
			SharedPreferences sharedata = context.getSharedPreferences("data",
					0);

			String appid = sharedata.getString("mface_app_appid", "");
			String secretkey = sharedata.getString("mface_app_secretkey", "");
			String orientation = sharedata.getString("mface_app_orientation",
					"");
			String lang = sharedata.getString("mface_app_lang", "");

			if (!"".equals(appid)) {
				initialSdk(appid, secretkey, false, Integer.valueOf(lang),
						Integer.valueOf(orientation), context);
			}
		}

		if (gameviewHandlerUtils == null) {
			Log.w(TAG, "sdk init fail for GameviewHandlerUtils null");
			return gameviewHandlerUtils;
		}

		return gameviewHandlerUtils;
	}

	public void putCacheGamePayObj(String orderId, GamePayObj gamePayObj) {
		cacheGamePayObj.put(orderId, gamePayObj);
	}

	public GamePayObj getGamePayObj(String orderId) {
		return cacheGamePayObj.get(orderId);
	}

	public GameviewUtils getGameviewUtils() {
		return gameviewUtils;
	}

	/**
	 * Logs in with a default callback that only copies MemberIDN from the reply's "data" object
	 * into idn. A null reply throws inside the try and is logged, leaving idn unchanged.
	 */
	public static void asyncLogin(final Activity activity) {
		asyncLogin(activity, new HandlerCallback<JSONObject>() {

			@Override
			public void run(JSONObject t) {
				try {

					JsonElement jsonElement = new JsonParser().parse(t
							.getJSONObject("data").toString());
					int idn = jsonElement.getAsJsonObject().get(KEY_MemberIDN)
							.getAsInt();
					updateIdn(idn);

				} catch (Exception e) {
					Log.w(TAG, e);
				}

			}
		});

	}

	/**
	 * Reports the async order txId to the server through asynFinish, only after asyncStartPay has
	 * set asynflag. The outcome is only logged and is not passed to any caller.
	 */
	public void doAsycRet(final String txId) {
		if (asynflag) {
			// retries up to 10 times, 3 seconds apart, until the server answers with JSON
			Runnable runnable = new Runnable() {

				// Attempt counter held by the Runnable and shared by its recursive run() calls.
				int count = 0;

				@Override
				public void run() {

					boolean flag = false;
					String result = null;

					count++;
					try {
						result = gameviewHandlerUtils.gameviewUtils
								.asynFinish(txId);
						if (result != null && result.length() > 0) {
							// The parse only checks the reply: a reply that is not JSON throws,
							// flag stays false and another attempt follows.
							JSONObject json = new JSONObject(result);

							flag = true;
						}

					} catch (Exception e) {

						Log.d(TAG, "result:" + result);

					}

					// Each retry sleeps on the pool thread and calls run() recursively. With 10
					// attempts and 9 sleeps of 3 s, one worker can be held for 27 s plus request
					// time.
					if (count < 10) {

						if (!flag) {
							try {
								Thread.sleep(3 * 1000);
								run();

							} catch (InterruptedException e) {
								Log.w(TAG, e);
							}
						}
					}

				}
			};
			threadPoolExecutor.execute(runnable);
		}
	}

	public static boolean isLogin() {

		return idn > 0;

	}

	/**
	 * Only clears idn. Saved guest credentials stay in preferences, so the next asyncLogin signs
	 * in as the same guest.
	 */
	public static void logout() {

		idn = 0;

	}

	/**
	 * Starts the pay screen for product pdid, with zone "0", the member number as role id and
	 * extraparam1 "async". When nobody is logged in it shows a non-cancelable progress dialog,
	 * logs in first, and starts the pay from the login reply.
	 */
	public static void asyncStartPay(final Activity activity, final int pdid,
			final PayResultCallback callback) {

		// Set before anything else so that doAsycRet reports later orders; nothing in this class
		// sets it back to false.
		asynflag = true;
		if (idn > 0) {
			startPay(activity, "0", String.valueOf(idn), pdid, "async", callback);
		} else {

			final ProgressDialog progressDialog = new ProgressDialog(activity);
			progressDialog.setCancelable(false);

			progressDialog.setMessage(LangConfig.getInstance().findMessage(
					"gameview.login"));
			progressDialog.show();

			asyncLogin(activity, new HandlerCallback<JSONObject>() {

				@Override
				public void run(JSONObject t) {
					// The dialog closes whatever the reply is. A null reply then throws on
					// getJSONObject and shows the "start pay fail" toast.
					progressDialog.cancel();
					progressDialog.dismiss();
					try {

						JsonElement jsonElement = new JsonParser().parse(t
								.getJSONObject("data").toString());
						int idn = jsonElement.getAsJsonObject()
								.get(KEY_MemberIDN).getAsInt();
						updateIdn(idn);
						startPay(activity, "0", String.valueOf(idn), pdid,
								"async", callback);
					} catch (Exception e) {
						Toast.makeText(activity, "start pay fail",
								Toast.LENGTH_LONG).show();
						Log.w(TAG, e);
					}

				}
			});
		}
	}

	/**
	 * Two paths. Without saved guest credentials it builds a device id, asks the server for a
	 * guest account and saves the returned login and password. With saved credentials it logs in
	 * with them. Either way callback gets the full reply on code SUCCESS, and null on another
	 * code, a null reply or an exception.
	 */
	public static void asyncLogin(final Activity activity,
			final HandlerCallback<JSONObject> callback) {

		final Context context = activity.getApplicationContext();
		SharedPreferences sharedata = context.getSharedPreferences("data", 0);
		String id = sharedata.getString("guestId", "");
		String pw = sharedata.getString("guestPwd", "");

		Log.d(TAG, "login with guestId:" + id);

		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		// A missing id or a missing password both count as having no guest account.
		if (id == null || id.length() <= 0 || pw == null || pw.length() <= 0) {

			// A saved deviceId is reused as it is. Otherwise the id is IMEI, Wi-Fi MAC and Android
			// ID joined in that order, with any null part left out.
			String deviceId = sharedata.getString("deviceId", "");

			if ("".equals(deviceId)) {

				String imei = telephonyManager.getDeviceId();

				WifiManager wm = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				String mac_addr = wm.getConnectionInfo().getMacAddress();

				String androidID = Settings.Secure.getString(context
						.getContentResolver(), Settings.Secure.ANDROID_ID);

				StringBuffer sb = new StringBuffer();

				if (imei != null) {
					Log.d(TAG, "device imei:" + imei);
					sb.append(imei);
				}

				if (mac_addr != null) {
					Log.d(TAG, "device mac_addr:" + mac_addr);
					sb.append(mac_addr);
				}

				if (androidID != null) {
					Log.d(TAG, "device androidID:" + androidID);
					sb.append(androidID);
				}

				deviceId = sb.toString();
			}

			// Colons are removed, so a MAC part such as "a1:b2" becomes "a1b2".
			deviceId = deviceId.replace(":", "");

			Log.d(TAG, "device deviceId:" + deviceId);

			HandlerCallback<JSONObject> handlerCallback = new HandlerCallback<JSONObject>() {

				@Override
				public void run(JSONObject t) {

					try {

						if (t == null) {
							Log.d(TAG, LangConfig.getInstance().findMessage(
									"gameview.data.err"));
							callback.run(null);
						} else {

							int code = t.getInt("code");

							if (code == SUCCESS) {

								JSONObject jsonObject = t.getJSONObject("data");
								String loginId = jsonObject
										.getString("GameLoginID");
								String password = jsonObject.getString("Password");

								// GameLoginID and Password are removed from the data object after
								// being saved. That object sits inside t, so the callback never
								// receives them.
								jsonObject.remove("GameLoginID");
								jsonObject.remove("Password");

								SharedPreferences.Editor sharedata = context
										.getSharedPreferences("data", 0).edit();
								sharedata.putString("guestId", loginId);
								sharedata.putString("guestPwd", password);
								sharedata.commit();

								// getInt throws if MemberIDN is missing, so such a reply goes to
								// the catch and the callback gets null instead of t.
								int idn = jsonObject.getInt(KEY_MemberIDN);
								callback.run(t);

							} else {
								callback.run(null);
								Log.d(TAG, t.getString("message"));
							}
						}
					} catch (Exception e) {
						callback.run(null);
						Log.w(TAG, e);
					}

				}
			};

			// getInstance(context) may rebuild the singleton from preferences; if it cannot, the
			// caller gets null at once.
			if (getInstance(context) == null) {
				callback.run(null);
			} else {
				gameviewHandlerUtils.guestLogin(deviceId, handlerCallback);
			}

		} else {
			// This path does not try to rebuild the singleton; without one it answers null
			// straight away.
			if (gameviewHandlerUtils == null) {

				callback.run(null);
			} else {
				String imei = telephonyManager.getDeviceId();

				gameviewHandlerUtils.login(id, pw, imei,
						new HandlerCallback<JSONObject>() {

							@Override
							public void run(JSONObject t) {
								try {

									if (t == null) {
										Log.d(TAG, LangConfig.getInstance()
												.findMessage("gameview.data.err"));
										callback.run(null);
									} else {

										int code = t.getInt("code");

										if (code == SUCCESS) {

											// Reading MemberIDN makes a reply without it throw, so
											// the catch answers null.
											JsonElement jsonElement = new JsonParser()
													.parse(t
															.getJSONObject("data")
															.toString());
											int idn = jsonElement
													.getAsJsonObject()
													.get(KEY_MemberIDN)
													.getAsInt();
											callback.run(t);

										} else {
											callback.run(null);
										}
									}
								} catch (Exception e) {
									Log.w(TAG, e);
									callback.run(null);
								}

							}
						});
			}

		}

	}

	/**
	 * A random UUID string per request, which keeps concurrent requests from sharing a map entry.
	 */
	private static String callbackKey() {
		return UUID.randomUUID().toString();
	}

	/**
	 * Loads the product list for idn and currencyNum with the merchant current when the worker
	 * runs; the reply reaches callback as JSON on the handler thread.
	 */
	protected void handlerProductList(final int idn, final int currencyNum,
			HandlerCallback<JSONObject> callback) {

		final String key = callbackKey();
		callbackMap.put(key, callback);

		threadPoolExecutor.execute(new Runnable() {

			@Override
			public void run() {

				String result = gameviewUtils.loadPayList(idn, currencyNum,
						merchant);
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				bundle.putString(CALLBACK_KEY, key);
				Message message = new Message();
				message.setData(bundle);
				handler.sendMessage(message);

			}
		});

	}

	/**
	 * Fetches pay properties from the server; the reply reaches callback as JSON.
	 */
	protected void payProperties(HandlerCallback<JSONObject> callback) {

		final String key = callbackKey();
		callbackMap.put(key, callback);

		threadPoolExecutor.execute(new Runnable() {

			@Override
			public void run() {

				String result = gameviewUtils.payProperties();
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				bundle.putString(CALLBACK_KEY, key);
				Message message = new Message();
				message.setData(bundle);
				handler.sendMessage(message);

			}
		});
	}

	/**
	 * Creates an order on the server. The last two payOrder arguments are null here;
	 * indomogPayOrder fills them with the bank code and consumer number.
	 */
	protected void payOrder(final int idn, final String zoneId,
			final String roleId, final String payType, final String productId,
			final String extraparam1, final String molchannel,
			HandlerCallback<JSONObject> callback) {

		final String key = callbackKey();
		callbackMap.put(key, callback);

		threadPoolExecutor.execute(new Runnable() {

			@Override
			public void run() {

				String result = gameviewUtils.payOrder(idn, zoneId, roleId,
						payType, productId, merchant, extraparam1, molchannel,
						null, null);
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				bundle.putString(CALLBACK_KEY, key);
				Message message = new Message();
				message.setData(bundle);
				handler.sendMessage(message);

			}
		});
	}

	/**
	 * Same as payOrder, but passes indomogByBankCode and consumerNumber through; in this signature
	 * they come after callback.
	 */
	protected void indomogPayOrder(final int idn, final String zoneId,
			final String roleId, final String payType, final String productId,
			final String extraparam1, final String molchannel,
			HandlerCallback<JSONObject> callback,
			final String indomogByBankCode, final String consumerNumber) {

		final String key = callbackKey();
		callbackMap.put(key, callback);

		threadPoolExecutor.execute(new Runnable() {

			@Override
			public void run() {

				String result = gameviewUtils.payOrder(idn, zoneId, roleId,
						payType, productId, merchant, extraparam1, molchannel,
						indomogByBankCode, consumerNumber);
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				bundle.putString(CALLBACK_KEY, key);
				Message message = new Message();
				message.setData(bundle);
				handler.sendMessage(message);

			}
		});
	}

	/**
	 * Runs gameviewUtils.payOrderToUrl on the calling thread and returns its string directly,
	 * without the pool or the callback map.
	 */
	protected String indomogPayOrderUrl(int idn, String zoneId, String roleId,
			String payType, String productId, String extraparam1,
			String molchannel, String indomogByBankCode, String consumerNumber) {

		return gameviewUtils.payOrderToUrl(idn, zoneId, roleId, payType,
				productId, merchant, extraparam1, molchannel,
				indomogByBankCode, consumerNumber);
	}

	/**
	 * Sends orderId, member, zone, role, pay type and the original/signature pair to the server on
	 * a worker; the reply reaches callback as JSON.
	 */
	protected void googleResultCallBack(final String orderId, final int idn,
			final String zoneId, final String roleId, final String payType,
			final String original, final String signature,
			HandlerCallback<JSONObject> callback) {

		final String key = callbackKey();
		callbackMap.put(key, callback);

		threadPoolExecutor.execute(new Runnable() {

			@Override
			public void run() {

				String result = gameviewUtils.googleResultCallBack(orderId,
						idn, zoneId, roleId, payType, original, signature);
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				bundle.putString(CALLBACK_KEY, key);
				Message message = new Message();
				message.setData(bundle);
				handler.sendMessage(message);

			}
		});
	}

	/**
	 * Submits a transfer payment for orderId and productId with the player's zone, role and
	 * extraparam1; the reply reaches callback as JSON.
	 */
	protected void transferSubmit(final String orderId, final String productId,
			final int idn, final String zoneId, final String roleId,
			final String payType, final String extraparam1,
			HandlerCallback<JSONObject> callback) {

		final String key = callbackKey();
		callbackMap.put(key, callback);

		threadPoolExecutor.execute(new Runnable() {

			@Override
			public void run() {

				String result = gameviewUtils.transferSubmit(orderId,
						productId, idn, zoneId, roleId, payType, extraparam1);
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				bundle.putString(CALLBACK_KEY, key);
				Message message = new Message();
				message.setData(bundle);
				handler.sendMessage(message);

			}
		});

	}

	/**
	 * Passes a MOL pay result (amount, desc, id, status_code) for orderId to the server and
	 * returns the reply as JSON on the handler thread.
	 */
	public void molpayRec(final String orderId, final String amount,
			final String desc, final String id, final String status_code,
			final HandlerCallback<JSONObject> callback) {

		final String key = callbackKey();
		callbackMap.put(key, callback);

		threadPoolExecutor.execute(new Runnable() {

			@Override
			public void run() {

				String result = gameviewUtils.molpayRec(orderId, amount, desc,
						id, status_code);
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				bundle.putString(CALLBACK_KEY, key);
				Message message = new Message();
				message.setData(bundle);
				handler.sendMessage(message);

			}
		});
	}

	/**
	 * Asks the server for the status of orderId under payType.
	 */
	public void queryTxStatus(final String orderId, final String payType,
			HandlerCallback<JSONObject> callback) {

		final String key = callbackKey();
		callbackMap.put(key, callback);

		threadPoolExecutor.execute(new Runnable() {

			@Override
			public void run() {

				String result = gameviewUtils.queryTxStatus(orderId, payType);
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				bundle.putString(CALLBACK_KEY, key);
				Message message = new Message();
				message.setData(bundle);
				handler.sendMessage(message);

			}
		});
	}

	/**
	 * Saves contact, email and name for member idn on the server.
	 */
	public void saveUserInfo(final int idn, final String contact,
			final String email, final String name,
			final HandlerCallback<JSONObject> callback) {
		final String key = callbackKey();
		callbackMap.put(key, callback);

		threadPoolExecutor.execute(new Runnable() {

			@Override
			public void run() {

				String result = gameviewUtils.saveUserInfo(idn, contact, email,
						name);
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				bundle.putString(CALLBACK_KEY, key);
				Message message = new Message();
				message.setData(bundle);
				handler.sendMessage(message);

			}
		});
	}

	/**
	 * Two-stage fetch for the exit dialog. The first request gets the ad description; its callback
	 * registers a byte callback under a second key and downloads BannerURL; the byte callback
	 * decodes the image and fills adBitmap, adUri, adType and the button fields.
	 */
	public void ad(final Context context) {

		final String key = callbackKey();
		callbackMap.put(key, new HandlerCallback<JSONObject>() {

			@Override
			public void run(final JSONObject t) {

				Log.d(TAG, "http:" + t);

				// A null reply leaves the earlier ad state in place.
				if (t != null) {

					try {

						final JSONObject json = t.getJSONObject("data");

						// A second key, separate from the outer one that the handler has already
						// removed before running this callback.
						final String key = callbackKey();
						String imgUrl = json.getString("BannerURL");
						Log.d(TAG, "http: next:" + imgUrl);

						callbackMap.put(key, new HandlerCallback<byte[]>() {

							@Override
							public void run(byte[] data) {

								if (data != null) {

									Log.d(TAG, "http bytes data:" + data.length);

									try {
										// decodeByteArray returns null for data it cannot decode;
										// adBitmap then becomes null and exitGame shows no image.
										Bitmap tmpbitmap = BitmapFactory
												.decodeByteArray(data, 0,
														data.length);
										String tmpadUri = json
												.getString("RedirectURL");

										Log.d(TAG, "http: bitMap:" + tmpbitmap);

										// Fields are assigned in order, so a missing later field
										// (BannerType, ButtonType, ButtonURL, ButtonText) throws
										// after the earlier ones were already updated.
										adUri = tmpadUri;
										adBitmap = tmpbitmap;
										adType = json.getInt("BannerType");
										buttonType = json.getInt("ButtonType");
										buttonURL = json.getString("ButtonURL");
										buttonName = json.getString("ButtonText");
									} catch (Exception e) {
										Log.w(TAG, e);
									}
								}
							}
						});

						threadPoolExecutor.execute(new Runnable() {

							@Override
							public void run() {

								// When the download returns null no message is posted, and the
								// byte callback stays in callbackMap.
								byte[] result = gameviewUtils.imgLoad(imgUrl);

								if (result != null) {
									Log.d(TAG, "http req: size:" + result.length);
									Bundle bundle = new Bundle();
									bundle.putByteArray("bytes", result);
									bundle.putString(CALLBACK_KEY, key);
									Message message = new Message();
									message.setData(bundle);
									handler.sendMessage(message);
								}
							}
						});

					} catch (JSONException e) {
						Log.w(TAG, e);
					}
				}
			}
		});

		threadPoolExecutor.execute(new Runnable() {

			@Override
			public void run() {

				String result = gameviewUtils.ad();
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				bundle.putString(CALLBACK_KEY, key);
				Message message = new Message();
				message.setData(bundle);
				handler.sendMessage(message);

			}
		});
	}

	protected void copyRight(HandlerCallback<JSONObject> callback) {

		final String key = callbackKey();
		callbackMap.put(key, callback);

		threadPoolExecutor.execute(new Runnable() {

			@Override
			public void run() {

				String result = gameviewUtils.copyRight();
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				bundle.putString(CALLBACK_KEY, key);
				Message message = new Message();
				message.setData(bundle);
				handler.sendMessage(message);

			}
		});
	}

	/**
	 * Synchronized on the class, like the six-argument overload it calls with no result listener;
	 * pdid is passed as currencyNum.
	 */
	public static synchronized void startPay(Activity activity, String zoneId,
			String roleId, int pdid, String extraparam1) {
		startPay(activity, zoneId, roleId, pdid, extraparam1, null);
	}

	/**
	 * A later readMF overwrites this value only when the manifest meta-data holds a non-blank
	 * merchant, and startPay runs readMF on every call.
	 */
	public static void setMerchant(String mt) {

		Log.d(TAG, "sky add mt:" + mt);
		merchant = mt;

	}

	/**
	 * Opens the Facebook requests dialog for the active session and reports the outcome only by
	 * toast. A cancellation error or a reply without a "request" id shows "Request cancelled"; any
	 * other error shows "Network Error".
	 */
	public static void request(Activity activity) {

		Bundle params = new Bundle();
		params.putString("message", "YOUR_MESSAGE_HERE");

		WebDialog.RequestsDialogBuilder builder;
		builder = new WebDialog.RequestsDialogBuilder(activity,
				Session.getActiveSession(), params)
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {

					@Override
					public void onComplete(Bundle values,
							FacebookException error) {
						if (error != null) {
							if (error instanceof FacebookOperationCanceledException) {
								Toast.makeText(activity.getApplicationContext(),
										"Request cancelled",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(activity.getApplicationContext(),
										"Network Error",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							final String requestId = values.getString("request");
							if (requestId != null) {
								Toast.makeText(activity.getApplicationContext(),
										"Request sent",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(activity.getApplicationContext(),
										"Request cancelled",
										Toast.LENGTH_SHORT).show();
							}
						}
					}

				});
		WebDialog requestsDialog = builder.build();
		requestsDialog.setCancelable(false);
		requestsDialog.setCanceledOnTouchOutside(false);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);

		Rect rect = new Rect();
		Window window = activity.getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rect);

		int height = 0;
		int width = 0;
		// The size is the screen minus the status-bar offset rect.top, with width and height
		// swapped in landscape mode when the display still reports portrait numbers. For example,
		// landscape mode with metrics 720x1280 and rect.top 50 gives width 1280 and height 720 -
		// 50 = 670.
		if (ORIENTATION == Configuration.ORIENTATION_LANDSCAPE) {

			if (displaymetrics.widthPixels > displaymetrics.heightPixels) {
				Log.d(TAG, "sky config a");
				height = displaymetrics.heightPixels - rect.top;
				width = displaymetrics.widthPixels;
			} else {

				Log.d(TAG, "sky config ay");
				height = displaymetrics.widthPixels - rect.top;
				width = displaymetrics.heightPixels;
			}

		} else {
			Log.d(TAG, "sky config b");
			height = displaymetrics.heightPixels - rect.top;
			width = displaymetrics.widthPixels;
		}

		requestsDialog.show();
		requestsDialog.getWindow().setLayout(width, height);
	}

	/**
	 * Opens ScoreActivity; unlike listScore it fetches nothing itself.
	 */
	public void listScore2(Activity activity) {

		Intent intent = new Intent(activity,
				ScoreActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * Same server call as listScore, but the raw reply goes to the caller instead of into a popup.
	 * idn is read when the worker runs.
	 */
	public void loadScoreData(HandlerCallback<JSONObject> callback) {

		final String key = callbackKey();
		callbackMap.put(key, callback);

		threadPoolExecutor.execute(new Runnable() {

			@Override
			public void run() {

				String result = gameviewUtils.listScore(idn);
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				bundle.putString(CALLBACK_KEY, key);
				Message message = new Message();
				message.setData(bundle);
				handler.sendMessage(message);

			}
		});
	}

	/**
	 * Shows a progress dialog, fetches the score list for idn, then builds a popup list of
	 * FbScoreObj entries at 80% of the usable screen, closed by the "imageView2" view.
	 */
	public void listScore(final Activity activity) {

		final ProgressDialog progressDialog = new ProgressDialog(activity);

		progressDialog.setMessage("loading...");

		progressDialog.show();

		final HandlerCallback<JSONObject> callback = new HandlerCallback<JSONObject>() {

			@Override
			public void run(JSONObject t) {

				try {
					// The dialog is cancelled first, so it closes even when building the popup
					// throws below.
					progressDialog.cancel();

					Log.d(TAG, String.valueOf(t));

					LayoutInflater layoutInflater =
							(LayoutInflater) activity
									.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

					final View popupView = layoutInflater.inflate(
							ResUtils.getResId(activity, "score_top20_pop",
									"layout"), null);

					final TextView view = (TextView) popupView
							.findViewById(ResUtils.getResId(activity,
									"score_title", "id"));

					view.setText(LangConfig.getInstance().findMessage(
							"gameview.phb"));

					final View currentView = activity
							.findViewById(android.R.id.content);

					ListView listView = (ListView) popupView
							.findViewById(ResUtils.getResId(activity, "lv", "id"));

					List<FbScoreObj> data = new ArrayList<FbScoreObj>();
					try {

						// A null reply makes t.getJSONArray throw NullPointerException, which only
						// the outer catch handles, so no popup appears. A reply without a data
						// array throws JSONException here and shows an empty list.
						JSONArray jsonArray = t.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); ++i) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							FbScoreObj fbScoreObj = new FbScoreObj(
									jsonObject.getString("name"),
									jsonObject.getInt("credits"),
									jsonObject.getString("profile_pic"), false);
							data.add(fbScoreObj);
						}

					} catch (JSONException e) {
						Log.w(TAG, e);
					}

					ListAdapter adapter = new ScoreAdaper(activity, data);
					listView.setAdapter(adapter);

					DisplayMetrics displaymetrics = new DisplayMetrics();
					activity.getWindowManager().getDefaultDisplay()
							.getMetrics(displaymetrics);

					Rect rect = new Rect();
					Window window = activity.getWindow();
					window.getDecorView().getWindowVisibleDisplayFrame(rect);
					Log.i(TAG, "showAdView() rect:" + rect.top);

					int height = 0;
					int width = 0;

					if (ORIENTATION == Configuration.ORIENTATION_LANDSCAPE) {

						if (displaymetrics.widthPixels > displaymetrics.heightPixels) {
							Log.d(TAG, "sky config a");
							height = displaymetrics.heightPixels - rect.top;
							width = displaymetrics.widthPixels;
						} else {

							Log.d(TAG, "sky config ay");
							height = displaymetrics.widthPixels - rect.top;
							width = displaymetrics.heightPixels;
						}

					} else {
						Log.d(TAG, "sky config b");
						height = displaymetrics.heightPixels - rect.top;
						width = displaymetrics.widthPixels;
					}

					// 80% of the computed size: a usable 1080x1800 area gives an 864x1440 popup.
					final PopupWindow popupWindow = new PopupWindow(popupView,
							(int) (width * 0.8), (int) (height * 0.8));
					popupWindow.setOutsideTouchable(false);

					Log.d(TAG, "showAdView() initial finish");

					// Posting to the content view defers showAtLocation until that view's queue
					// runs it; a failure there is only logged.
					currentView.post(new Runnable() {

						@Override
						public void run() {
							try {
								Log.d(TAG, "showAdView() initial show");
								popupWindow.showAtLocation(currentView,
										Gravity.CENTER, 0, 0);
							} catch (Exception e) {

								Log.w(TAG, e);
							}

						}
					});

					popupView.findViewById(ResUtils.getResId(activity,
							"imageView2", "id")).setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									if (popupWindow.isShowing()) {

										popupWindow.dismiss();
									}

								}
							});
				} catch (Exception e) {
					Log.w(TAG, e);
				}

			}
		};

		final String key = callbackKey();
		callbackMap.put(key, callback);

		threadPoolExecutor.execute(new Runnable() {

			@Override
			public void run() {

				String result = gameviewUtils.listScore(idn);
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				bundle.putString(CALLBACK_KEY, key);
				Message message = new Message();
				message.setData(bundle);
				handler.sendMessage(message);

			}
		});
	}

	/**
	 * Posts the score to the Facebook "me/scores" edge when a session is open, with the outcome
	 * only logged, and in every case uploads it to the game server for idn, whose reply is also
	 * only logged.
	 */
	public void putScore(final int number) {

		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {

			Bundle postParams = new Bundle();
			postParams.putInt("score", number);

			Request request = new Request(session, "me/scores", postParams,
					HttpMethod.POST, new Request.Callback() {
						@Override
						public void onCompleted(Response response) {
							Log.d(TAG, "putStore post:" + response);
						}
					});

			request.executeAsync();
		}

		final HandlerCallback<JSONObject> callback = new HandlerCallback<JSONObject>() {

			@Override
			public void run(JSONObject t) {

				Log.d(TAG, String.valueOf(t));

			}
		};
		final String key = callbackKey();
		callbackMap.put(key, callback);

		threadPoolExecutor.execute(new Runnable() {
			@Override
			public void run() {
				String result = gameviewUtils.uploadScore(String.valueOf(idn),
						number);
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				bundle.putString(CALLBACK_KEY, key);
				Message message = new Message();
				message.setData(bundle);
				handler.sendMessage(message);

			}
		});

	}

	/**
	 * Sets merchant from the manifest meta-data "mface.merchant" when it is not blank. Then, on
	 * the first call only, it loads the channel properties asset and takes its "merchant" property
	 * if merchant is still null or empty. Manifest meta-data therefore wins over setMerchant on
	 * every call, and the asset only fills an empty merchant.
	 */
	public static synchronized void readMF(Context context) {

		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares no meta-data for the application.
			String data = appInfo.metaData == null ? null : appInfo.metaData.getString("mface.merchant");
			Log.d(TAG, "Conf meta:" + data);
			if (!StringUtils.isBlank(data)) {
				merchant = data;
			}

		} catch (PackageManager.NameNotFoundException e) {
			Log.w(TAG, e);
		}

		// conf is assigned before loading, so it stays non-null even when the asset fails to load,
		// and that load is not tried again.
		if (conf == null) {
			conf = new Properties();

			InputStream in = null;

			try {
				// the channel settings are a properties file shipped as an asset with an image name
				Log.d(TAG, "Conf:game_sdk_channel.png");
				in = context.getResources().getAssets()
						.open("game_sdk_channel.png");
				conf.load(in);
				Log.d(TAG, "Conf:" + conf);

				if (merchant == null || "".equals(merchant)) {
					String tmMerchant = conf.getProperty("merchant");
					if (tmMerchant == null || "".equals(tmMerchant)) {

						// An absent or empty property turns a null merchant into an empty string.
						merchant = "";
					} else {
						merchant = tmMerchant;
					}
				}

			} catch (IOException e) {
				Log.w(TAG, e);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						Log.w(TAG, e);
					}
				}
			}

		}

	}

	/**
	 * Logs and returns the listener stored by startLogin.
	 */
	protected static LoginCallback getLoginCallback() {
		Log.d(TAG, "sky==" + loginCallback);
		return loginCallback;
	}

	/**
	 * Activates each enabled analytics library: Facebook app events, AppsFlyer tracking and
	 * TalkingData with the "GooglePlay" channel. It clears a library's flag when it throws, so
	 * that library is skipped from then on; startLogin repeats the same three steps.
	 */
	public static void makeUpEvent(Activity activity) {

		if (facebookFlag) {
			try {
				AppEventsLogger.activateApp(activity.getApplicationContext(),
						facebook_app_id);
			} catch (Exception e) {
				facebookFlag = false;
				Log.w(TAG, e);
			}
		}

		if (appsflyerFlag) {
			try {
				AppsFlyerLib.setAppsFlyerKey(appsflyer_key);
				AppsFlyerLib.sendTracking(activity.getApplicationContext());
			} catch (Exception e) {
				Log.w(TAG, e);
				appsflyerFlag = false;
			}
		}

		if (talkingGameFlag) {
			try {
				TalkingDataAppCpa.init(activity.getApplicationContext(),
						talkingGame_AppId, "GooglePlay");
			} catch (Exception e) {
				Log.w(TAG, e);
				talkingGameFlag = false;
			}
		}

		Log.i(TAG, "makeUpEvent() success!");
		
	}

	/**
	 * Runs the same analytics start-up as makeUpEvent, stores the listener, and opens
	 * MfaceLoginActivity with request code 0. The activity is kept as firstActivity, which
	 * showAdView shows banners over.
	 */
	public static synchronized void startLogin(Activity activity,
			LoginCallback loginCallback) {

		if (facebookFlag) {
			try {
				AppEventsLogger.activateApp(activity.getApplicationContext(),
						facebook_app_id);
			} catch (Exception e) {
				facebookFlag = false;
				Log.w(TAG, e);
			}
		}

		if (appsflyerFlag) {
			try {
				AppsFlyerLib.setAppsFlyerKey(appsflyer_key);
				AppsFlyerLib.sendTracking(activity.getApplicationContext());
			} catch (Exception e) {
				Log.w(TAG, e);
				appsflyerFlag = false;
			}
		}

		if (talkingGameFlag) {
			try {
				TalkingDataAppCpa.init(activity.getApplicationContext(),
						talkingGame_AppId, "GooglePlay");
			} catch (Exception e) {
				Log.w(TAG, e);
				talkingGameFlag = false;
			}
		}

		GameviewHandlerUtils.loginCallback = loginCallback;

		Intent intent = new Intent(activity, MfaceLoginActivity.class);
		activity.startActivityForResult(intent, 0);
		firstActivity = activity;

	}

	/**
	 * Sets idn without informing the analytics libraries, unlike updateUserId.
	 */
	protected static void updateIdn(int idn_value) {
		idn = idn_value;
	}

	/**
	 * Sets idn, then passes it as the user id to AppsFlyer and TalkingData while their flags are
	 * on; each call has its own try.
	 */
	public static void updateUserId(int userId) {
		idn = userId;

		
		
		if (isAppsflyerFlag()) {

			try {
				AppsFlyerLib.setAppUserId(String.valueOf(idn));
			} catch (Exception e) {
				Log.w(TAG, e);
			}

		}

		if (isTalkingGameFlag() ) {
			try {
				TalkingDataAppCpa.onLogin(String.valueOf(idn));
			} catch (Exception e) {
				Log.w(TAG, e);
			}
		}
		
		Log.d(TAG, "updateUserId() idn is:" + idn);
	}

	/**
	 * Account login on a worker, with "android" as the platform argument.
	 */
	public void login(final String id, final String pw, final String imei,
			HandlerCallback<JSONObject> callback) {

		final String key = callbackKey();
		callbackMap.put(key, callback);

		threadPoolExecutor.execute(new Runnable() {

			@Override
			public void run() {

				String result = gameviewUtils
						.login(id, pw, "android", imei);
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				bundle.putString(CALLBACK_KEY, key);
				Message message = new Message();
				message.setData(bundle);
				handler.sendMessage(message);

			}
		});

	}

	/**
	 * Asks for the guest account tied to the device id (passed in as imei) and the current
	 * merchant.
	 */
	public void guestLogin(final String imei,
			HandlerCallback<JSONObject> callback) {

		final String key = callbackKey();
		callbackMap.put(key, callback);

		threadPoolExecutor.execute(new Runnable() {

			@Override
			public void run() {

				String result = gameviewUtils.getGuestAccount(imei, merchant);
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				bundle.putString(CALLBACK_KEY, key);
				Message message = new Message();
				message.setData(bundle);
				handler.sendMessage(message);

			}
		});
	}

	/**
	 * Logs in through an outside platform account (plat) with id, email, device id and thumbnail;
	 * "android" is sent as the platform argument.
	 */
	public void platformlogin(final String id, final String email,
			final String plat, final String imei, final String thumb,
			HandlerCallback<JSONObject> callback) {

		final String key = callbackKey();
		callbackMap.put(key, callback);

		threadPoolExecutor.execute(new Runnable() {

			@Override
			public void run() {

				String result = gameviewUtils.platLogin(id, email, plat,
						"android", imei, thumb);
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				bundle.putString(CALLBACK_KEY, key);
				Message message = new Message();
				message.setData(bundle);
				handler.sendMessage(message);

			}
		});

	}

	/**
	 * Fetches the Facebook user for token with RestFB. With a username, it looks up the game
	 * record by username in a second pool task. Without one, it answers with a JSON object holding
	 * the user's id and the whole user as a Gson string under "json".
	 */
	public void reqFaceBookUserId(final String token,
			HandlerCallback<JSONObject> callback) {

		final String key = callbackKey();
		callbackMap.put(key, callback);

		threadPoolExecutor.execute(new Runnable() {

			@Override
			public void run() {

				DefaultFacebookClient facebookClient = new DefaultFacebookClient(
						token);
				final User user;
				try {
					user = facebookClient.fetchObject("me", User.class);
				} catch (Exception e) {
					// no answer from Facebook: the callback gets null
					Log.w(TAG, e);
					Bundle bundle = new Bundle();
					bundle.putString(CALLBACK_KEY, key);
					Message message = new Message();
					message.setData(bundle);
					handler.sendMessage(message);
					return;
				}

				// A null or all-space username takes the else branch.
				if (user.getUsername() != null
						&& user.getUsername().trim().length() > 0) {

					// The lookup runs as a new task on the same pool and answers the same key.
					threadPoolExecutor.execute(new Runnable() {

						@Override
						public void run() {

							String result = gameviewUtils.findFacebookId(user
									.getUsername());
							Bundle bundle = new Bundle();
							bundle.putString("result", result);
							bundle.putString(CALLBACK_KEY, key);
							Message message = new Message();
							message.setData(bundle);
							handler.sendMessage(message);

						}
					});
				} else {
					Log.d(TAG, "SKY ADD no userName:" + user);
					Bundle bundle = new Bundle();

					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("id", user.getId());
						
						Gson gson = new Gson();
						String json = gson.toJson(user);
						jsonObject.put("json", json);
						
						bundle.putString("result", jsonObject.toString());
						bundle.putString(CALLBACK_KEY, key);
						Message message = new Message();
						message.setData(bundle);
						handler.sendMessage(message);

					} catch (JSONException e) {
						Log.w(TAG, e);
					}
				}
			}
		});
	}

	/**
	 * Registers account id with password, email and device id; "android" is sent as the platform
	 * argument.
	 */
	public void reg(final String id,
			final String pw, final String email, final String imei,
			HandlerCallback<JSONObject> callback) {

		final String key = callbackKey();
		callbackMap.put(key, callback);

		threadPoolExecutor.execute(new Runnable() {

			@Override
			public void run() {

				String result = gameviewUtils.reg(id,
						pw, email, "android", imei);
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				bundle.putString(CALLBACK_KEY, key);
				Message message = new Message();
				message.setData(bundle);
				handler.sendMessage(message);

			}
		});

	}

	/**
	 * Sends id, pw, guestid and nicknames to gameviewUtils.bind; the reply reaches callback as
	 * JSON.
	 */
	public void binding(final String id, final String pw, final String guestid,
			final String nicknames, HandlerCallback<JSONObject> callback) {

		final String key = callbackKey();
		callbackMap.put(key, callback);

		threadPoolExecutor.execute(new Runnable() {

			@Override
			public void run() {

				String result = gameviewUtils.bind(id, pw, guestid, nicknames);
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				bundle.putString(CALLBACK_KEY, key);
				Message message = new Message();
				message.setData(bundle);
				handler.sendMessage(message);

			}
		});
	}

	/**
	 * Sends id and email to gameviewUtils.forget.
	 */
	public void forget(final String id, final String email,
			HandlerCallback<JSONObject> callback) {

		final String key = callbackKey();
		callbackMap.put(key, callback);

		threadPoolExecutor.execute(new Runnable() {

			@Override
			public void run() {

				String result = gameviewUtils.forget(id, email);
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				bundle.putString(CALLBACK_KEY, key);
				Message message = new Message();
				message.setData(bundle);
				handler.sendMessage(message);

			}
		});

	}

	/**
	 * Sends the Facebook id, thumbnail, name and mail together with account id and pw to
	 * gameviewUtils.facebookBind.
	 */
	public void facebookBind(final String fbid, final String thumb,
			final String name, final String fbmail,
			final String id, final String pw, HandlerCallback<JSONObject> callback) {

		final String key = callbackKey();
		callbackMap.put(key, callback);

		threadPoolExecutor.execute(new Runnable() {
			@Override
			public void run() {

				String result = gameviewUtils.facebookBind(fbid, thumb, name,
						fbmail, id, pw);
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				bundle.putString(CALLBACK_KEY, key);
				Message message = new Message();
				message.setData(bundle);
				handler.sendMessage(message);

			}
		});

	}

	/**
	 * Sends id, opw and pw to gameviewUtils.restPwd.
	 */
	public void restPwd(final String id, final String opw, final String pw,
			HandlerCallback<JSONObject> callback) {

		final String key = callbackKey();
		callbackMap.put(key, callback);

		threadPoolExecutor.execute(new Runnable() {

			@Override
			public void run() {

				String result = gameviewUtils.restPwd(id, opw, pw);
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				bundle.putString(CALLBACK_KEY, key);
				Message message = new Message();
				message.setData(bundle);
				handler.sendMessage(message);

			}
		});
	}

	/**
	 * Builds the exit dialog titled with the app label. The negative button opens buttonURL
	 * through startJmp with buttonType, the positive one calls exitCallBack.exit(), and an image
	 * loaded by ad() becomes a tappable banner. The dialog is as wide as the shorter screen side,
	 * and back presses and outside touches do not close it.
	 */
	public static void exitGame(final Activity activity,
			final ExitCallBack exitCallBack,
			final CannelCallback cannelCallback) {

		Log.d("CustomDialog", "cannelCallback =========== status:"
				+ cannelCallback);

		PackageManager packageManager = activity.getApplicationContext()
				.getPackageManager();

		String applicationName = (String) packageManager
				.getApplicationLabel(activity.getApplicationInfo());

		Log.d(TAG, "http: titile:" + applicationName);
		Log.d(TAG, "http: img:" + adBitmap);

		// Without a server button label, the localized "gameview.pay.market" text is used.
		String name = buttonName != null ? buttonName : LangConfig
				.getInstance().findMessage("gameview.pay.market");

		Log.i(TAG, "market name:" + name);

		CustomDialog.Builder builder = new CustomDialog.Builder(activity)
				.setTitle(applicationName)
				.setNegativeButton(name,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface arg0, int arg1) {
								startJmp(activity, buttonURL, buttonType);
							}
						})
				.setPositiveButton(LangConfig.getInstance().findMessage(
						"gameview.exit"),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface arg0, int arg1) {
								exitCallBack.exit();
							}
						});

		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindow().getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);

		// Shorter screen side: 1080 on a 1080x1920 display in either orientation.
		int widthPixels = displayMetrics.widthPixels < displayMetrics.heightPixels ? displayMetrics.widthPixels
				: displayMetrics.heightPixels;

		if (adBitmap != null) {
			builder.setImageContent(adBitmap, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startJmp(activity, adUri, adType);
				}
			}, widthPixels);

		}

		CustomDialog customDialog = builder.create(cannelCallback);

		WindowManager.LayoutParams lp = customDialog.getWindow()
				.getAttributes();
		lp.width = widthPixels;
		customDialog.getWindow().setAttributes(lp);

		customDialog.setCanceledOnTouchOutside(false);
		customDialog.setCancelable(false);
		customDialog.show();

		Log.d(TAG, "dialogWinow w:" + displayMetrics.widthPixels + " h:"
				+ displayMetrics.heightPixels);

	}

	public static void exitGame(Activity activity,
			ExitCallBack exitCallBack) {
		exitGame(activity, exitCallBack, null);
	}

	/**
	 * Type 1 opens uri as a view Intent. Types 0 and 2 treat uri as a package name, launching the
	 * installed app or else opening its market details page. Any other type does nothing.
	 */
	private static void startJmp(Activity activity, String uri, int adType) {

		if (adType == 1) {

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(uri));
			activity.startActivity(intent);

		} else if (adType == 0 || adType == 2) {

			String pName = uri;

			PackageManager packageManager = activity.getApplicationContext()
					.getPackageManager();
			Intent intent = packageManager.getLaunchIntentForPackage(pName);

			if (intent != null) {
				activity.startActivity(intent);
			} else {
				Intent marketIntent = new Intent(Intent.ACTION_VIEW);
				marketIntent.setData(Uri.parse("market://details?id=" + pName));
				activity.startActivity(marketIntent);
			}
		}
	}

	/**
	 * Stores callback, reloads the merchant and rebuilds the singleton through init with the
	 * SdkConfig app id and secret. It then packs a GamePayObj (credentials, idn, zone, role,
	 * currencyNum, extraparam1) into the intent and starts GooglePayActivity with PAY_RESULT_CODE.
	 * If that throws, GameviewPayActivity is tried with the same bundle, and a second failure only
	 * shows a toast.
	 */
	public static synchronized void startPay(Activity activity, String zoneId,
			String roleId, int currencyNum, String extraparam1,
			PayResultCallback callback) {

		// All parameters are logged only when SdkConfig debug mode is on.
		if (SdkConfig.isMface_debugAble()) {
			Log.d(TAG, String.format(
					"Activity:%s appId:%s idn:%s "
							+ "zoneId:%s roleId:%s currencyNum:%s "
							+ "extraparam1:%s callback:%s", activity,
					SdkConfig.getMface_AppId(),
					idn, zoneId, roleId, currencyNum, extraparam1, callback));
		} else {

			Log.d(TAG, "startActivity");
		}

		GameviewHandlerUtils.payResultCallback = callback;

		readMF(activity.getApplicationContext());

		init(SdkConfig.getMface_AppId(), SdkConfig.getMface_SecretKey(),
				activity.getApplicationContext(), ORIENTATION);

		GamePayObj gpo = new GamePayObj(SdkConfig.getMface_AppId(),
				SdkConfig.getMface_SecretKey(), idn, zoneId, roleId,
				currencyNum, extraparam1);

		Bundle bundle = new Bundle();
		bundle.putSerializable(GamePayObj.class.getName(), gpo);
		Log.i(TAG, "star to open pay :" + version);

		try {
			Intent intent = new Intent(activity, GooglePayActivity.class);
			intent.putExtras(bundle);
			activity.startActivityForResult(intent, PAY_RESULT_CODE);
		} catch (Exception e) {
			Log.w(TAG, "start google pay error!");
			Log.w(TAG, e);
			try {
				Intent intent = new Intent(activity, GameviewPayActivity.class);
				intent.putExtras(bundle);
				activity.startActivityForResult(intent, PAY_RESULT_CODE);
			} catch (Exception e2) {
				Log.w(TAG, e2);
				Toast.makeText(activity, "start pay error", Toast.LENGTH_LONG)
						.show();
			}
		}

	}

	/**
	 * Only after chartboostInit: takes the shared Chartboost instance and creates it with the
	 * stored id and signature; onStart uses that same instance.
	 */
	public static void onCreate(Activity activity) {

		if (chartboostFlag) {
			chartboost = Chartboost.sharedChartboost();
			chartboost.onCreate(activity, chartboost_appId,
					chartboost_appSignature, null);
		}
	}

	public static void onStart(Activity activity) {

		try {
			// chartboost stays null unless onCreate ran with the flag on, so both are checked
			// before starting a session.
			if (chartboostFlag && chartboost != null) {
				chartboost.onStart(activity);
				chartboost.startSession();
			}

			// Partytrack starts only after partyInit; failures from either library fall into one
			// catch.
			if (PARTY_FLAG) {
				Track.start(activity, party_track_APP_Id, party_track_Key);
			}

		} catch (Exception e) {
			Log.w(TAG, e);
		}
	}

	/**
	 * Sets gaFlag once the "ga_trackingId" string resource resolves; a missing resource throws and
	 * is logged. After the first success it does nothing, and ga_onStop runs the same check.
	 */
	public static void ga_onStart(Activity activity) {

		if (!gaFlag) {
			try {
				int ga_trackingId = ResUtils.getResId(activity
						.getApplicationContext(), "ga_trackingId", "values");

				String ga_string = activity.getApplicationContext()
						.getResources().getString(ga_trackingId);
				if (ga_string != null) {
					gaFlag = true;
				}
			} catch (Exception e) {
				Log.w(TAG, e);
			}
		}
	}

	public static void ga_onStop(Activity activity) {

		if (!gaFlag) {
			try {
				int ga_trackingId = ResUtils.getResId(activity
						.getApplicationContext(), "ga_trackingId", "values");

				String ga_string = activity.getApplicationContext()
						.getResources().getString(ga_trackingId);
				if (ga_string != null) {
					gaFlag = true;
				}
			} catch (Exception e) {
				Log.w(TAG, e);
			}
		}
	}

	/**
	 * One-call pay entry. It runs initialSdk with debug off, lang 2 and orientation 1 (the value
	 * of Configuration.ORIENTATION_PORTRAIT), sets idn directly, turns on the Facebook, Chartboost
	 * and AppsFlyer flags and starts the pay screen.
	 */
	public static void startActivity(Activity activity, String appId,
			String secretKey, int idn, String zoneId, String roleId,
			int currencyNum, String extraparam1, PayResultCallback callback) {
		Log.d(TAG, "========appId:" + appId);
		initialSdk(appId, secretKey, false, 2, 1, activity
				.getApplicationContext());
		
		GameviewHandlerUtils.idn = idn;

		facebookFlag = true;
		chartboostFlag = true;
		appsflyerFlag = true;

		startPay(activity, zoneId, roleId, currencyNum, extraparam1, callback);
	}

	/**
	 * Launches a fixed companion package when it is installed, or else opens its market details
	 * page; SdkConfig language 3 selects a second package name.
	 */
	public static void openMarket(Activity activity) {

		PackageManager packageManager = activity.getApplicationContext()
				.getPackageManager();

		String pName = "com.gv.mface360";

		if (SdkConfig.getLang() == 3) {
			pName = "com.gv.mface360e";
		}

		Intent intent = packageManager.getLaunchIntentForPackage(pName);

		if (intent != null) {
			activity.startActivity(intent);
		} else {
			Intent marketIntent = new Intent(Intent.ACTION_VIEW);
			marketIntent.setData(Uri.parse("market://details?id=" + pName));
			activity.startActivity(marketIntent);
		}
	}

	protected PayResultCallback getPayResultCallback() {
		return payResultCallback;
	}

	/**
	 * The binary search is only valid because the constructor sorted support; a pay type left out
	 * of order would not be found.
	 */
	protected boolean isSupport(String pay_type) {
		return Arrays.binarySearch(support, pay_type) >= 0;
	}

	/**
	 * Each *Init stores its keys and turns on the matching flag. makeUpEvent, startLogin,
	 * updateUserId and logPayResult only call a library while its flag is on.
	 */
	public static void appsflyInit(String af_key) {
		appsflyer_key = af_key;
		appsflyerFlag = true;
	}

	public static void facebookInit(String fb_appId) {
		facebook_app_id = fb_appId;
		facebookFlag = true;
	}

	public static void talkingGameAppId(String talkingGameAppId) {
		talkingGame_AppId = talkingGameAppId;
		talkingGameFlag = true;
	}

	public static void chartboostInit(String cb_appId, String cb_appSignature) {
		chartboost_appId = cb_appId;
		chartboost_appSignature = cb_appSignature;
		chartboostFlag = true;
	}

	public static boolean isAppsflyerFlag() {
		return appsflyerFlag;
	}

	public static boolean isFacebookFlag() {
		return facebookFlag;
	}

	public static boolean isChartboostFlag() {
		return chartboostFlag;
	}

	/**
	 * Enables Partytrack: onStart calls Track.start and logPayResult reports payments.
	 */
	public static void partyInit(int appId, String key) {
		party_track_APP_Id = appId;
		party_track_Key = key;
		PARTY_FLAG = true;
	}

	/**
	 * Reports a payment to each enabled library: Facebook as "fb_mobile_add_to_cart", AppsFlyer as
	 * "purchase", TalkingData with the price cut to an int, and Partytrack as "coins" with
	 * quantity 1. Each library has its own try, so one failure does not stop the others. A price
	 * of "4.99" goes as 4.99 to Facebook and Partytrack and as 4 to TalkingData.
	 */
	protected void logPayResult(Context context, final String orderId,
			final String currency_code, final String price, final String userId,
			String itemName) {

		try {
			Context cx = context.getApplicationContext();
			AppsFlyerLib.setCurrencyCode(currency_code);
			Bundle parameters = new Bundle();
			parameters.putString("fb_currency", currency_code);
			parameters.putString("fb_content_type", "currency");
			parameters.putString("fb_content_id", orderId);

			// for analytics
			if (facebookFlag) {
				try {
					AppEventsLogger.newLogger(cx).logEvent(
							"fb_mobile_add_to_cart",
							Float.parseFloat(price), parameters);
				} catch (Exception e) {
					Log.w(TAG, e);
				}
			}

			// for analytics
			if (appsflyerFlag) {
				try {
					AppsFlyerLib.sendTrackingWithEvent(cx, "purchase", price);
					Log.d(TAG, "appsflyerLis purchase :" + price + " "
							+ currency_code);
				} catch (Exception e) {
					Log.w(TAG, e);
				}
			}

			// for analytics
			if (talkingGameFlag) {
				try {
					TalkingDataAppCpa.onPay(userId, orderId, Float
							.valueOf(price).intValue(), currency_code);
				} catch (Exception e) {
					Log.w(TAG, e);
				}
			}

			if (PARTY_FLAG) {
				try {
					Track.payment("coins", Float.valueOf(price), currency_code,
							1);
				} catch (Exception e) {
					Log.w(TAG, e);
				}
			}

		} catch (Exception e) {
			// Only a failure outside the per-library tries reaches here, for example from
			// AppsFlyerLib.setCurrencyCode or a null context; a toast is tried and its own failure
			// is logged.
			Log.w(TAG, e);
			try {
				Toast.makeText(context, "log for pay error", Toast.LENGTH_SHORT)
						.show();
			} catch (Exception e2) {
				Log.w(TAG, e);
			}
		}
	}

	/**
	 * Saves app id, secret, orientation and language to the "data" preferences so
	 * getInstance(Context) can rebuild the singleton later, configures SdkConfig and builds the
	 * singleton. It then starts two background fetches: the banner list (bannerInfo2) and the
	 * exit-dialog ad (getPic).
	 */
	public static void initialSdk(String mface_AppId, String mface_SecretKey,
			boolean mface_debugAble, int lang, int orientation, Context context) {

		SharedPreferences.Editor sharedata = context.getSharedPreferences(
				"data", 0).edit();
		sharedata.putString("mface_app_appid", mface_AppId);
		sharedata.putString("mface_app_secretkey", mface_SecretKey);
		sharedata.putString("mface_app_orientation", String.valueOf(orientation));
		sharedata.putString("mface_app_lang", String.valueOf(lang));

		// commit blocks until the values are written, so they are stored before init runs.
		sharedata.commit();

		Log.d(TAG, "initialSdk() appId:" + mface_AppId);

		SdkConfig.initialMface(mface_AppId, mface_SecretKey, mface_debugAble,
				lang);

		init(mface_AppId, mface_SecretKey, context, orientation);

		getInstance(context).bannerInfo2(context);
		
		getPic(context);

	}

	/**
	 * Only runs with an open Facebook session; otherwise it logs, the callback is not stored and
	 * is never called. uploadfriends, updateRecommededBy and sendLife use the same gate.
	 */
	public void loadLifeBalance(final Activity activity,
			final HandlerCallback<JSONObject> callback) {

		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			final String key = callbackKey();
			callbackMap.put(key, callback);

			threadPoolExecutor.execute(new Runnable() {

				@Override
				public void run() {

					String result = gameviewUtils.getSendBalance(String
							.valueOf(idn));
					Bundle bundle = new Bundle();
					bundle.putString("result", result);
					bundle.putString(CALLBACK_KEY, key);
					Message message = new Message();
					message.setData(bundle);
					handler.sendMessage(message);

				}
			});

		} else {
			Log.d(TAG, "fbsession colse");
		}
	}

	/**
	 * Uploads the friends string for idn; same Facebook-session gate as loadLifeBalance.
	 */
	public void uploadfriends(final String friends,

	HandlerCallback<JSONObject> callback) {

		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {

			final String key = callbackKey();
			callbackMap.put(key, callback);

			threadPoolExecutor.execute(new Runnable() {

				@Override
				public void run() {

					String result = gameviewUtils.updateFriendList(
							String.valueOf(idn), friends);
					Bundle bundle = new Bundle();
					bundle.putString("result", result);
					bundle.putString(CALLBACK_KEY, key);
					Message message = new Message();
					message.setData(bundle);
					handler.sendMessage(message);

				}
			});

		} else {
			Log.d(TAG, "fbsession colse");
		}

	}

	/**
	 * Records who recommended this player, by Facebook id and email, for idn.
	 */
	public void updateRecommededBy(final String recommededfbid,
			final String recommededfbemail, HandlerCallback<JSONObject> callback) {

		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			final String key = callbackKey();
			callbackMap.put(key, callback);

			threadPoolExecutor.execute(new Runnable() {

				@Override
				public void run() {

					String result = gameviewUtils.updateRecommededBy(String
							.valueOf(idn), recommededfbid, recommededfbemail);
					Bundle bundle = new Bundle();
					bundle.putString("result", result);
					bundle.putString(CALLBACK_KEY, key);
					Message message = new Message();
					message.setData(bundle);
					handler.sendMessage(message);

				}
			});

		} else {
			Log.d(TAG, "fbsession colse");
		}
	}

	/**
	 * Sends a life from idn to the given Facebook id and email.
	 */
	public void sendLife(final String sendtofbid, final String sendtofbemail,
			HandlerCallback<JSONObject> callback) {

		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			final String key = callbackKey();
			callbackMap.put(key, callback);

			threadPoolExecutor.execute(new Runnable() {

				@Override
				public void run() {

					String result = gameviewUtils.sendLife(
							String.valueOf(idn), sendtofbid, sendtofbemail);
					Bundle bundle = new Bundle();
					bundle.putString("result", result);
					bundle.putString(CALLBACK_KEY, key);
					Message message = new Message();
					message.setData(bundle);
					handler.sendMessage(message);

				}
			});

		} else {
			Log.d(TAG, "fbsession colse");
		}
	}

	public String getMerchant() {
		return merchant;
	}

	public static boolean isTalkingGameFlag() {
		return talkingGameFlag;
	}

	/**
	 * Starts ad() on the singleton with the application context; it throws NullPointerException
	 * when no singleton can be built.
	 */
	public static void getPic(final Context context) {

		getInstance(context).ad(context.getApplicationContext());
	}

	/**
	 * Shows banners over firstActivity, the activity that last called startLogin.
	 */
	public void showAdView() {

		Log.d(TAG, "showAdView() start");
		popView(firstActivity);

	}

	/**
	 * Shows the first banner only when bannerInfo2 exists, ShowBanner is true, the list is not
	 * empty and the saved yyyyMMdd date differs from today's. A "click" press saves today's date,
	 * so banners stay hidden until the date string changes on the device.
	 */
	public void popView(final Activity activity) {

		Date cDate = new Date();
		String fDate = new SimpleDateFormat("yyyyMMdd").format(cDate);

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(activity.getApplicationContext());
		String saveDate = prefs.getString("no_show_banner_last_click", "");
		// Index of the banner on screen, shared by every showAd call in this chain; it starts at
		// 0.
		final AtomicInteger count = new AtomicInteger();

		if (bannerInfo2 != null && bannerInfo2.ShowBanner
				&& !fDate.equals(saveDate) && bannerInfo2.Banner.size() > 0) {
			Log.d(TAG, "show ad:" + count + " size:" + bannerInfo2.Banner.size());
			showAd(activity, count);
		}
	}

	/**
	 * Fetches the app's Facebook scores through the Graph path built from the session's
	 * application id, then shows them in the same 80% popup as listScore. Each player's small
	 * picture URL is built from their Facebook id. Without an open session it shows a toast and
	 * closes the dialog.
	 */
	public static void showScoreView(final Activity activity) {
		final ProgressDialog progressDialog = new ProgressDialog(activity);

		progressDialog.setMessage("loading...");

		progressDialog.show();

		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			Request request = Request.newGraphPathRequest(session, "/"
					+ session.getApplicationId() + "/scores",
					new Request.Callback() {
						@Override
						public void onCompleted(Response response) {

							try {

								progressDialog.cancel();
								Log.d(TAG, String.valueOf(response));

								LayoutInflater layoutInflater =
										(LayoutInflater) activity
												.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

								final View popupView = layoutInflater
										.inflate(
												ResUtils.getResId(activity,
														"score_top20_pop",
														"layout"), null);

								TextView textView = (TextView) popupView
										.findViewById(ResUtils.getResId(
												activity, "score_title", "id"));

								textView
										.setText(LangConfig
												.getInstance()
												.findMessage("gameview.phb"));

								final View currentView = activity
										.findViewById(android.R.id.content);

								ListView listView = (ListView) popupView
										.findViewById(ResUtils.getResId(
												activity, "lv", "id"));

								List<FbScoreObj> data = new ArrayList<FbScoreObj>();

								// If the response holds no graph object, the call chain throws and
								// the outer catch logs it, so no popup appears.
								if (response != null) {
									JSONObject res = response
											.getGraphObject()
											.getInnerJSONObject();

									if (res != null) {
										JSONArray jsonArray =
										res.getJSONArray("data");
										for (int i = 0; i < jsonArray.length(); ++i) {
											// each entry: {"user": {"name": ..., "id": ...}, "score": ...}
											JSONObject jsonObject = jsonArray
													.getJSONObject(i);
											JSONObject object =
											jsonObject.getJSONObject("user");
											FbScoreObj fbScoreObj = new FbScoreObj(
													object.getString("name"),
													jsonObject.getInt("score"),
													"http://graph.facebook.com/"
															+ object
																	.getString("id")
															+ "/picture?type=small",
													false);
											data.add(fbScoreObj);
										}

									}
								}

								ListAdapter adapter = new ScoreAdaper(activity,
										data);
								listView.setAdapter(adapter);

								DisplayMetrics displaymetrics = new DisplayMetrics();
								activity.getWindowManager().getDefaultDisplay()
										.getMetrics(displaymetrics);

								Rect rect = new Rect();
								Window window = activity.getWindow();
								window.getDecorView()
										.getWindowVisibleDisplayFrame(rect);

								int height = 0;
								int width = 0;

								if (ORIENTATION == Configuration.ORIENTATION_LANDSCAPE) {
									if (displaymetrics.widthPixels > displaymetrics.heightPixels) {
										Log.d(TAG, "sky config a");
										height = displaymetrics.heightPixels
												- rect.top;
										width = displaymetrics.widthPixels;
									} else {

										Log.d(TAG, "sky config ay");
										height = displaymetrics.widthPixels
												- rect.top;
										width = displaymetrics.heightPixels;
									}

								} else {
									Log.d(TAG, "sky config b");
									height = displaymetrics.heightPixels
											- rect.top;
									width = displaymetrics.widthPixels;
								}

								final PopupWindow popupWindow = new PopupWindow(
										popupView, (int) (width * 0.8),
										(int) (height * 0.8));

								currentView.post(new Runnable() {

									@Override
									public void run() {

										try {
											popupWindow.showAtLocation(
													currentView, Gravity.CENTER,
													0, 0);

										} catch (Exception e) {

											Log.w(TAG, e);
										}

									}
								});

								popupView
										.findViewById(
												ResUtils.getResId(activity,
														"imageView2", "id"))
										.setOnClickListener(
												new View.OnClickListener() {

													@Override
													public void onClick(View v) {
														if (popupWindow
																.isShowing()) {

															popupWindow
																	.dismiss();
														}

													}
												});
							} catch (Exception e) {
								Log.w(TAG, e);
							}

						}
					});
			request.executeAsync();
		} else {
			Toast.makeText(activity, "player not facebook login",
					Toast.LENGTH_LONG).show();
			progressDialog.cancel();
		}
	}

	/**
	 * Shows banner number count only if bannerBytes cached its image file; without the file
	 * nothing shows and the chain stops there. The popup fills the usable screen, and landscape
	 * mode rotates the bitmap and uses the landscape close and "click" views. Closing by the close
	 * view, by "click" (which also saves today's date) or by the CloseTime timer advances count
	 * and shows the next banner, if there is one.
	 */
	private void showAd(final Activity activity, final AtomicInteger count) {

		final Banner banner = bannerInfo2.Banner.get(count.get());
		// banner images are cached under the MD5 of their URL
		File file = new File(activity.getFilesDir(),
				MD5.getMD5(banner.BannerURL.getBytes()));

		if (file.exists()) {

			LayoutInflater layoutInflater =
					(LayoutInflater) activity
							.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

			final View popupView = layoutInflater.inflate(ResUtils.getResId(
					activity, "image_pop", "layout"), null);
			Log.d(TAG, "pop add:status 1");

			final View currentView = activity.findViewById(android.R.id.content);
			Log.d(TAG, "Connection currentView");

			final ImageView imageview = (ImageView) popupView
					.findViewById(ResUtils.getResId(activity, "imageView1",
							"id"));
			imageview.setBackgroundColor(Color.WHITE);
			ImageView imageView2 = null;
			ImageView click = null;

			if (ORIENTATION == Configuration.ORIENTATION_LANDSCAPE) {
				Log.d(TAG, "sky config ax");
				imageView2 = (ImageView) popupView.findViewById(ResUtils
						.getResId(activity, "imageView3", "id"));
				click = (ImageView) popupView.findViewById(ResUtils.getResId(
						activity, "click2", "id"));
			} else {
				Log.d(TAG, "sky config bx");
				imageView2 = (ImageView) popupView.findViewById(ResUtils
						.getResId(activity, "imageView2", "id"));
				click = (ImageView) popupView.findViewById(ResUtils.getResId(
						activity, "click1", "id"));
			}

			imageView2.setVisibility(View.VISIBLE);
			click.setVisibility(View.VISIBLE);
			imageview.setClickable(true);

			DisplayMetrics displaymetrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay()
					.getMetrics(displaymetrics);

			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());

			if (ORIENTATION == Configuration.ORIENTATION_LANDSCAPE) {

				Matrix matrix = new Matrix();
				// Turns the image 270 degrees clockwise, that is a quarter turn counter-clockwise,
				// for the landscape layout.
				matrix.postRotate(270);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
						bitmap.getHeight(), matrix, true);
			}

			Rect rect = new Rect();
			Window window = activity.getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(rect);
			Log.i(TAG, "showAdView() rect:" + rect.top);

			int height = 0;
			int width = 0;

			if (ORIENTATION == Configuration.ORIENTATION_LANDSCAPE) {
				if (displaymetrics.widthPixels > displaymetrics.heightPixels) {
					Log.d(TAG, "sky config a");
					height = displaymetrics.heightPixels - rect.top;
					width = displaymetrics.widthPixels;
				} else {

					Log.d(TAG, "sky config ay");
					height = displaymetrics.widthPixels - rect.top;
					width = displaymetrics.heightPixels;
				}

			} else {
				Log.d(TAG, "sky config b");
				height = displaymetrics.heightPixels - rect.top;
				width = displaymetrics.widthPixels;
			}

			final PopupWindow popupWindow = new PopupWindow(popupView, width,
					height);
			imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);

			Log.d(TAG, "showAdView() w:" + width + " h:" + height);

			if (ORIENTATION == Configuration.ORIENTATION_LANDSCAPE) {
				// Margins depend on orientation: landscape leaves 180 px across and 16 down,
				// portrait 16 across and 180 down. A 1080x1800 portrait popup holds a 1064x1620
				// image.
				imageview.setLayoutParams(new RelativeLayout.LayoutParams(
						width - 180, height - 16));
			} else {
				imageview.setLayoutParams(new RelativeLayout.LayoutParams(
						width - 16, height - 180));
			}

			Log.d(TAG, "pop add:use Cache img");

			imageview.setImageBitmap(bitmap);
			click.setVisibility(View.VISIBLE);
			popupView.setVisibility(View.VISIBLE);

			// Only types 0 and 1 make the image open startJmp; for any other type a tap on the
			// image does nothing.
			if (banner.BannerType == 0 || banner.BannerType == 1) {

				popupView.findViewById(
						ResUtils.getResId(activity, "imageView1", "id"))
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								startJmp(activity, banner.RedirectURL,
										banner.BannerType);
							}

						});
			}

			click.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Date cDate = new Date();
					String fDate = new SimpleDateFormat("yyyyMMdd")
							.format(cDate);

					SharedPreferences prefs = PreferenceManager
							.getDefaultSharedPreferences(activity
									.getApplicationContext());

					SharedPreferences.Editor edit = prefs.edit();
					edit.putBoolean("no_show_banner_today", Boolean.TRUE);

					// This saved date is what popView compares with today's before it shows
					// banners again.
					edit.putString("no_show_banner_last_click", fDate);
					edit.commit();

					popupWindow.dismiss();
					isShow = false;

					if (bannerInfo2.Banner.size() > count.get() + 1) {
						count.incrementAndGet();

						Log.d(TAG,
								"show ad a:" + String.valueOf(count) + " size:"
										+ bannerInfo2.Banner.size());
						showAd(activity, count);
					}

				}
			});

			imageView2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					popupWindow.dismiss();
					isShow = false;
					if (bannerInfo2.Banner.size() > count.get() + 1) {
						count.incrementAndGet();

						Log.d(TAG,
								"show ad b:" + String.valueOf(count) + " size:"
										+ bannerInfo2.Banner.size());
						showAd(activity, count);
					}
				}
			});

			Log.d(TAG, "showAdView() initial finish");

			currentView.post(new Runnable() {

				@Override
				public void run() {

					try {
						Log.d(TAG, "showAdView() initial show");
						isShow = true;
						popupWindow.showAtLocation(currentView, Gravity.BOTTOM,
								0, 0);
					} catch (Exception e) {

						Log.w(TAG, e);
					}

				}
			});

			Log.d(TAG, "show ad colse:" + banner.CloseTime);

			// Auto-close after CloseTime seconds; 5 gives a 5000 ms delay. Checking both isShow
			// and isShowing keeps it from acting on a popup the user already closed.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {

					if (isShow) {
						try {
							if (popupWindow.isShowing()) {

								popupWindow.dismiss();
								isShow = false;

								if (bannerInfo2.Banner.size() > count.get() + 1) {
									count.incrementAndGet();
									Log.d(TAG,
											"show ad c:"
													+ String.valueOf(count)
													+ " size:"
													+ bannerInfo2.Banner.size());
									showAd(activity, count);
								}
							}
						} catch (Exception e) {
							Log.w(TAG, e);
						}
					}

				}
			}, banner.CloseTime * 1000);

		}
	}

	/**
	 * Fetches the prize list for idn as it is when the worker runs.
	 */
	public void getPrizeList(final HandlerCallback<JSONObject> callback) {

		final String key = callbackKey();
		callbackMap.put(key, callback);

		threadPoolExecutor.execute(new Runnable() {

			@Override
			public void run() {

				String result = gameviewUtils.getPrizeList(String
						.valueOf(idn));
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				bundle.putString(CALLBACK_KEY, key);
				Message message = new Message();
				message.setData(bundle);
				handler.sendMessage(message);

			}
		});
	}

	/**
	 * Fetches messages for idn.
	 */
	public void getMessage(final HandlerCallback<JSONObject> callback) {

		final String key = callbackKey();
		callbackMap.put(key, callback);

		threadPoolExecutor.execute(new Runnable() {

			@Override
			public void run() {

				String result = gameviewUtils.getMessage(String
						.valueOf(idn));
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				bundle.putString(CALLBACK_KEY, key);
				Message message = new Message();
				message.setData(bundle);
				handler.sendMessage(message);

			}
		});
	}

	/**
	 * Claims prize prizeid for idn.
	 */
	public void colPrize(final String prizeid,
			final HandlerCallback<JSONObject> callback) {

		final String key = callbackKey();
		callbackMap.put(key, callback);

		threadPoolExecutor.execute(new Runnable() {

			@Override
			public void run() {

				String result = gameviewUtils.colPrize(String
						.valueOf(idn), prizeid);
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				bundle.putString(CALLBACK_KEY, key);
				Message message = new Message();
				message.setData(bundle);
				handler.sendMessage(message);

			}
		});

	}

	/**
	 * Downloads each banner image and saves it under its MD5 file name. Once every download has
	 * answered, the banner info is saved to default preferences and becomes bannerInfo2. A failed
	 * download leaves the count above zero, so the new list is not published and the previous one
	 * stays. A null Banner list throws in the loop, and the caller's catch clears bannerInfo2.
	 */
	private void bannerBytes(
			final BannerInfo bannerInfoData, final Context context) {

		if (bannerInfoData.ShowBanner) {

			// counts pending downloads; the banner info is stored once all have arrived
			final AtomicInteger count = new AtomicInteger();

			for (final Banner banner : bannerInfoData.Banner) {

				// After the loop the count equals the number of banners. With ShowBanner true and
				// an empty list, no download runs, the count never drops to zero through a reply,
				// and the new info is not stored.
				count.incrementAndGet();

				final String key = callbackKey();
				callbackMap.put(key, new HandlerCallback<byte[]>() {

					@Override
					public void run(byte[] data) {

						if (data != null) {

							Log.d(TAG, "http bytes data:" + data.length);

							FileOutputStream fos = null;
							try {

								// Same file name that showAd looks up, so a stored file makes that
								// banner showable.
								fos = new FileOutputStream(new File(context
										.getFilesDir(), MD5
										.getMD5(banner.BannerURL.getBytes())));
								fos.write(data);
							} catch (Exception e) {

								Log.w(TAG, e);

							} finally {
								if (fos != null) {
									try {
										fos.close();
									} catch (IOException e) {
										Log.w(TAG, e);
									}
								}
							}

							// Decremented even when the write failed, so a failed write still
							// counts as answered.
							int value = count.decrementAndGet();

							if (value == 0) {

								SharedPreferences prefs = PreferenceManager
										.getDefaultSharedPreferences(context);
								SharedPreferences.Editor edit = prefs.edit();
								edit.putString("bannerInfo2", new Gson()
										.toJson(bannerInfoData));
								edit.commit();

								bannerInfo2 = bannerInfoData;

							}
						}
					}
				});

				threadPoolExecutor.execute(new Runnable() {

					@Override
					public void run() {

						byte[] result = gameviewUtils
								.imgLoad(banner.BannerURL);

						// a failed download still answers (with null), so its callback is removed
						Bundle bundle = new Bundle();
						if (result != null) {
							Log.d(TAG, "http req: size:" + result.length);
							bundle.putByteArray("bytes", result);
						}
						bundle.putString(CALLBACK_KEY, key);
						Message message = new Message();
						message.setData(bundle);
						handler.sendMessage(message);
					}
				});

			}
		} else {
			// banners are off: the cached info is replaced so that no old banner shows
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString("bannerInfo2", new Gson().toJson(bannerInfoData));
			edit.commit();

			bannerInfo2 = bannerInfoData;
		}

	}

	/**
	 * First loads the cached banner list from default preferences, which lets popView use it
	 * before the server answers. It then asks for a fresh list for ORIENTATION: a null reply, or
	 * one that fails to parse, sets bannerInfo2 to null; a good one goes to bannerBytes.
	 */
	public void bannerInfo2(final Context context) {

		final Context aContext = context.getApplicationContext();

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(aContext);

		String text = prefs.getString("bannerInfo2", null);
		if (text != null) {
			bannerInfo2 = new Gson().fromJson(text, BannerInfo.class);
		}

		bannerInfo2(ORIENTATION, new HandlerCallback<JSONObject>() {

			@Override
			public void run(final JSONObject obj) {

				if (obj == null) {

					bannerInfo2 = null;
				} else {

					Log.d(TAG, "pop add:Connection jsonRespond:" + obj);

					try {

						JSONObject data = obj.getJSONObject("data");

						BannerInfo bannerInfo = new Gson().fromJson(
								data.toString(), BannerInfo.class);

						bannerBytes(bannerInfo, aContext);

					} catch (Exception e) {
						Log.w(TAG, e);
						bannerInfo2 = null;
					}
				}

			}
		});

	}

	/**
	 * Same request pattern as the bannerInfo2 overload below, but against
	 * gameviewUtils.getBannerInfo.
	 */
	private void bannerInfo(final int orientation,
			HandlerCallback<JSONObject> callback) {

		final String key = callbackKey();
		callbackMap.put(key, callback);

		threadPoolExecutor.execute(new Runnable() {

			@Override
			public void run() {

				String result = gameviewUtils.getBannerInfo(orientation);
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				bundle.putString(CALLBACK_KEY, key);
				Message message = new Message();
				message.setData(bundle);
				handler.sendMessage(message);

			}
		});

	}

	/**
	 * Fetches the banner list for the given orientation through getBannerInfo2; the reply reaches
	 * callback as JSON.
	 */
	private void bannerInfo2(final int orientation,
			HandlerCallback<JSONObject> callback) {

		final String key = callbackKey();
		callbackMap.put(key, callback);

		threadPoolExecutor.execute(new Runnable() {

			@Override
			public void run() {

				String result = gameviewUtils.getBannerInfo2(orientation);
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				bundle.putString(CALLBACK_KEY, key);
				Message message = new Message();
				message.setData(bundle);
				handler.sendMessage(message);

			}
		});

	}

	protected static ShareCallBack getShareCallBack() {
		return shareCallBack;
	}

	/**
	 * Loads share content from the server.
	 */
	public void serverShare(final HandlerCallback<JSONObject> callback) {

		final String key = callbackKey();
		callbackMap.put(key, callback);

		threadPoolExecutor.execute(new Runnable() {

			@Override
			public void run() {

				String result = gameviewUtils.loadShare();
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				bundle.putString(CALLBACK_KEY, key);
				Message message = new Message();
				message.setData(bundle);
				handler.sendMessage(message);

			}
		});

	}

	/**
	 * Stores shareCallBack, which getShareCallBack returns later, and opens ShareActivity with
	 * request code 0, adding only the share fields that are not null.
	 */
	public static void publishStory(Activity activity, FaceBookShare faceBookShare,
			ShareCallBack shareCallBack) {

		GameviewHandlerUtils.shareCallBack = shareCallBack;

		Intent intent = new Intent(activity, ShareActivity.class);

		if (faceBookShare.name != null) {

			intent.putExtra("name", faceBookShare.name);
		}

		if (faceBookShare.caption != null) {

			intent.putExtra("caption", faceBookShare.caption);
		}

		if (faceBookShare.description != null) {
			intent
					.putExtra("description", faceBookShare.description);
		}

		if (faceBookShare.link != null) {

			intent.putExtra("link", faceBookShare.link);
		}

		if (faceBookShare.picture != null) {

			intent.putExtra("picture", faceBookShare.picture);

		}

		activity.startActivityForResult(intent, 0);
	}

	public final static String getVersion() {

		Log.d(TAG, "version:" + version);
		return version;
	}

	/**
	 * Gson model of the banner reply's "data" object. Gson maps JSON keys to these field names as
	 * written, so renaming a field breaks parsing and the cached preferences copy.
	 */
	private static class BannerInfo {
		private boolean ShowBanner;
		private List<Banner> Banner;
	}

	/**
	 * One banner: image URL, tap target, auto-close delay in seconds (showAd multiplies it by
	 * 1000) and type, which startJmp reads (1 opens a URI, 0 or 2 a package).
	 */
	private static class Banner {

		private String BannerURL;
		private String RedirectURL;
		private int CloseTime;
		private int BannerType;

	}

}
