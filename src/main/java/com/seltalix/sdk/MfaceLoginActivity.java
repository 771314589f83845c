/*
 * Runs the SDK login screen with three ways in: account and password, guest login keyed on a
 * device identifier, and Facebook login that may post a share to the user's feed first. Each path
 * sends a request through GameviewHandlerUtils with a HandlerCallback. Each successful JSON reply
 * goes to runLogin, which turns the "data" object into a Bundle, saves the credentials and passes
 * the Bundle to the login callback. Child screens report back through onActivityResult by extras.
 * One progress dialog is shown before each request and is cancelled when the reply has been
 * handled, and also in onStop.
 */
package com.seltalix.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.facebook.ResUtils;
import com.tendcloud.appcpa.TalkingDataAppCpa;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for every button and link. onClick tells them apart by
 * comparing the clicked view's id with the resource ids cached in the int fields below.
 */
public class MfaceLoginActivity extends Activity implements View.OnClickListener {

	private Button loginButton;
	private int loginResId;
	private Button regButton;
	private int regResId;
	private int restPwdId;
	/**
	 * Holds a share reply while the publish permission is being requested, so facebookLogin can
	 * replay it once the session reports open again. facebookCallBack clears it on entry.
	 */
	private JSONObject shareData;
	private Button guestButton;
	private int guestLoginId;
	private int settingId;
	/**
	 * Set after publish_actions has been requested once. If a later pass still lacks the
	 * permission, sharing is skipped instead of asking again. It stays true for the life of the
	 * activity.
	 */
	private boolean hadDoAddPublish;
	private int facebookImgId;
	private int fbbindId;
	private int forgetId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 无title栏
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The layout and every view id are looked up by name through ResUtils, so these names must
		// match the resources that ship with the host app.
		setContentView(ResUtils.getResId(this, "mface_login", "layout"));

		loginResId = ResUtils.getResId(this, "btn_login", "id");
		loginButton = (Button) findViewById(loginResId);
		loginButton.setOnClickListener(this);
		loginButton.setText(LangConfig.getInstance().findMessage("gameview.login"));

		regResId = ResUtils.getResId(this, "btn_register", "id");

		regButton = (Button) findViewById(regResId);
		regButton.setText(LangConfig.getInstance().findMessage("gameview.reg"));
		regButton.setOnClickListener(this);

		guestLoginId = ResUtils.getResId(this, "btn_guest_login", "id");
		guestButton = (Button) findViewById(guestLoginId);
		guestButton.setText(LangConfig.getInstance().findMessage("guest.login"));
		guestButton.setOnClickListener(this);
		GameviewHandlerUtils.setIconStatus(this);

		// Mode 0 is MODE_PRIVATE. "id" and "pw" are written by runLogin and after a password reset
		// in onActivityResult. The empty defaults leave the fields blank on first use.
		SharedPreferences sharedata = getSharedPreferences("data", 0);
		String id = sharedata.getString("id", "");
		String pw = sharedata.getString("pw", "");

		EditText userName = (EditText) findViewById(ResUtils.getResId(this, "et_id", "id"));

		EditText pwd = (EditText) findViewById(ResUtils.getResId(this, "et_pw", "id"));

		userName.setText(id);
		pwd.setText(pw);

		userName.setHintTextColor(Color.GRAY);
		userName.setHint(LangConfig.getInstance().findMessage("gameview.hit.userName"));

		pwd.setHintTextColor(Color.GRAY);
		pwd.setHint(LangConfig.getInstance().findMessage("gameview.hit.pwd"));
		restPwdId = ResUtils.getResId(this, "restpwd_link", "id");

		TextView restPwdLink = (TextView) findViewById(restPwdId);
		restPwdLink.setText(LangConfig.getInstance().findMessage("gameview.hit.resetpwd"));
		restPwdLink.setOnClickListener(this);

		forgetId = ResUtils.getResId(this, "forget_link", "id");

		TextView forgetLink = (TextView) findViewById(forgetId);
		forgetLink.setText(LangConfig.getInstance().findMessage("gameview.hit.forgetpwd"));
		forgetLink.setOnClickListener(this);

		fbbindId = ResUtils.getResId(this, "fbbind_link", "id");

		TextView fbbindLink = (TextView) findViewById(fbbindId);
		fbbindLink.setText(LangConfig.getInstance().findMessage("facebook.bind"));
		fbbindLink.setOnClickListener(this);

		facebookImgId = ResUtils.getResId(this, "facebook_img", "id");

		ImageButton faceBookImg = (ImageButton) findViewById(facebookImgId);
		faceBookImg.setOnClickListener(this);

		Log.d("skyme", "do setting set onClickListener()");
		settingId = ResUtils.getResId(this, "setting", "id");

		View setting = findViewById(settingId);
		setting.setOnClickListener(this);
		// No request can be sent without this instance, so the screen closes straight away. All
		// the setup below depends on it.
		if (GameviewHandlerUtils.getInstance(this) == null) {
			Toast.makeText(this, "GameviewHandlerUtils is not init!", Toast.LENGTH_LONG).show();
			Log.d("skyme", "gv get instance is null");
			finish();
			return;
		}
		Log.d("skyme", "gameview instance:" + GameviewHandlerUtils.getInstance(this));
		Log.d("skyme", "gameview ApplicationContext:" + this.getApplicationContext());
		GameviewHandlerUtils.getInstance(this).ad(this.getApplicationContext());
		// One dialog is shared by all login paths. The isShowing checks around show and cancel
		// stop overlapping requests from showing it twice or cancelling it twice.
		gpProgressDialog = new GpProgressDialog(this);
		gpProgressDialog.setCancelable(false); // 设置是否可以通过点击Back键取消
		gpProgressDialog.setMessage(LangConfig.getInstance().findMessage("gameview.login"));

		GameviewHandlerUtils.getInstance(this).bannerInfo2(getApplicationContext());
	}

	private static final String TAG = MfaceLoginActivity.class.getSimpleName();
	private GpProgressDialog gpProgressDialog;

	/**
	 * Takes the server's share settings and works in a fixed order: it may post a share first,
	 * then it always fetches the Facebook user and starts the platform login. If publish_actions
	 * is missing and has not been asked for, it requests the permission, stores the reply in
	 * shareData and returns early. Login then waits until the session callback in facebookLogin
	 * fires again. The do/while(false) lets a null or failed reply break out to the login part.
	 */
	private HandlerCallback<JSONObject> facebookCallBack = new HandlerCallback<JSONObject>() {

		@Override
		public void run(JSONObject t) {
			shareData = null;
			final Session session = Session.getActiveSession();

			do {
				if (t == null)
					break;
				try {
					if (t.has("code"))
						if (t.getInt("code") == GameviewHandlerUtils.SUCCESS)
							if (t.has("data")) {
								boolean hasPm = false;
								Log.d(TAG, "facebook is open:" + session.isPermissionGranted("publish_actions"));
								List<String> PERMISSIONS = Arrays.asList("publish_actions");
								List<String> permiss = session.getPermissions();

								// Checks that the session already grants publish_actions.
								if (!isSubsetOf(PERMISSIONS, permiss)) {
									Log.d(TAG, "facebook is open share:" + hadDoAddPublish);
									if (!hadDoAddPublish) {
										Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(MfaceLoginActivity.this,
												PERMISSIONS);
										session.requestNewPublishPermissions(newPermissionsRequest);
										shareData = t;
										hadDoAddPublish = true;
										// Returning here skips the me-request below. Login resumes
										// only when the status callback sees the session open
										// again after the permission dialog.
										return;
									} else {
										Log.d(TAG, "facebook is open share:" + hadDoAddPublish);
									}
								} else {
									hasPm = true;
									Log.d(TAG, "facebook is open share");
								}

								// hasPm stays false when the permission was already requested once
								// and is still missing, so no post is made but login goes on.
								if (hasPm) {
									Log.d(TAG, "facebook is share do");
									JSONObject data = t.getJSONObject("data");
									FaceBookShare faceBookShare = new FaceBookShare();
									if (data.has("Title"))
										faceBookShare.name = data.getString("Title");
									if (data.has("Caption"))
										faceBookShare.caption = data.getString("Caption");
									if (data.has("ShareContent"))
										faceBookShare.description = data.getString("ShareContent");
									if (data.has("ShareImage"))
										faceBookShare.picture = data.getString("ShareImage");
									if (data.has("ClickURL"))
										faceBookShare.link = data.getString("ClickURL");

									// Caps shares per local day under a key of the form
									// "shareTimes_yyyyMMdd". Example: with ShareTimes 2 and a
									// stored count of 1, 1 < 2 posts the share and stores 2; the
									// next pass that day sees 2 < 2 and skips. A missing
									// ShareTimes leaves the limit at 0, so nothing is posted. Each
									// new day starts a fresh key at 0.
									String fDate = new SimpleDateFormat("yyyyMMdd").format(new Date());
									final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
									int count = prefs.getInt("shareTimes_" + fDate, 0);
									int shareTimes = 0;
									if (data.has("ShareTimes"))
										shareTimes = data.getInt("ShareTimes");
									Log.d(TAG, "facebook share count:" + count + " limit:" + shareTimes);
									if (count < shareTimes) {
										Log.d(TAG, "facebook share do");
										publishStory(faceBookShare);

										// The count goes up as soon as the asynchronous post is
										// started, whether or not Facebook accepts it.
										final SharedPreferences.Editor edit = prefs.edit();
										edit.putInt("shareTimes_" + fDate, count + 1);
										edit.commit();
									}
								} else {
									Log.d(TAG, "facebook is open share not do");
								}

							}
				} catch (Exception e) {
					// Errors in the share step are only logged, so the login step below still
					// runs.
					Log.w(TAG, e);
				}
			} while (false);

			Log.d("SKY ADD", "onSessionChange");
			if (!gpProgressDialog.isShowing())
				gpProgressDialog.show();
			// The Graph user supplies only the email. The access token goes to the game server,
			// whose reply supplies the id used for the login and for the avatar URL.
			Request me = Request.newMeRequest(session, new Request.GraphUserCallback() {
				@Override
				public void onCompleted(final GraphUser user, Response response) {
					final Session session = Session.getActiveSession();
					Log.d(TAG, "facebook session:" + user);
					Log.d(TAG, "facebook session" + session.getPermissions());
					GameviewHandlerUtils.getInstance(MfaceLoginActivity.this).reqFaceBookUserId(session.getAccessToken(), new HandlerCallback<JSONObject>() {

						@Override
						public void run(JSONObject t) {
							try {
								Log.d(TAG, "http:facebook result:" + t);
								Log.d(TAG, "http:facebook result:" + user);
								Log.d(TAG, "http:facebook result:" + user.getProperty("email"));
								Log.d(TAG, "http:facebook result:https://graph.facebook.com/" + t.getString("id") + "/picture");
								// Adding "" to a missing email property sends the text "null" as
								// the email.
								facebookCallBack(t.getString("id"), user.getProperty("email") + "", "https://graph.facebook.com/" + t.getString("id") + "/picture");
							} catch (Exception e) {
								Toast.makeText(
										MfaceLoginActivity.this,
										LangConfig.getInstance().findMessage("gameview.data.err"),
										Toast.LENGTH_LONG).show();
								// The dialog is cancelled here only on failure. On success,
								// facebookCallBack cancels it once the platform login reply is
								// handled.
								if (gpProgressDialog.isShowing())
									gpProgressDialog.cancel();
							}
						}
					});
				}
			});
			me.executeAsync();
		}

	};

	/**
	 * Logs in to the game server as platform "facebook", sending the device id from
	 * TelephonyManager. runLogin is called with null credentials and fblogin true, so "id" and
	 * "pw" are not overwritten. The dialog is cancelled after every outcome.
	 */
	private void facebookCallBack(String facebookId, String email, String thumb) {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String imei = telephonyManager.getDeviceId();
		GameviewHandlerUtils.getInstance(this).platformlogin(facebookId, email, "facebook", imei, thumb, new HandlerCallback<JSONObject>() {
			@Override
			public void run(JSONObject t) {
				try {
					if (t == null)
						Toast.makeText(
								MfaceLoginActivity.this,
								LangConfig.getInstance().findMessage("gameview.data.err"),
								Toast.LENGTH_LONG).show();
					else if (t.getInt("code") == GameviewHandlerUtils.SUCCESS) {
						int idn = t.getJSONObject("data").getInt("MemberIDN");
						Log.d(TAG, "facebook idn:" + idn);
						try {
							// getBoolean throws when IsFirstTime is absent, which skips updateIdn
							// here. runLogin sets the idn again from MemberIDN in any case.
							t.getJSONObject("data").getBoolean("IsFirstTime");
							GameviewHandlerUtils.updateIdn(idn);
							Log.d(TAG, "facebook idn:" + GameviewHandlerUtils.getIdn());
						} catch (Exception e) {
							Log.w(TAG, e);
						}
						runLogin(t, null, null, true);
					} else {
						Toast.makeText(MfaceLoginActivity.this, t.getString("message"), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					Log.d(TAG, String.valueOf(e.getMessage()));
					e.printStackTrace();
					Toast.makeText(
							MfaceLoginActivity.this,
							LangConfig.getInstance().findMessage("gameview.data.err"),
							Toast.LENGTH_LONG).show();

				}
				if (gpProgressDialog.isShowing())
					gpProgressDialog.cancel();
			}
		});
	}

	/**
	 * Blank names or passwords only show a toast; no dialog is shown and no request is sent.
	 * Trimming is used only for the check: the untrimmed values are sent and later saved by
	 * runLogin. Any code other than SUCCESS shows the server's "message".
	 */
	private void login(final String userName, final String pwd) {

		if (userName != null && userName.trim().length() != 0) {
			if (pwd != null && pwd.trim().length() != 0) {
				if (!gpProgressDialog.isShowing())
					gpProgressDialog.show();

				TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				String imei = telephonyManager.getDeviceId();
				GameviewHandlerUtils.getInstance(this).login(userName, pwd, imei, new HandlerCallback<JSONObject>() {
					@Override
					public void run(JSONObject t) {
						try {
							if (t == null) {
								Toast.makeText(
										MfaceLoginActivity.this,
										LangConfig.getInstance().findMessage("gameview.data.err"),
										Toast.LENGTH_LONG).show();

							} else if (t.getInt("code") == GameviewHandlerUtils.SUCCESS)
								runLogin(t, userName, pwd, false);
							else
								Toast.makeText(MfaceLoginActivity.this, t.getString("message"), Toast.LENGTH_LONG).show();

						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(
									MfaceLoginActivity.this,
									LangConfig.getInstance().findMessage("gameview.data.err"),
									Toast.LENGTH_LONG).show();
						}
						if (gpProgressDialog.isShowing())
							gpProgressDialog.cancel();
					}

				});

			} else {
				Toast.makeText(this, LangConfig.getInstance().findMessage("gameview.password.not.empty"), Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, LangConfig.getInstance().findMessage("gameview.username.not.empty"), Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onClick(View view) {

		if (loginResId == view.getId()) {
			EditText userName = (EditText) findViewById(ResUtils.getResId(this, "et_id", "id"));

			EditText pwd = (EditText) findViewById(ResUtils.getResId(this, "et_pw", "id"));

			// Reads what is in the fields now, not the saved preferences.
			login(userName.getEditableText().toString(), pwd.getEditableText().toString());

		} else if (guestLoginId == view.getId()) {

			SharedPreferences sharedata = getSharedPreferences("data", 0);
			String id = sharedata.getString("guestId", "");
			String pw = sharedata.getString("guestPwd", "");
			Log.d(TAG, "login with guestId:" + id);
			// Once a guest account exists, its saved credentials go through the normal login,
			// which also copies them into "id" and "pw".
			if (id != null && id.length() > 0 && (pw != null && pw.length() > 0)) {
				login(id, pw);
			} else {
				if (!gpProgressDialog.isShowing())
					gpProgressDialog.show();

				// A saved deviceId is used when present. Otherwise one is built by joining
				// whichever of the IMEI, the Wi-Fi MAC and ANDROID_ID are non-null, in that order.
				String deviceId = sharedata.getString("deviceId", "");
				if ("".equals(deviceId)) {
					TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					String imei = telephonyManager.getDeviceId();

					WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
					String mac_addr = wm.getConnectionInfo().getMacAddress();

					String androidID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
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
				// mac address
				deviceId = deviceId.replace(":", "");
				Log.d(TAG, "device deviceId:" + deviceId);
				GameviewHandlerUtils.getInstance(this).guestLogin(deviceId, new HandlerCallback<JSONObject>() {
					@Override
					public void run(JSONObject t) {
						try {
							if (t == null) {
								Toast.makeText(
										MfaceLoginActivity.this,
										LangConfig.getInstance().findMessage("gameview.data.err"),
										Toast.LENGTH_LONG).show();
							} else if (t.getInt("code") == GameviewHandlerUtils.SUCCESS) {
								// The new guest credentials are saved under guestId and guestPwd,
								// then removed from "data", so the Bundle passed to the login
								// callback does not carry them.
								JSONObject jsonObject = t.getJSONObject("data");
								String loginId = jsonObject.getString("GameLoginID");
								String password = jsonObject.getString("Password");
								jsonObject.remove("GameLoginID");
								jsonObject.remove("Password");
								SharedPreferences.Editor sharedata = MfaceLoginActivity.this.getSharedPreferences("data", 0).edit();
								sharedata.putString("guestId", loginId);
								sharedata.putString("guestPwd", password);
								sharedata.commit();
								runLogin(t, loginId, password, false);
							} else
								Toast.makeText(MfaceLoginActivity.this, t.getString("message"), Toast.LENGTH_LONG).show();

						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(
									MfaceLoginActivity.this,
									LangConfig.getInstance().findMessage("gameview.data.err"),
									Toast.LENGTH_LONG).show();
						}
						if (gpProgressDialog.isShowing())
							gpProgressDialog.cancel();
					}

				});
			}
		} else if (regResId == view.getId()) {
			// Every child screen uses request code 0. onActivityResult tells the results apart by
			// their extras, not by the code.
			Intent intent = new Intent(this, MfaceRegActivity.class);
			startActivityForResult(intent, 0);

		} else if (restPwdId == view.getId()) {

			Intent intent = new Intent(this, MfaceRestPwdActivity.class);
			startActivityForResult(intent, 0);

		} else if (forgetId == view.getId()) {

			Intent intent = new Intent(this, MfaceForgetActivity.class);
			startActivityForResult(intent, 0);

		} else if (fbbindId == view.getId()) {

			Intent intent = new Intent(this, MfacefbBindActivity.class);
			startActivityForResult(intent, 0);

		} else if (settingId == view.getId()) {
			Intent intent = new Intent(this, MfaceBindActivity.class);
			startActivityForResult(intent, 0);

		} else if (facebookImgId == view.getId()) {

			facebookLogin();

		}
	}

	/**
	 * Returns false at the first element of subset that superset lacks, otherwise true. An empty
	 * subset gives true.
	 */
	private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Reloads the fields whenever the screen comes back. onActivityResult runs before onResume, so
	 * credentials just saved there are shown.
	 */
	@Override
	protected void onResume() {

		// set id replaced old one
		SharedPreferences sharedata = getSharedPreferences("data", 0);
		String id = sharedata.getString("id", "");
		String pw = sharedata.getString("pw", "");

		EditText userName = (EditText) findViewById(ResUtils.getResId(this, "et_id", "id"));

		EditText pwd = (EditText) findViewById(ResUtils.getResId(this, "et_pw", "id"));

		userName.setText(id);
		pwd.setText(pw);
		super.onResume();
	}

	/**
	 * A ProgressDialog whose cancel calls are logged. cancel(int) logs the given tracking number
	 * and then cancels as usual.
	 */
	private static final class GpProgressDialog extends ProgressDialog {
		public GpProgressDialog(Context context) {
			super(context);
		}

		public void cancel(int trackingId) {
			Log.d(TAG, String.format("GpProgressDialog.cancel() %s", trackingId));
			cancel();
		}

		@Override
		public void cancel() {
			Log.d(TAG, "ProgressDialog.cancel()");
			super.cancel();
		}
	}

	/**
	 * Opens a Facebook session with read permissions and allows the login UI. The status callback
	 * can fire several times; it acts only when the session is open. It records "facebook_login"
	 * in the default preferences. A pending shareData, left by the publish-permission request, is
	 * replayed directly. Otherwise the share settings are fetched from the server and their reply
	 * arrives in facebookCallBack.
	 */
	private void facebookLogin() {
		Log.d(TAG, "facebook login start");
		if (!gpProgressDialog.isShowing())
			gpProgressDialog.show();
		List<String> PERMISSIONS = Arrays.asList("email", "public_profile", "user_friends", "user_games_activity", "read_friendlists");
		Session.openActiveSession(this, true, PERMISSIONS, new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				if (session.isOpened()) {
					final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					final SharedPreferences.Editor edit = prefs.edit();
					edit.putBoolean("facebook_login", true);
					edit.commit();
					if (shareData != null)
						facebookCallBack.run(shareData);
					else
						GameviewHandlerUtils.getInstance(MfaceLoginActivity.this).serverShare(facebookCallBack);
				}
			}
		});

	}

	@Override
	protected void onStop() {
		// Cancels the dialog so it does not outlive the visible screen when Facebook or a child
		// activity covers it.
		if (gpProgressDialog.isShowing())
			gpProgressDialog.cancel();
		super.onStop();
	}

	/**
	 * Posts the share to me/feed, skipping any null fields. Nothing happens without an active
	 * session. The result is only logged; the caller does not wait for it.
	 */
	private void publishStory(FaceBookShare share) {
		Session session = Session.getActiveSession();
		Log.d(TAG, "facebook share:" + share);
		if (session != null) {

			// Put together the post parameters
			Bundle postParams = new Bundle();
			if (share.name != null)
				postParams.putString("name", share.name);
			if (share.caption != null)
				postParams.putString("caption", share.caption);
			if (share.description != null)
				postParams.putString("description", share.description);
			if (share.link != null)
				postParams.putString("link", share.link);
			if (share.picture != null)
				postParams.putString("picture", share.picture);

			Request.Callback callback = new Request.Callback() {
				@Override
				public void onCompleted(Response response) {
					Log.d(TAG, "facebook share resp:" + response);
					// Any failure while reading the reply is logged and swallowed, so the post's
					// outcome never affects login.
					try {
						JSONObject graphResponse = response.getGraphObject().getInnerJSONObject();
						String postId = null;
						try {
							postId = graphResponse.getString("id");
						} catch (JSONException e) {
							Log.i(TAG, "JSON error " + e.getMessage());
						}
						FacebookRequestError error = response.getError();
						if (error != null) {
							Log.w(TAG, error.getErrorMessage());
						} else {
							Log.w(TAG, "face book post success:" + postId);
						}
					} catch (Exception e) {
						Log.w(TAG, e);
					}
				}
			};

			Request request = new Request(session, "me/feed", postParams, HttpMethod.POST, callback);

			request.executeAsync();

		}
	}

	/**
	 * Copies only the top-level primitive members of "data" into the Bundle, as strings. Example:
	 * {"MemberIDN":42,"LoginID":"abc","Extra":{}} gives MemberIDN "42" and LoginID "abc"; Extra is
	 * dropped. MemberIDN must be present and numeric, or parseInt throws. JSONException goes back
	 * to the callers, which show an error toast.
	 */
	private void runLogin(JSONObject t, String userName, String passWord, boolean fblogin) throws JSONException {

		JsonElement jsonElement = new JsonParser().parse(t.getJSONObject("data").toString());
		JsonObject jo = jsonElement.getAsJsonObject();
		final Bundle bundle = new Bundle();

		for (Map.Entry<String, JsonElement> entry : jo.entrySet()) {
			if (entry.getValue().isJsonPrimitive()) {
				bundle.putString(entry.getKey(), entry.getValue().getAsString());

				Log.d(TAG, "http getValue:" + entry.getKey());

			}
		}
		bundle.putBoolean("fblogin", fblogin);

		// Credentials are saved only when both are given. Facebook login passes null for both.
		if (userName != null && passWord != null) {
			SharedPreferences.Editor sharedata = getSharedPreferences("data", 0).edit();
			sharedata.putString("id", userName);
			sharedata.putString("pw", passWord);
			sharedata.commit();
		}
		// AppsFlyer
		if (GameviewHandlerUtils.isAppsflyerFlag())
			try {
				AppsFlyerLib.setAppUserId(bundle.getString("MemberIDN"));
			} catch (Exception e) {
				Log.w(TAG, e);
			}
		if (GameviewHandlerUtils.isTalkingGameFlag())
			try {
				TalkingDataAppCpa.onLogin(bundle.getString("MemberIDN"));
			} catch (Exception e) {
				Log.w(TAG, e);
			}

		// The same MemberIDN string sent to the trackers becomes the stored idn.
		GameviewHandlerUtils.updateIdn(Integer.parseInt(bundle.getString("MemberIDN")));
		final String value = bundle.getString("LoginID");
		Log.d(TAG, "login Success to return! ");

		// 游客
		if (!fblogin &&
				(t.has("data") && t.getJSONObject("data").has("IsGuest") && t.getJSONObject("data").getInt("IsGuest") == 1)
				|| t.getJSONObject("data").has("isGuest") && t.getJSONObject("data").getBoolean("isGuest")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(LangConfig.getInstance().findMessage("gameview.pay.title"))
					.setMessage(LangConfig.getInstance().findMessage("gameview.hit.guestuser"))
					.setCancelable(false)
					.setNegativeButton(LangConfig.getInstance().findMessage("guest.bind.go"), new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int which) {
							dialog.cancel();
							Intent intent = new Intent(MfaceLoginActivity.this, MfaceRegActivity.class);
							intent.putExtra("Action", "Binding");
							startActivityForResult(intent, 0);

						}
					})
					.setPositiveButton(LangConfig.getInstance().findMessage("guest.game.go"), new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int which) {
							dialog.cancel();
							// The activity finishes before the ad and the login callback run. The
							// toast therefore uses the application context, and %s is filled with
							// LoginID.
							MfaceLoginActivity.this.finish();
							GameviewHandlerUtils.getInstance(MfaceLoginActivity.this).showAdView();
							GameviewHandlerUtils.getLoginCallback().onSuccess(bundle);
							Toast.makeText(
									getApplicationContext(),
									String.format(LangConfig.getInstance().findMessage("gameview.login.success"), value),
									Toast.LENGTH_LONG)
									.show();
						}
					});

			AlertDialog dialog = builder.create();
			dialog.show();
		} else {
			// The same finishing steps as the guest dialog's play button, run at once for a
			// non-guest login.
			finish();
			GameviewHandlerUtils.getInstance(MfaceLoginActivity.this).showAdView();
			GameviewHandlerUtils.getLoginCallback().onSuccess(bundle);
			Toast.makeText(
					getApplicationContext(),
					String.format(LangConfig.getInstance().findMessage("gameview.login.success"), value),
					Toast.LENGTH_LONG)
					.show();

		}

	}

	/**
	 * Handles three cases in order. "Login_Json" replays runLogin with the returned id, password
	 * and fblogin flag. "Login_RestPwd" saves and shows the new credentials. Any other result goes
	 * to the Facebook session, which needs it to finish its login and permission dialogs.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "login Activiy:" + data);
		if (data != null && data.getStringExtra("Login_Json") != null) {
			try {
				JSONObject jsonObject = new JSONObject(data.getStringExtra("Login_Json"));
				runLogin(jsonObject, data.getStringExtra("Login_Id"), data.getStringExtra("Login_Pw"), data.getBooleanExtra("fblogin", false));
			} catch (JSONException e) {
				Log.d(TAG, e.getMessage());
				e.printStackTrace();
				Toast.makeText(this, LangConfig.getInstance().findMessage("gameview.data.err"), Toast.LENGTH_LONG).show();
			}

		} else if (data != null && data.getStringExtra("Login_RestPwd") != null) {
			String passWord = data.getStringExtra("Login_Pw");
			String userName = data.getStringExtra("Login_Id");
			Log.d(TAG, "login Activiy edit pwd:" + userName);
			// The credentials are saved and shown only when both the id and the password were
			// returned.
			if (userName != null && passWord != null) {
				SharedPreferences.Editor sharedata = getSharedPreferences("data", 0).edit();
				sharedata.putString("id", userName);
				sharedata.putString("pw", passWord);
				sharedata.commit();
				EditText userNameEt = (EditText) findViewById(ResUtils.getResId(this, "et_id", "id"));

				EditText pwdEt = (EditText) findViewById(ResUtils.getResId(this, "et_pw", "id"));
				userNameEt.setText(userName);
				pwdEt.setText(passWord);
			}

		} else {
			super.onActivityResult(requestCode, resultCode, data);
			Session session = Session.getActiveSession();
			if (session != null) {
				session.onActivityResult(this, requestCode, resultCode, data);
			}
		}
	}

}
