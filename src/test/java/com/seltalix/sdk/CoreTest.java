/*
 * Robolectric tests of GameviewHandlerUtils against TestSupport's test server. They cover init and
 * its cached settings, banners and exit ad; rebuilding the singleton from saved preferences; login
 * answers; and the static login, merchant and version state. Private static fields are reset
 * through reflection to force a refetch or a rebuild. Shared state changed by a test, such as the
 * server property, the merchant or the ShowBanner flag, is put back in finally blocks, and the
 * rebuild test ends with another initSdk.
 */
package com.seltalix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.seltalix.server.GameviewServer;

import com.skyme.util.MD5;

import java.io.File;
import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

	/**
	 * Opens a private field of GameviewHandlerUtils; set(null, …) on it treats the field as
	 * static.
	 */
	private static Field field(String name) throws Exception {
		Field f = GameviewHandlerUtils.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	@Test
	public void initSavesSettingsReadsMerchantCachesBannersAndAd() throws Exception {
		Field ad = field("adBitmap");
		// Clearing the ad first means the wait below passes only if init fetches it again.
		ad.set(null, null);
		Activity activity = TestSupport.initSdk();

		SharedPreferences data = activity.getSharedPreferences("data", 0);
		assertEquals("YOUR_APP_ID", data.getString("mface_app_appid", null));
		assertEquals("YOUR_SECRET_KEY", data.getString("mface_app_secretkey", null));
		assertEquals("gameview", GameviewHandlerUtils.getInstance().getMerchant());

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		TestSupport.idleUntil(() -> prefs.getString("bannerInfo2", null) != null);
		String url = System.getProperty("gameview.server") + "img/popup.png";
		assertTrue(prefs.getString("bannerInfo2", null).contains(url));
		// The image is cached in the files dir under the MD5 hex of its URL.
		assertTrue(new File(activity.getFilesDir(), MD5.getMD5(url.getBytes())).length() > 0);
		// the exit dialog's ad image
		TestSupport.idleUntil(() -> {
			try {
				return ad.get(null) != null;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});

		GameviewServer server = TestSupport.startServer();
		server.setShowBanner(false);
		try {
			GameviewHandlerUtils.getInstance().bannerInfo2(activity);
			// The stored JSON is replaced by the refetched one, seen by the flag turning false.
			TestSupport.idleUntil(() -> prefs.getString("bannerInfo2", "").contains("\"ShowBanner\":false"));
		} finally {
			server.setShowBanner(true);
		}

		// a game whose manifest has no meta-data
		ApplicationInfo app = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo;
		Bundle meta = app.metaData;
		app.metaData = null;
		try {
			// Passes if readMF returns without throwing when the manifest has no meta-data bundle.
			GameviewHandlerUtils.readMF(activity);
		} finally {
			app.metaData = meta;
		}
	}

	@Test
	public void getInstanceComesBackFromSavedSettings() throws Exception {
		Activity activity = TestSupport.initSdk();
		GameviewHandlerUtils first = GameviewHandlerUtils.getInstance();

		field("gameviewHandlerUtils").set(null, null);
		GameviewHandlerUtils back = GameviewHandlerUtils.getInstance(activity);
		assertNotSame(first, back);
		// the saved app id and secret still sign requests the server accepts
		assertEquals(1000, new JSONObject(back.getGameviewUtils().getBannerInfo2(2)).getInt("code"));

		// nothing saved: no SDK
		activity.getSharedPreferences("data", 0).edit().clear().commit();
		field("gameviewHandlerUtils").set(null, null);
		// With the data preferences cleared there is nothing to rebuild from, so getInstance
		// returns null.
		assertNull(GameviewHandlerUtils.getInstance(activity));
		MfaceLoginActivity login = Robolectric.buildActivity(MfaceLoginActivity.class).create().get();
		assertEquals("GameviewHandlerUtils is not init!", ShadowToast.getTextOfLatestToast());
		assertTrue(login.isFinishing());
		TestSupport.initSdk();
	}

	private static JSONObject login(String id, String pw) {
		// One-element arrays let the lambda store its result, since captured locals must be
		// effectively final.
		final JSONObject[] answer = new JSONObject[1];
		final boolean[] done = new boolean[1];
		GameviewHandlerUtils.getInstance().login(id, pw, "imei1", t -> {
			answer[0] = t;
			done[0] = true;
		});
		TestSupport.idleUntil(() -> done[0]);
		return answer[0];
	}

	@Test
	public void loginAnswers() throws Exception {
		TestSupport.initSdk();
		// A fresh id per run, such as u12345678, so the registration is new on the server; its
		// answer is only awaited, not checked.
		String id = "u" + System.nanoTime() % 100000000;
		final boolean[] reg = new boolean[1];
		GameviewHandlerUtils.getInstance().reg(id, "pw1", id + "@example.com", "imei1",
				t -> reg[0] = true);
		TestSupport.idleUntil(() -> reg[0]);

		JSONObject ok = login(id, "pw1");
		assertEquals(1000, ok.getInt("code"));
		assertEquals(id, ok.getJSONObject("data").getString("LoginID"));

		JSONObject refused = login(id, "bad");
		assertEquals(1001, refused.getInt("code"));
		assertEquals("wrong password", refused.getString("message"));

		String base = System.getProperty("gameview.server");
		System.setProperty("gameview.server", "http://127.0.0.1:1/gameview/");
		try {
			// With nothing listening on port 1, login calls back with null instead of a JSON
			// answer.
			assertNull(login(id, "pw1"));
		} finally {
			System.setProperty("gameview.server", base);
		}

		// the sign carries the secret: a wrong one is refused
		assertNotEquals(1000, new JSONObject(new GameviewUtils("YOUR_APP_ID", "wrong")
				.login(id, "pw1", "android", "imei1")).getInt("code"));
	}

	@Test
	public void userIdLoginLogoutMerchantVersion() throws Exception {
		TestSupport.initSdk();
		// Setting a user id makes isLogin true until logout.
		GameviewHandlerUtils.updateUserId(10042);
		assertTrue(GameviewHandlerUtils.isLogin());
		GameviewHandlerUtils.logout();
		assertFalse(GameviewHandlerUtils.isLogin());

		GameviewHandlerUtils.setMerchant("other");
		try {
			assertEquals("other", GameviewHandlerUtils.getInstance().getMerchant());
		} finally {
			GameviewHandlerUtils.setMerchant("gameview");
		}
		assertEquals("1.0.150225", GameviewHandlerUtils.getVersion());
	}
}
