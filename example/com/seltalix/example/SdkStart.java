package com.seltalix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.obvovia.sevenpoint.gvsdkwrapper.GVSDKWrapper;
import com.seltalix.server.GameviewServer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: plays the Unity game's part under Robolectric. It starts the GameView server
 * stand-in on loopback, points the SDK at it, opens the Unity activity, calls init() and login()
 * as the game does, and prints what opened. Each message sent to Unity is printed by the Unity
 * stand-in, each request answered by the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkStart {

	@Test
	public void start() throws Exception {
		GameviewServer server = new GameviewServer("YOUR_APP_ID", "YOUR_SECRET_KEY");
		// Port 0 is passed on as is; the base URL is read only after start() returns.
		server.start(0);
		// GameviewUtils reads this property on every request, so it must be set before init() or
		// requests go to the built-in base.
		System.setProperty("gameview.server", server.baseUrl());
		System.out.println("GameView server stand-in at " + server.baseUrl());

		Activity unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		System.out.println("opened " + unity.getClass().getSimpleName());

		GVSDKWrapper.init();
		wait(3000);
		GVSDKWrapper.login();
		wait(1000);

		Intent intent;
		// Opens each activity the Unity activity started, in the order started; the loop ends when
		// none is left.
		while ((intent = shadowOf(unity).getNextStartedActivity()) != null) {
			System.out.println("opened " + intent.getComponent().getClassName());
			Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup();
			wait(1000);
		}
		server.stop();
	}

	/**
	 * Runs queued main-looper work every 50 ms. Whole-number division means 3000 gives 60 rounds
	 * and anything under 50 gives none.
	 */
	private static void wait(int ms) throws InterruptedException {
		for (int i = 0; i < ms / 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}
}
