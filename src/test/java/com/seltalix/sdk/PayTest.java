/*
 * Drives the payment flow under Robolectric. A pay call opens a pay activity listing items for an
 * amount, and a list click picks a channel. The screen then finishes with a result code and calls
 * PayResultCallback, which the tests record as "code message currency" strings. Server calls are
 * awaited through answer(), which turns a HandlerCallback into a wait by idling the looper until
 * it fires. MOL channels are driven through their dialog and MOLPayment.setNextPaid, and Google
 * billing through PlayBilling.setNextPaid. Teardown turns the activity check off and logs out, so
 * no test inherits a login.
 */
package com.seltalix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.widget.ListView;

import com.facebook.ResUtils;
import com.google.billing.PlayBilling;
import com.mol.payment.MOLPayment;
import com.obvovia.sevenpoint.gvsdkwrapper.GVSDKWrapper;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

	/**
	 * Holds one entry per callback call, in order; tests compare its toString, for example "[1000
	 * Payment finished 200]".
	 */
	private final List<String> ended = new ArrayList<String>();
	private final PayResultCallback callback = (code, message, currency) -> ended.add(code + " " + message + " " + currency);

	private static <T extends GameviewPayActivity> T screen(Activity from, Class<T> type) {
		T screen = TestSupport.next(from, type);
		// Waits until the items are loaded into the list or the screen has already finished, for
		// example after the server refused the order.
		TestSupport.idleUntil(() -> list(screen).getAdapter() != null || screen.isFinishing());
		return screen;
	}

	private static ListView list(Activity screen) {
		return (ListView) screen.findViewById(ResUtils.getResId(screen, "lv", "id"));
	}

	private static void choose(GameviewPayActivity screen, int position) {
		// The shadow calls the list's item click listener for that position; in these tests
		// position 0 is MOL, 1 is Google and 2 is transfer.
		shadowOf(list(screen)).performItemClick(position);
	}

	private static AlertDialog molDialog() {
		TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Clicks MOL pin (0) or wallet (1) in MolstorePay's dialog, paid when paid > 0; waits for the end. */
	private static void mol(GameviewPayActivity screen, int which, int paid) {
		AlertDialog dialog = molDialog();
		if (paid > 0) {
			MOLPayment.setNextPaid(paid);
		}
		shadowOf(dialog).clickOnItem(which);
		TestSupport.idleUntil(screen::isFinishing);
	}

	private static void molConfig() {
		// Fills SdkConfig with MOL settings; payScreenErrors shows that MolstorePay cannot start
		// when SdkConfig has no instance.
		SdkConfig.initial("m1", "app", "vk", "user", "pw", new JSONArray(), "molApp", "molSecret", true,
				"g", "ghw", "csk", false, true, "e2p", "e2pKey");
	}

	private static void assertResult(GameviewPayActivity screen, int resultCode, int code) {
		assertEquals(resultCode, shadowOf(screen).getResultCode());
		// getIntExtra falls back to 0 when the result intent has no "code" extra.
		assertEquals(code, shadowOf(screen).getResultIntent().getIntExtra("code", 0));
	}

	private static JSONObject answer(java.util.function.Consumer<HandlerCallback<JSONObject>> call) {
		// One-element arrays let the lambda write results. done separates "answered with null" (no
		// server reply) from "not answered yet".
		JSONObject[] out = new JSONObject[1];
		boolean[] done = new boolean[1];
		call.accept(t -> {
			out[0] = t;
			done[0] = true;
		});
		TestSupport.idleUntil(() -> done[0]);
		return out[0];
	}

	private static GameviewHandlerUtils gv() {
		return GameviewHandlerUtils.getInstance();
	}

	/** Logs a new guest in as the game's user; its idn. */
	private static int loginGuest() throws Exception {
		// A new imei each time makes the server create a new guest; updateUserId makes that guest
		// the user for later pay calls.
		JSONObject guest = answer(cb -> gv().guestLogin("imei" + System.nanoTime() % 100000000, cb));
		int idn = guest.getJSONObject("data").getInt("MemberIDN");
		GameviewHandlerUtils.updateUserId(idn);
		return idn;
	}

	private static String refusal(JSONObject answer) {
		// optInt and optString give 0 and "" when the answer lacks code or message.
		return answer.optInt("code") + " " + answer.optString("message");
	}

	@After
	public void tearDown() {
		// Undoes checkActivities(true) from the fallback test, so later tests can start activities
		// that are not declared.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		GameviewHandlerUtils.logout();
	}

	@Test
	public void wrapperPayListsItemsForAmountAndLeavingCancels() throws Exception {
		Activity unity = TestSupport.initSdk();
		GVSDKWrapper.pay("z1", "r1", 500, "ext");
		TestSupport.idle();
		GooglePayActivity screen = screen(unity, GooglePayActivity.class);
		// An amount of 500 gives three items, MOL first; the back button cancels with CANNEL.
		assertEquals(3, list(screen).getAdapter().getCount());
		assertEquals("500 points  5.00 USD  (molstore)", list(screen).getAdapter().getItem(0));
		screen.findViewById(ResUtils.getResId(screen, "back_button", "id")).performClick();
		assertTrue(screen.isFinishing());
		assertResult(screen, Activity.RESULT_CANCELED, GameviewHandlerUtils.CANNEL);
	}

	@Test
	public void startActivityTransferItemIsSubmittedAndPaid() throws Exception {
		Activity unity = TestSupport.initSdk();
		int idn = loginGuest();
		GameviewHandlerUtils.startActivity(unity, "YOUR_APP_ID", "YOUR_SECRET_KEY", idn, "z2", "r2", 200, "ext",
				callback);
		GooglePayActivity screen = screen(unity, GooglePayActivity.class);
		choose(screen, 2); // transfer
		TestSupport.idleUntil(screen::isFinishing);
		assertEquals("[1000 Payment finished 200]", ended.toString());
		assertResult(screen, Activity.RESULT_OK, GameviewHandlerUtils.SUCCESS);
		// The order id is read from the screen's private field so its payment status can be
		// queried on the server.
		String orderId = ReflectionHelpers.getField(screen, "orderId");
		assertEquals(1, answer(cb -> gv().queryTxStatus(orderId, "transfer", cb)).getJSONObject("data")
				.getInt("payment_status"));
	}

	@Test
	public void startPayFallsBackToGameviewPayActivity() throws Exception {
		Activity unity = TestSupport.initSdk();
		// With GooglePayActivity removed and activity checks on, starting it fails, so startPay
		// must open GameviewPayActivity instead.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.removeActivity(new ComponentName(unity, GooglePayActivity.class));
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		loginGuest();
		GameviewHandlerUtils.startPay(unity, "z", "r", 100, "ext", callback);
		GameviewPayActivity screen = screen(unity, GameviewPayActivity.class);
		choose(screen, 1); // google: no channel on this screen
		TestSupport.idleUntil(screen::isFinishing);
		assertEquals("[1003 This payment method is not available 0]", ended.toString());
	}

	@Test
	public void payScreenErrors() throws Exception {
		Activity unity = TestSupport.initSdk();
		// refused by the server: no product for amount 0
		GameviewHandlerUtils.startPay(unity, "z", "r", 0, "ext", callback);
		GameviewPayActivity screen = screen(unity, GooglePayActivity.class);
		assertResult(screen, Activity.RESULT_CANCELED, GameviewHandlerUtils.PAY_ERR);
		// no answer
		String server = System.getProperty("gameview.server");
		System.setProperty("gameview.server", "http://127.0.0.1:1/gameview/");
		try {
			GameviewHandlerUtils.startPay(unity, "z", "r", 100, "ext", callback);
			screen(unity, GooglePayActivity.class);
		} finally {
			System.setProperty("gameview.server", server);
		}
		// an order for nobody: after logout() the server refuses it
		GameviewHandlerUtils.startPay(unity, "z", "r", 100, "ext", callback);
		screen = screen(unity, GooglePayActivity.class);
		choose(screen, 2);
		TestSupport.idleUntil(screen::isFinishing);
		// a channel that cannot start: MolstorePay before SdkConfig.initial
		loginGuest();
		// Clearing SdkConfig's static instance leaves MolstorePay without its settings.
		ReflectionHelpers.setStaticField(SdkConfig.class, "instance", null);
		GameviewHandlerUtils.startPay(unity, "z", "r", 100, "ext", callback);
		screen = screen(unity, GooglePayActivity.class);
		choose(screen, 0);
		TestSupport.idleUntil(screen::isFinishing);
		// The four failures are reported in order, each with code 1002 and currency 0.
		assertEquals("[1002 no product for 0 0, 1002 Network or data error, please try again 0, "
				+ "1002 member not found: 0 0, 1002 This payment channel cannot start 0]", ended.toString());
	}

	@Test
	public void molPinPaidReadsPriceOfPaidOrder() throws Exception {
		Activity unity = TestSupport.initSdk();
		molConfig();
		loginGuest();
		GameviewHandlerUtils.startPay(unity, "z", "r", 700, "ext", callback);
		GooglePayActivity screen = screen(unity, GooglePayActivity.class);
		choose(screen, 0);
		molDialog();
		String orderId = ReflectionHelpers.getField(screen, "orderId");
		// The pin payment of 700 is recorded on the server before the dialog click, so the MOL
		// flow finds the order paid.
		assertEquals(1000, answer(cb -> gv().molpayRec(orderId, "700", "d", "777", "00", cb)).getInt("code"));
		mol(screen, 0, 700);
		assertEquals("[1000 Payment finished 700]", ended.toString());
		assertResult(screen, Activity.RESULT_OK, GameviewHandlerUtils.SUCCESS);
	}

	@Test
	public void asyncStartPayLoggedInMolWalletUnpaid() throws Exception {
		Activity unity = TestSupport.initSdk();
		molConfig();
		int idn = loginGuest();
		GameviewHandlerUtils.asyncStartPay(unity, 300, callback);
		GooglePayActivity screen = screen(unity, GooglePayActivity.class);
		GamePayObj obj = (GamePayObj) screen.getIntent().getSerializableExtra(GamePayObj.class.getName());
		// asyncStartPay fills the order itself: idn as member and role, zone "0", the amount, and
		// "async" as extra parameter.
		assertEquals(idn + " 0 " + idn + " 300 async", obj.getIdn() + " " + obj.getZoneId() + " " + obj.getRoleId() + " "
				+ obj.getCurrencyNum() + " " + obj.getExtraparam1());
		choose(screen, 0);
		// Wallet with no payment ends as a user cancellation.
		mol(screen, 1, 0);
		assertEquals("[1001 Payment cancelled by user(CANCELLED) 0]", ended.toString());
		assertResult(screen, Activity.RESULT_CANCELED, GameviewHandlerUtils.CANNEL);
	}

	@Test
	public void asyncStartPayGuestThenMolWalletPaidFinishesAsync() throws Exception {
		Activity unity = TestSupport.initSdk();
		molConfig();
		GameviewHandlerUtils.logout();
		GameviewHandlerUtils.asyncStartPay(unity, 400, callback);
		TestSupport.idleUntil(() -> shadowOf(unity).peekNextStartedActivity() != null);
		// Logged out, asyncStartPay first logs a guest in, so the user is logged in by the time
		// the screen starts.
		assertTrue(GameviewHandlerUtils.isLogin());
		GooglePayActivity screen = screen(unity, GooglePayActivity.class);
		GameviewHandlerUtils.appsflyInit("afKey");
		choose(screen, 0);
		molDialog();
		String orderId = ReflectionHelpers.getField(screen, "orderId");
		assertEquals(1000, answer(cb -> gv().molpayRec(orderId, "400", "d", "1", "00", cb)).getInt("code"));
		ByteArrayOutputStream seen = new ByteArrayOutputStream();
		PrintStream console = System.out;
		// The server's asynFinish line goes to System.out, so everything written there is copied
		// into seen as well as the console. Writes and the polling read are synchronized on seen,
		// and the console is restored in finally.
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				console.write(b);
				synchronized (seen) {
					seen.write(b);
				}
			}
		}, true));
		try {
			mol(screen, 1, 400);
			TestSupport.idleUntil(() -> {
				synchronized (seen) {
					return seen.toString().contains("GameviewServer asynFinish -> 1000");
				}
			});
		} finally {
			System.setOut(console);
		}
		assertEquals("[1000 Payment finished 400]", ended.toString());
		// the wallet paid the amount it was asked for: the item's price, 4.00 USD
		assertTrue(ShadowLog.getLogsForTag("AppsFlyerLib").stream()
				.anyMatch(l -> l.msg.equals("sendTrackingWithEvent purchase 4")));
	}

	@Test
	public void googleUnpaidEndsThenPaidIsVerifiedByReceiver() throws Exception {
		Activity unity = TestSupport.initSdk();
		loginGuest();
		GameviewHandlerUtils.startPay(unity, "z", "r", 600, "ext", callback);
		GooglePayActivity screen = screen(unity, GooglePayActivity.class);
		choose(screen, 1);
		// Without PlayBilling.setNextPaid the purchase ends as cancelled.
		TestSupport.idleUntil(screen::isFinishing);
		assertResult(screen, Activity.RESULT_CANCELED, GameviewHandlerUtils.CANNEL);

		GameviewHandlerUtils.startPay(unity, "z", "r", 600, "ext", callback);
		GooglePayActivity paid = screen(unity, GooglePayActivity.class);
		PlayBilling.setNextPaid();
		choose(paid, 1);
		TestSupport.idleUntil(paid::isFinishing);
		assertEquals("[1001 Payment cancelled 0, 1000 Payment finished 600]", ended.toString());
		// The paid purchase is then verified by the receiver, which shows this toast, and the
		// order's status becomes 1.
		TestSupport.idleUntil(() -> "google bill success!".equals(ShadowToast.getTextOfLatestToast()));
		String orderId = ReflectionHelpers.getField(paid, "orderId");
		JSONObject tx = answer(cb -> gv().queryTxStatus(orderId, "google", cb));
		assertEquals(1, tx.getJSONObject("data").getInt("payment_status"));
	}

	@Test
	public void serverCallsAnsweredRefusedOrUnanswered() throws Exception {
		TestSupport.initSdk();
		int idn = loginGuest();
		String orderId = answer(cb -> gv().payOrder(idn, "z", "r", "transfer", "gv.points.250", "ext", null, cb))
				.getJSONObject("data").getString("OrderID");
		// A new transfer order starts unpaid, with payment_status 0.
		assertEquals(0, answer(cb -> gv().queryTxStatus(orderId, "transfer", cb)).getJSONObject("data")
				.getInt("payment_status"));
		// what a server refuses: another member's or product's order, a purchase not for the order,
		// a finish of an unknown or unpaid order
		GameviewUtils client = new GameviewUtils("YOUR_APP_ID", "YOUR_SECRET_KEY");
		List<String> refused = new ArrayList<String>();
		refused.add(refusal(answer(cb -> gv().transferSubmit(orderId, "gv.points.250", idn + 1, "z", "r", "transfer", "e", cb))));
		refused.add(refusal(answer(cb -> gv().transferSubmit(orderId, "gv.points.99", idn, "z", "r", "transfer", "e", cb))));
		for (String purchase : new String[] { "{developerPayload:'GV0',productId:'gv.points.250'}",
				"{developerPayload:'" + orderId + "',productId:'gv.points.99'}",
				"{developerPayload:'" + orderId + "',productId:'gv.points.250'}" })
			refused.add(refusal(answer(cb -> gv().googleResultCallBack(orderId, purchase.contains("99") ? idn : idn + 1,
					"z", "r", "google", purchase, "sig", cb))));
		// asynFinish returns the answer as a JSON string, without a callback.
		refused.add(refusal(new JSONObject(client.asynFinish("nope"))));
		refused.add(refusal(new JSONObject(client.asynFinish(orderId))));
		refused.add(refusal(answer(cb -> gv().molpayRec(orderId, "249", "d", "1", "00", cb))));
		// The right amount is still refused when the result code is not "00".
		refused.add(refusal(answer(cb -> gv().molpayRec(orderId, "250", "d", "1", "01", cb))));
		assertEquals(Arrays.asList("1001 the order is another member's", "1001 the order is for another product",
				"1001 the purchase is not for this order", "1001 the purchase is not for this order's product",
				"1001 the order is another member's", "1001 order not found: nope", "1001 order not paid: " + orderId,
				"1001 amount 249 is not the order's price 250", "1001 payment failed (01)"), refused);
		// Only the matching member, product and order get paid, with price 250.
		JSONObject sent = answer(cb -> gv().transferSubmit(orderId, "gv.points.250", idn, "z", "r", "transfer", "e", cb));
		assertEquals(1, sent.getJSONObject("data").getInt("payment_status"));
		assertEquals(250, sent.getJSONObject("data").getInt("price"));
		assertEquals(1000, answer(cb -> gv().saveUserInfo(idn, "c", "a@b.c", "Ann", cb)).getInt("code"));
		assertEquals(1000, answer(cb -> gv().getRojoResult("{\"r\":1}", cb)).getInt("code"));
		assertEquals(1001, answer(cb -> gv().queryTxStatus("nope", "molstore", cb)).getInt("code"));
		String server = System.getProperty("gameview.server");
		System.setProperty("gameview.server", "http://127.0.0.1:1/gameview/");
		try {
			// With no server answer, answer() returns null.
			assertEquals(null, answer(cb -> gv().queryTxStatus(orderId, "transfer", cb)));
		} finally {
			System.setProperty("gameview.server", server);
		}
	}
}
