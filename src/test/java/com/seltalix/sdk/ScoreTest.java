/*
 * Robolectric tests of the SDK's score lists, lives, gifts, messages and Facebook-gated calls, run
 * against the loopback GameView server and the in-memory Facebook graph. setUp builds the host
 * activity, empties the graph back to its two seeded friends, registers a new member and makes its
 * MemberIDN the current one, so each test acts as a player with no history. A test triggers a
 * GameviewHandlerUtils call, takes up the activity or popup it opens, and polls the main looper
 * until views or callbacks show the result. The graph, the offline flag and the active Session are
 * static, so tests reset them before or after use.
 */
package com.seltalix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.ResUtils;
import com.facebook.Request;
import com.facebook.Session;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Scores (job 5), gifts and messages (job 6) against the GameView server and Facebook stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ScoreTest {

	/**
	 * Host activity from TestSupport.initSdk; the SDK calls and adapters are given this as their
	 * context.
	 */
	private Activity unity;
	/**
	 * A new login for each test, so registering never meets an account left by an earlier run;
	 * rows and the welcome text are matched against it.
	 */
	private String loginId;

	@Before
	public void setUp() throws Exception {
		unity = TestSupport.initSdk();
		// The graph's scores are static, so without this a score posted by an earlier test would
		// show up in friend lists that must hold only Alice and Bob.
		Request.resetGraph();
		// A one-slot array lets the callback lambda hand back the registration reply, since a
		// lambda can only capture effectively final locals.
		JSONObject[] r = new JSONObject[1];
		loginId = "u" + System.nanoTime() % 100000000;
		GameviewHandlerUtils.getInstance().reg(loginId, "pw1234", loginId + "@example.com", "imei1", t -> r[0] = t);
		TestSupport.idleUntil(() -> r[0] != null);
		// Later server calls act as whatever member updateIdn was given, so the new member's id is
		// taken from the reply's data.MemberIDN.
		GameviewHandlerUtils.updateIdn(r[0].getJSONObject("data").getInt("MemberIDN"));
	}

	@After
	public void tearDown() {
		// Clearing the session stops the next test from starting with Facebook already logged in.
		if (Session.getActiveSession() != null)
			Session.getActiveSession().closeAndClearTokenInformation();
	}

	private static void openSession(Activity a) {
		Session.openActiveSession(a, true, Arrays.asList("public_profile", "user_friends"), null);
	}

	/**
	 * Layout ids are looked up by resource name through ResUtils, so every view in these tests is
	 * found by its string id.
	 */
	private static View view(Activity a, String id) {
		return a.findViewById(ResUtils.getResId(a, id, "id"));
	}

	/**
	 * Turns each adapter item into "name=score" for easy comparison; a throw here means an item
	 * was not an FbScoreObj.
	 */
	private static List<String> rows(ListAdapter adapter) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			FbScoreObj o = (FbScoreObj) adapter.getItem(i);
			rows.add(o.getName() + "=" + o.getScore());
		}
		return rows;
	}

	/**
	 * Waits until the latest dialog is up, presses its positive button (button1), then idles so
	 * the send callback and its toast can run.
	 */
	private static void clickSend(Activity a) {
		TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		TestSupport.idle();
	}

	@Test
	public void scoreActivityRanksAllPlayersThenFriendsAndSendsALife() {
		// A high score with a part that changes from run to run, so this member's row can be found
		// among players left on the server by earlier runs.
		int mine = 500000 + (int) (System.nanoTime() % 100000);
		GameviewHandlerUtils.getInstance().putScore(mine);
		TestSupport.idle();
		openSession(unity);
		GameviewHandlerUtils.getInstance().listScore2(unity);
		ScoreActivity score = TestSupport.next(unity, ScoreActivity.class);
		TextView lives = (TextView) view(score, "textView1");
		// A new member starts with 5 lives; waiting for that text also makes sure the balance has
		// loaded before lives are counted down below.
		TestSupport.idleUntil(() -> "5".equals(lives.getText().toString()));
		ListView lv = (ListView) view(score, "lv");
		TestSupport.idleUntil(() -> lv.getAdapter() != null);
		List<String> all = rows(lv.getAdapter());
		assertTrue(all.toString(), all.contains(loginId + "=" + mine));
		// Checks every neighbouring pair, so the whole-player list must be in non-increasing score
		// order.
		for (int i = 1; i < all.size(); i++) {
			FbScoreObj prev = (FbScoreObj) lv.getAdapter().getItem(i - 1);
			assertTrue(all.toString(), prev.getScore() >= ((FbScoreObj) lv.getAdapter().getItem(i)).getScore());
		}

		// imageView2 switches to the friends list, which comes from the graph: only the two seeded
		// friends, best first (1200, then 800).
		view(score, "imageView2").performClick();
		TestSupport.idleUntil(() -> rows(lv.getAdapter()).size() == 2);
		assertEquals(Arrays.asList("Alice Friend=1200", "Bob Friend=800"), rows(lv.getAdapter()));
		// Builds a fresh row for Alice; its imageView12 sends her a life, and the count drops 5 to
		// 4 and then 4 to 3, so sending twice to the same friend is allowed and costs a life each
		// time.
		View row = lv.getAdapter().getView(0, null, lv);
		row.findViewById(ResUtils.getResId(score, "imageView12", "id")).performClick();
		TestSupport.idleUntil(() -> "4".equals(lives.getText().toString()));
		assertEquals("SUCCESS", ShadowToast.getTextOfLatestToast());
		row.findViewById(ResUtils.getResId(score, "imageView12", "id")).performClick();
		TestSupport.idleUntil(() -> "3".equals(lives.getText().toString()));

		// With the graph offline the friends request fails and the list must end up empty; the
		// finally clears the static flag so it cannot leak into other tests.
		Request.setOffline(true);
		try {
			view(score, "imageView2").performClick();
			TestSupport.idleUntil(() -> lv.getAdapter().getCount() == 0);
		} finally {
			Request.setOffline(false);
		}
	}

	@Test
	public void recycledScoreRowsKeepTheirOwnPictureAndSendButton() {
		// Image loading runs on other threads, where a throw would not fail the test; the default
		// handler gathers such crashes for the check at the end.
		List<Throwable> crashes = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		try {
			String img = System.getProperty("gameview.server") + "img/";
			// A and B have real images, C points at an image the server lacks, and F is built with
			// the constructor that takes an id string.
			List<FbScoreObj> list = Arrays.asList(new FbScoreObj("A", 3, img + "popup.png", false),
					new FbScoreObj("B", 2, img + "popup2.png", false),
					new FbScoreObj("C", 1, img + "none.png", false), new FbScoreObj("F", 1, "100002"));
			for (BaseAdapter adapter : new BaseAdapter[] { new ScoreAdaper(unity, list), new ScorePenAdaper(unity, list) }) {
				// Loads B's row and keeps the Bitmap it shows, to check later that reusing this
				// row view never leaves another row's picture on it.
				View b = adapter.getView(1, null, null);
				ImageView bIcon = (ImageView) b.findViewById(ResUtils.getResId(unity, "img", "id"));
				TestSupport.idleUntil(() -> bIcon.getDrawable() instanceof BitmapDrawable);
				Object picture = ((BitmapDrawable) bIcon.getDrawable()).getBitmap();
				ImageView aIcon = (ImageView) adapter.getView(0, null, null).findViewById(ResUtils.getResId(unity, "img", "id"));
				// Reuses B's view for A and then back for B; once A's image has arrived, B's view
				// must still hold B's very Bitmap, not A's from the earlier, slower load.
				adapter.getView(0, b, null);
				adapter.getView(1, b, null);
				TestSupport.idleUntil(() -> aIcon.getDrawable() instanceof BitmapDrawable);
				TestSupport.idle();
				assertSame(picture, ((BitmapDrawable) bIcon.getDrawable()).getBitmap());
				// Row C's image is missing; the crash list proves this fails quietly.
				adapter.getView(2, null, null);
				// Reusing the view for F must not leave the send button hidden; a null send means
				// this adapter's row has no such button.
				View send = adapter.getView(3, b, null).findViewById(ResUtils.getResId(unity, "imageView12", "id"));
				assertTrue(send == null || send.getVisibility() == View.VISIBLE);
			}
			TestSupport.idle();
			assertTrue(crashes.toString(), crashes.isEmpty());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void scoreActivityInvitesOpensMessagesGiftsSettingsAndGoesBack() {
		openSession(unity);
		GameviewHandlerUtils.getInstance().listScore2(unity);
		ScoreActivity score = TestSupport.next(unity, ScoreActivity.class);

		// imageView8 opens the invite dialog; pressing send gives the "Request sent" toast.
		view(score, "imageView8").performClick();
		clickSend(score);
		assertEquals("Request sent", ShadowToast.getTextOfLatestToast());

		view(score, "imageView6").performClick();
		MsgActivity msg = TestSupport.next(score, MsgActivity.class);
		ListView lv = (ListView) view(msg, "lv");
		TestSupport.idleUntil(() -> lv.getAdapter() != null);
		// A new member has exactly one message, the welcome, whose first lines are the title and a
		// greeting with the login.
		assertEquals(1, lv.getAdapter().getCount());
		String welcome = (String) lv.getAdapter().getItem(0);
		assertTrue(welcome, welcome.startsWith("Welcome\nWelcome to GameView, " + loginId + "!\n"));
		view(msg, "back_button").performClick();
		assertTrue(msg.isFinishing());

		view(score, "imageView7").performClick();
		TestSupport.next(score, GiftActivity.class);
		// The settings screen is only checked by the class of the started intent; it is not built.
		view(score, "imageView9").performClick();
		assertEquals(MfaceBindActivity.class.getName(),
				shadowOf(score).getNextStartedActivity().getComponent().getClassName());
		view(score, "back_button").performClick();
		assertTrue(score.isFinishing());
	}

	@Test
	public void putScoreReachesGraphAndServerAndListScorePopupShowsIt() throws Exception {
		openSession(unity);
		int mine = 100000 + (int) (System.nanoTime() % 100000);
		GameviewHandlerUtils.getInstance().putScore(mine);
		JSONObject[] graph = new JSONObject[1];
		TestSupport.idle();
		// Reads me/scores straight from the graph to prove putScore also posted the score to
		// Facebook.
		Request.newGraphPathRequest(Session.getActiveSession(), "me/scores",
				r -> graph[0] = r.getGraphObject().getInnerJSONObject()).executeAsync();
		TestSupport.idleUntil(() -> graph[0] != null);
		assertTrue(graph[0].toString(), graph[0].toString().contains("\"score\":" + mine));

		// listScore shows its list in a PopupWindow, found through the application's shadow; the
		// row with this login and score comes from the server.
		GameviewHandlerUtils.getInstance().listScore(unity);
		TestSupport.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView lv = (ListView) popup.getContentView().findViewById(ResUtils.getResId(unity, "lv", "id"));
		assertTrue(rows(lv.getAdapter()).contains(loginId + "=" + mine));

		Request.setOffline(true);
		try {
			// With the graph offline, ScoreCallback gets an error reply, and the test still waits
			// for a new popup, different from the first, to be shown.
			Request.newGraphPathRequest(Session.getActiveSession(), "me/scores",
					new ScoreCallback(new ProgressDialog(unity), unity)).executeAsync();
			TestSupport.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != popup);
		} finally {
			Request.setOffline(false);
		}
	}

	@Test
	public void showScoreViewListsGraphScoresOnlyWithFacebookSession() {
		// Without a session the call toasts a refusal, and the latest dialog must exist and be
		// closed, so no progress dialog is left showing.
		GameviewHandlerUtils.showScoreView(unity);
		assertEquals("player not facebook login", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		openSession(unity);
		// With a session the list holds only the graph's two seeded friends, not the server's
		// players.
		GameviewHandlerUtils.showScoreView(unity);
		TestSupport.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView lv = (ListView) popup.getContentView().findViewById(ResUtils.getResId(unity, "lv", "id"));
		assertEquals(Arrays.asList("Alice Friend=1200", "Bob Friend=800"), rows(lv.getAdapter()));
	}

	@Test
	public void facebookGatedCallsSendNothingWithoutSession() {
		List<JSONObject> got = new ArrayList<JSONObject>();
		HandlerCallback<JSONObject> cb = got::add;
		GameviewHandlerUtils g = GameviewHandlerUtils.getInstance();
		// The four calls that need Facebook, run the same way before and after a session is
		// opened.
		Runnable all = () -> {
			g.loadLifeBalance(unity, cb);
			g.uploadfriends("100002,100003,100004", cb);
			g.updateRecommededBy("100002", "alice@example.com", cb);
			g.sendLife("100002", "null", cb);
		};
		all.run();
		TestSupport.idle();
		// Without a session none of the four calls answers at all.
		assertTrue(got.isEmpty());

		openSession(unity);
		all.run();
		TestSupport.idleUntil(() -> got.size() == 4);
		// A sorted set makes the check independent of the order the answers arrive in; got having
		// size 4 ensures each call answered once.
		TreeSet<String> messages = new TreeSet<String>();
		for (JSONObject t : got) {
			assertEquals(t.toString(), 1000, t.optInt("code"));
			messages.add(t.optString("message"));
		}
		assertEquals("[friend list saved, life sent, ok, saved]", messages.toString());
	}

	@Test
	public void giftActivityShowsPrizesCollectsWarnsInvitesAndGoesBack() {
		openSession(unity);
		// Built directly, not through another activity; textView5 filling in means the prize
		// states have loaded.
		GiftActivity gift = Robolectric.buildActivity(GiftActivity.class).setup().get();
		TextView a = (TextView) view(gift, "textView5");
		TestSupport.idleUntil(() -> a.getText().length() > 0);
		for (String l : new String[] { "textView6", "textView7", "textView8" })
			assertEquals("lock", ((TextView) view(gift, l)).getText().toString());
		assertEquals("unlock", a.getText().toString());

		// imageView2 tries a later prize and is refused with a toast; imageView1 collects the
		// first, which then reads "received".
		view(gift, "imageView2").performClick();
		assertEquals("You had not finish,need more than 3 friends", ShadowToast.getTextOfLatestToast());
		view(gift, "imageView1").performClick();
		TestSupport.idleUntil(() -> "received".equals(a.getText().toString()));

		view(gift, "imageView").performClick();
		clickSend(gift);
		assertEquals("Request sent", ShadowToast.getTextOfLatestToast());
		view(gift, "back_button").performClick();
		assertTrue(gift.isFinishing());
	}

	@Test
	public void messagesAndGiftsOnRefusalOrNoAnswer() {
		// A member id the server does not know: MsgActivity shows the server's own error text, and
		// GiftActivity closes itself.
		GameviewHandlerUtils.updateIdn(99999999);
		Robolectric.buildActivity(MsgActivity.class).setup();
		TestSupport.idleUntil(() -> "member not found: 99999999".equals(ShadowToast.getTextOfLatestToast()));
		GiftActivity gift = Robolectric.buildActivity(GiftActivity.class).setup().get();
		TestSupport.idleUntil(gift::isFinishing);

		String base = System.getProperty("gameview.server");
		// Nothing listens on port 1 of loopback, so requests fail to connect and MsgActivity must
		// show the localized data error; this relies on the SDK reading the property for each
		// request.
		System.setProperty("gameview.server", "http://127.0.0.1:1/gameview/");
		try {
			Robolectric.buildActivity(MsgActivity.class).setup();
			TestSupport.idleUntil(() -> LangConfig.getInstance().findMessage("gameview.data.err")
					.equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// The property is shared by all tests, so it is put back even when the wait fails.
			System.setProperty("gameview.server", base);
		}
	}
}
