/*
 * Drives the SDK's login screens end to end under Robolectric. Each test starts the SDK through
 * TestSupport and opens MfaceLoginActivity through the wrapper. It types into and clicks views
 * found by resource name through ResUtils, then idles the main looper until a toast, dialog,
 * popup, preference or Unity message appears. The helpers read results from Robolectric shadows
 * (latest toast, alert dialog, popup window) and from the messages TestSupport records for Unity.
 * Accounts are registered with fresh ids from uid(), and the @After hook closes any active
 * Facebook session so one test's login does not reach the next.
 */
package com.seltalix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.facebook.Request;
import com.facebook.ResUtils;
import com.facebook.Session;
import com.obvovia.sevenpoint.gvsdkwrapper.GVSDKWrapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The login screen, opened as the game does: GVSDKWrapper.login() on the Unity stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

	/**
	 * Activity returned by TestSupport.initSdk(); screens are started from it, and the banner test
	 * also reads its preferences through it.
	 */
	private Activity unity;

	/**
	 * Without this, a session opened in facebookLoginSharesThenAsksMeUpToRestfb would still be
	 * active and break assertNull(Session.getActiveSession()) in the bind and log-out tests.
	 */
	@After
	public void closeSession() {
		if (Session.getActiveSession() != null)
			Session.getActiveSession().closeAndClearTokenInformation();
	}

	/**
	 * The wrapper only posts the start of the login screen, so the looper must be idled before
	 * TestSupport.next can take that started activity and check its class.
	 */
	private MfaceLoginActivity openLogin() throws Exception {
		unity = TestSupport.initSdk();
		GVSDKWrapper.login();
		TestSupport.idle();
		return TestSupport.next(unity, MfaceLoginActivity.class);
	}

	/**
	 * Takes the last eight digits of System.nanoTime(): for example, 123456789012 gives
	 * "u56789012". Successive calls in a run therefore give different ids.
	 */
	static String uid() {
		return "u" + System.nanoTime() % 100000000;
	}

	/**
	 * Finds the EditText by its resource name, resolved at run time through ResUtils, and replaces
	 * its text.
	 */
	static void type(Activity a, String id, String text) {
		((EditText) a.findViewById(ResUtils.getResId(a, id, "id"))).setText(text);
	}

	static String text(Activity a, String id) {
		return ((EditText) a.findViewById(ResUtils.getResId(a, id, "id"))).getText().toString();
	}

	/**
	 * performClick runs the listener synchronously, so local checks can be asserted at once, while
	 * anything posted or sent over the network still needs idling.
	 */
	static void click(Activity a, String id) {
		a.findViewById(ResUtils.getResId(a, id, "id")).performClick();
	}

	/**
	 * Only the most recent toast is returned, so after several toasts a check sees just the last
	 * one.
	 */
	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Polls until the latest toast equals text exactly; server answers arrive only after a round
	 * trip and further looper runs.
	 */
	static void waitToast(String text) {
		TestSupport.idleUntil(() -> text.equals(toast()));
	}

	/** Registers an account through the SDK's own client. */
	static void register(String id, String pw, String email) {
		// Collects the client's answers; the wait ends at the first answer whatever its result, so
		// a refused registration is not detected here.
		List<JSONObject> got = new ArrayList<JSONObject>();
		GameviewHandlerUtils.getInstance().reg(id, pw, email, "imei", got::add);
		TestSupport.idleUntil(() -> !got.isEmpty());
	}

	/** The onLoginFinish message sent to Unity, as JSON. */
	static JSONObject loginFinish() throws Exception {
		// Checks only the first message sent to Unity. Its form is the prefix, a JSON object and a
		// closing parenthesis, which the substring drops: "UnitySendMessage
		// GameView.onLoginFinish({...})" keeps "{...}".
		TestSupport.idleUntil(() -> !TestSupport.unityMessages().isEmpty());
		String line = TestSupport.unityMessages().get(0);
		String prefix = "UnitySendMessage GameView.onLoginFinish(";
		assertTrue(line, line.startsWith(prefix));
		JSONObject json = new JSONObject(line.substring(prefix.length(), line.length() - 1));
		// A login counts only if result is success and each of the four member fields is
		// non-empty.
		assertEquals("success", json.getString("result"));
		for (String key : new String[] { "MemberIDN", "GameID", "Token", "BalancePoint" })
			assertTrue(key, json.getString(key).length() > 0);
		return json;
	}

	/** The latest dialog that is not a progress dialog, once shown. */
	static AlertDialog alert() {
		// ProgressDialog is an AlertDialog subclass, so the progress dialog shown during a request
		// would otherwise be returned first.
		TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Expected texts come from the same LangConfig lookup the screens use, so the assertions do
	 * not depend on the language.
	 */
	static String msg(String key) {
		return LangConfig.getInstance().findMessage(key);
	}

	/**
	 * The id is resolved against the popup content's own context, and the view is searched inside
	 * the popup, not in an activity.
	 */
	static ImageView popupView(PopupWindow popup, String id) {
		return (ImageView) popup.getContentView().findViewById(ResUtils.getResId(popup.getContentView().getContext(), id, "id"));
	}

	/** Which image the popup shows (the file it was decoded from). */
	static String popupImage(PopupWindow popup) {
		// Robolectric's shadow bitmap keeps a description of the source it was decoded from, which
		// tells the banners apart without comparing pixels.
		return shadowOf(((BitmapDrawable) popupView(popup, "imageView1").getDrawable()).getBitmap()).getDescription();
	}

	@Test
	public void accountLoginSendsMemberDataToUnityAndPopsTheBanner() throws Exception {
		unity = TestSupport.initSdk();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(unity);
		// Waits for the banner data that initialisation stores under bannerInfo2; the popups
		// checked after login are built from it.
		TestSupport.idleUntil(() -> prefs.getString("bannerInfo2", null) != null);
		String id = uid();
		// The account is registered through the client before the screen opens, so the typed id
		// already exists on the server.
		register(id, "pw1", null);
		GVSDKWrapper.login();
		TestSupport.idle();
		MfaceLoginActivity login = TestSupport.next(unity, MfaceLoginActivity.class);
		type(login, "et_id", id);
		type(login, "et_pw", "pw1");
		click(login, "btn_login");

		JSONObject sent = loginFinish();
		assertEquals(id, sent.getString("LoginID"));
		assertEquals("YOUR_APP_ID", sent.getString("GameID"));
		String token = sent.getString("Token");
		// No log line may contain the password in the form "pw=pw1" or the issued token; (?s) lets
		// .* run across the newlines of multi-line log messages.
		assertFalse(ShadowLog.getLogs().stream().anyMatch(l -> String.valueOf(l.msg).matches("(?s).*(pw=pw1|" + token + ").*")));
		assertTrue(login.isFinishing());
		assertTrue(GameviewHandlerUtils.isLogin());
		// A successful login stores the id in the "data" preferences file.
		assertEquals(id, login.getSharedPreferences("data", 0).getString("id", ""));

		// two banner popups, one after the other (landscape: GVSDKWrapper.init uses orientation 2);
		// "not today" closes the first, the close view the second
		TestSupport.idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ImageView notToday = popupView(popup, "click2");
		assertEquals(View.VISIBLE, notToday.getVisibility());
		assertEquals(View.VISIBLE, popupView(popup, "imageView3").getVisibility());
		// The content is measured and laid out at the popup's own size so the ImageView computes
		// the image matrix it draws with.
		popup.getContentView().measure(MeasureSpec.makeMeasureSpec(popup.getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(popup.getHeight(), MeasureSpec.EXACTLY));
		popup.getContentView().layout(0, 0, popup.getWidth(), popup.getHeight());
		float[] scale = new float[9];
		notToday.getImageMatrix().getValues(scale);
		float density = unity.getResources().getDisplayMetrics().density;
		// The drawn height of "not today" is the intrinsic height times the matrix Y scale, and it
		// must be at least 40 dp: at density 1.5 that is 60 pixels.
		assertTrue(scale[Matrix.MSCALE_Y] * notToday.getDrawable().getIntrinsicHeight() >= 40 * density);
		String first = popupImage(popup);
		notToday.performClick();
		assertFalse(popup.isShowing());
		// SimpleDateFormat uses the default time zone, so this yyyyMMdd value must match the one
		// the popup wrote with the same clock.
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		assertEquals(today, prefs.getString("no_show_banner_last_click", ""));
		TestSupport.idle();
		PopupWindow second = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(second != popup && second.isShowing());
		// The second popup must show a different image from the first.
		assertFalse(first.equals(popupImage(second)));
		assertEquals(View.VISIBLE, popupView(second, "click2").getVisibility());
		popupView(second, "imageView3").performClick();
		assertFalse(second.isShowing());
		// After both popups are closed, popView shows nothing new: the latest popup window is
		// still the second one.
		GameviewHandlerUtils.getInstance().popView(unity);
		TestSupport.idle();
		assertTrue(second == shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

		// portrait: its "not today" view is click1
		prefs.edit().remove("no_show_banner_last_click").commit();
		GameviewHandlerUtils.initialSdk("YOUR_APP_ID", "YOUR_SECRET_KEY", true, 3, 1, unity);
		TestSupport.idle();
		GameviewHandlerUtils.getInstance().popView(unity);
		TestSupport.idle();
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(ResUtils.getResId(unity, "click1", "id")).performClick();
		assertFalse(popup.isShowing());
		assertEquals(today, prefs.getString("no_show_banner_last_click", ""));
	}

	@Test
	public void accountLoginRefusesEmptyFieldsWrongPasswordAndNoAnswer() throws Exception {
		MfaceLoginActivity login = openLogin();
		String id = uid();
		register(id, "right1", null);
		// A single space counts as empty. The toast is read without idling, so the check happens
		// inside the click, before any request.
		type(login, "et_id", " ");
		type(login, "et_pw", "x");
		click(login, "btn_login");
		assertEquals(msg("gameview.username.not.empty"), toast());
		type(login, "et_id", id);
		type(login, "et_pw", "");
		click(login, "btn_login");
		assertEquals(msg("gameview.password.not.empty"), toast());
		type(login, "et_pw", "wrong1");
		click(login, "btn_login");
		// The wrong password reaches the server, and its message is shown unchanged as the toast.
		waitToast("wrong password");
		String server = System.getProperty("gameview.server");
		// Port 1 on the loopback address gives no answer, so the client reports its data error;
		// the finally restores the property for later tests.
		System.setProperty("gameview.server", "http://127.0.0.1:1/gameview/");
		try {
			type(login, "et_pw", "right1");
			click(login, "btn_login");
			waitToast(msg("gameview.data.err"));
		} finally {
			System.setProperty("gameview.server", server);
		}
		// Neither a refusal nor a failed request closes the screen or sends anything to Unity.
		assertFalse(login.isFinishing());
		assertTrue(TestSupport.unityMessages().isEmpty());
	}

	@Test
	public void guestLoginAsksBindOrPlayThenPlays() throws Exception {
		MfaceLoginActivity login = openLogin();
		click(login, "btn_guest_login");
		AlertDialog dialog = alert();
		assertEquals(msg("gameview.hit.guestuser"), shadowOf(dialog).getMessage().toString());
		// The guest id is saved in "data" before the dialog is answered, while Unity has still
		// heard nothing.
		String guestId = login.getSharedPreferences("data", 0).getString("guestId", "");
		assertTrue(guestId.startsWith("guest"));
		assertTrue(TestSupport.unityMessages().isEmpty());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(guestId, loginFinish().getString("LoginID"));
		assertTrue(login.isFinishing());
	}

	@Test
	public void guestBindsAnAccountFromTheDialogThenIsLoggedIn() throws Exception {
		MfaceLoginActivity login = openLogin();
		click(login, "btn_guest_login");
		// The negative button leads to binding, not play; the intent is peeked before
		// TestSupport.next so it can be passed back later to receiveResult.
		alert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		TestSupport.idle();
		Intent started = shadowOf(login).peekNextStartedActivity();
		MfaceRegActivity reg = TestSupport.next(login, MfaceRegActivity.class);
		assertEquals("Binding", started.getStringExtra("Action"));
		String id = uid();
		type(reg, "et_id", id);
		type(reg, "et_pw", "bound1");
		type(reg, "et_pw2", "bound1");
		click(reg, "btn_submit");
		TestSupport.idleUntil(reg::isFinishing);
		SharedPreferences data = login.getSharedPreferences("data", 0);
		// Once the account is bound, the stored guest credentials are removed.
		assertFalse(data.contains("guestId") || data.contains("guestPwd"));
		// Robolectric does not pass results between activities by itself: receiveResult hands
		// reg's result to login's onActivityResult, which then logs in with the bound account.
		shadowOf(login).receiveResult(started, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
		JSONObject sent = loginFinish();
		assertEquals(id, sent.getString("LoginID"));
		assertEquals("bound1", data.getString("pw", ""));
	}

	@Test
	public void registerThenLoggedIn() throws Exception {
		MfaceLoginActivity login = openLogin();
		click(login, "btn_register");
		Intent started = shadowOf(login).peekNextStartedActivity();
		MfaceRegActivity reg = TestSupport.next(login, MfaceRegActivity.class);
		String id = uid();
		type(reg, "et_id", id);
		type(reg, "et_pw", "new1");
		type(reg, "et_pw2", "new1");
		type(reg, "et_email", id + "@example.com");
		click(reg, "btn_submit");
		TestSupport.idleUntil(reg::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		shadowOf(login).receiveResult(started, Activity.RESULT_OK, shadowOf(reg).getResultIntent());
		assertEquals(id, loginFinish().getString("LoginID"));
		assertTrue(login.isFinishing());

		// the same id again is refused with the server's message
		MfaceRegActivity again = Robolectric.buildActivity(MfaceRegActivity.class).setup().get();
		type(again, "et_id", id);
		type(again, "et_pw", "new1");
		type(again, "et_pw2", "new1");
		click(again, "btn_submit");
		waitToast("account already exists");
		assertFalse(again.isFinishing());
	}

	/**
	 * Fills and submits the reset screen started from the given activity, and waits for it to
	 * finish. It returns the screen so the caller can pass on its result code and intent.
	 */
	static MfaceRestPwdActivity resetPassword(Activity from, String id, String oldPw, String newPw) {
		MfaceRestPwdActivity rest = TestSupport.next(from, MfaceRestPwdActivity.class);
		type(rest, "et_id", id);
		type(rest, "et_opw", oldPw);
		type(rest, "et_pw", newPw);
		type(rest, "et_pw2", newPw);
		click(rest, "btn_submit");
		TestSupport.idleUntil(rest::isFinishing);
		return rest;
	}

	@Test
	public void resetPasswordFillsTheNewOneIntoTheLoginScreen() throws Exception {
		MfaceLoginActivity login = openLogin();
		String id = uid();
		register(id, "old1", null);
		// from Settings, whose screen drops the result: the login screen reads the saved password on resume
		click(login, "setting");
		MfaceBindActivity settings = TestSupport.next(login, MfaceBindActivity.class);
		click(settings, "btn_reset");
		MfaceRestPwdActivity rest = resetPassword(settings, id, "old1", "new2");
		// Settings gets the reset result, but nothing reaches the login screen this way.
		shadowOf(settings).receiveResult(new Intent(settings, MfaceRestPwdActivity.class),
				shadowOf(rest).getResultCode(), shadowOf(rest).getResultIntent());
		// Calls the login screen's onResume directly, as if the user returned to it.
		new Instrumentation().callActivityOnResume(login);
		assertEquals(id, text(login, "et_id"));
		assertEquals("new2", text(login, "et_pw"));
		// from the login screen's link
		click(login, "restpwd_link");
		Intent started = shadowOf(login).peekNextStartedActivity();
		rest = resetPassword(login, id, "new2", "new3");
		// From the link, the result goes straight to the login screen, which fills in the fields.
		// Logging in with new3 then proves the server accepted the change.
		shadowOf(login).receiveResult(started, shadowOf(rest).getResultCode(), shadowOf(rest).getResultIntent());
		assertEquals(id, text(login, "et_id"));
		assertEquals("new3", text(login, "et_pw"));
		click(login, "btn_login");
		assertEquals(id, loginFinish().getString("LoginID"));
	}

	@Test
	public void forgottenPasswordShowsTheServerAnswer() throws Exception {
		MfaceLoginActivity login = openLogin();
		String id = uid();
		register(id, "pw3", id + "@example.com");
		click(login, "forget_link");
		MfaceForgetActivity forget = TestSupport.next(login, MfaceForgetActivity.class);
		type(forget, "et_id", id);
		type(forget, "et_email", "other@example.com");
		click(forget, "btn_submit");
		// A wrong email is refused with the server's message, and the screen stays open for
		// another try.
		waitToast("account and email do not match");
		assertFalse(forget.isFinishing());
		type(forget, "et_email", id + "@example.com");
		click(forget, "btn_submit");
		waitToast("the password was sent to " + id + "@example.com");
		assertTrue(forget.isFinishing());
	}

	@Test
	public void facebookBindChecksItsFieldsThenBinds() throws Exception {
		MfaceLoginActivity login = openLogin();
		String id = uid();
		register(id, "pw4", null);
		click(login, "fbbind_link");
		MfacefbBindActivity bind = TestSupport.next(login, MfacefbBindActivity.class);
		// Each row holds an id, a password, its repeat and the expected message key. For example,
		// "a-b" fails the username check and "p w!" fails the password check. The toast is read
		// without idling, so every refusal is local.
		String[][] refused = { { "", "pw4", "pw4", "gameview.username.not.empty" },
				{ "a-b", "pw4", "pw4", "username.match" }, { id, " ", " ", "gameview.password.not.empty" },
				{ id, "p w!", "p w!", "password.match" }, { id, "pw4", "pw5", "gameview.pwd.not.same" } };
		for (String[] r : refused) {
			type(bind, "et_id", r[0]);
			type(bind, "et_pw", r[1]);
			type(bind, "et_pw2", r[2]);
			click(bind, "btn_bindfb");
			assertEquals(r[3], msg(r[3]), toast());
		}
		// None of the refused attempts opened a Facebook session.
		assertNull(Session.getActiveSession());
		type(bind, "et_pw2", "pw4");
		// Request.setOffline makes the Facebook request fail; the screen shows the data error, and
		// the latest dialog is no longer showing.
		Request.setOffline(true);
		try {
			click(bind, "btn_bindfb");
			waitToast(msg("gameview.data.err"));
		} finally {
			Request.setOffline(false);
		}
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		click(bind, "btn_bindfb");
		AlertDialog confirm = alert();
		// The facebook_login flag is already set when the confirmation dialog appears; the
		// positive button then binds.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(bind).getBoolean("facebook_login", false));
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitToast(msg("facebook.bind.success"));
		assertTrue(bind.isFinishing());
	}

	@Test
	public void settingsScreenLinksAndFacebookLogOut() throws Exception {
		MfaceLoginActivity login = openLogin();
		// The flag is set beforehand so the settings screen shows the Facebook log-out button.
		PreferenceManager.getDefaultSharedPreferences(login).edit().putBoolean("facebook_login", true).commit();
		click(login, "setting");
		MfaceBindActivity settings = TestSupport.next(login, MfaceBindActivity.class);
		assertEquals(View.GONE, settings.findViewById(ResUtils.getResId(settings, "btn_bindguest", "id")).getVisibility());
		click(settings, "btn_reset");
		// Each button starts exactly the screen TestSupport.next expects, or the helper fails.
		TestSupport.next(settings, MfaceRestPwdActivity.class);
		click(settings, "btn_forget");
		TestSupport.next(settings, MfaceForgetActivity.class);
		click(settings, "btn_fbbind");
		TestSupport.next(settings, MfacefbBindActivity.class);

		View logout = settings.findViewById(ResUtils.getResId(settings, "btn_fblogout", "id"));
		assertEquals(View.VISIBLE, logout.getVisibility());
		// Log-out shows a toast, clears the session and the flag, hides the button and leaves a
		// dialog showing.
		logout.performClick();
		TestSupport.idle();
		assertEquals("Log Out With Facebook", toast());
		assertNull(Session.getActiveSession());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(login).getBoolean("facebook_login", true));
		assertEquals(View.GONE, logout.getVisibility());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void facebookLoginSharesThenAsksMeUpToRestfb() throws Exception {
		MfaceLoginActivity login = openLogin();
		click(login, "facebook_img");
		String fDate = new SimpleDateFormat("yyyyMMdd").format(new Date());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(login);
		// The negated noneMatch becomes true once any MfaceLoginActivity log line starts with
		// "facebook session:".
		TestSupport.idleUntil(() -> !ShadowLog.getLogsForTag("MfaceLoginActivity").stream()
				.noneMatch(l -> l.msg.startsWith("facebook session:")));
		assertTrue(prefs.getBoolean("facebook_login", false));
		assertTrue(Session.getActiveSession().isPermissionGranted("publish_actions"));
		// The login shares once, counted under a key with today's date.
		assertEquals(1, prefs.getInt("shareTimes_" + fDate, 0));
		waitToast(msg("gameview.data.err"));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Login then fails with the data error, so nothing is sent to Unity.
		assertTrue(TestSupport.unityMessages().isEmpty());
	}

	@Test
	public void asyncLoginForANewThenAReturningGuest() throws Exception {
		unity = TestSupport.initSdk();
		List<JSONObject> got = new ArrayList<JSONObject>();
		// With no stored guest, the first call creates one; its answer carries no Password, and
		// its LoginID is the guest id saved in "data".
		GameviewHandlerUtils.asyncLogin(unity, got::add);
		TestSupport.idleUntil(() -> got.size() == 1);
		JSONObject data = got.get(0).getJSONObject("data");
		assertFalse(data.has("Password"));
		String guestId = unity.getSharedPreferences("data", 0).getString("guestId", "");
		assertEquals(guestId, data.getString("LoginID"));
		GameviewHandlerUtils.asyncLogin(unity, got::add);
		TestSupport.idleUntil(() -> got.size() == 2);
		// The second call reuses the saved guest: code 1000 and the same MemberIDN.
		assertEquals(1000, got.get(1).getInt("code"));
		assertEquals(data.getInt("MemberIDN"), got.get(1).getJSONObject("data").getInt("MemberIDN"));
		String server = System.getProperty("gameview.server");
		System.setProperty("gameview.server", "http://127.0.0.1:1/gameview/");
		try {
			GameviewHandlerUtils.asyncLogin(unity, got::add);
			TestSupport.idleUntil(() -> got.size() == 3);
			// With no server answer, the callback receives null instead of a JSON object.
			assertNull(got.get(2));
		} finally {
			System.setProperty("gameview.server", server);
		}
	}
}
