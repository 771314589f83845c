/*
 * Acts as the host around the SDK under test: starts the loopback GameView server once and points
 * the gameview.server property at it, builds the Unity activity, initializes the SDK, and drives
 * the main looper while background work finishes. initSdk must run before a test uses the SDK,
 * since it fixes the call order server, activity, init. System.out is copied into a buffer that
 * unityMessages reads, and that buffer is emptied each time a Unity activity is built.
 */
package com.seltalix.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.obvovia.sevenpoint.gvsdkwrapper.GVSDKWrapper;
import com.seltalix.server.GameviewServer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * Plays the host's part for the tests: the GameView server stand-in on loopback, the Unity
 * activity, and waiting for the SDK's background requests.
 */
public final class TestSupport {

	/**
	 * Started at most once while this class stays loaded and kept for all later tests.
	 */
	private static GameviewServer server;
	/**
	 * Copy of everything printed to System.out; unityMessages picks the UnitySendMessage lines
	 * from it.
	 */
	private static final ByteArrayOutputStream out = new ByteArrayOutputStream();

	private TestSupport() {
	}

	public static synchronized GameviewServer startServer() throws IOException {
		if (server == null) {
			server = new GameviewServer("YOUR_APP_ID", "YOUR_SECRET_KEY");
			server.start(0);
			final PrintStream console = System.out;
			// Each byte goes to the real console and to the buffer; the lock on out keeps
			// background threads from writing while the buffer is read or reset.
			System.setOut(new PrintStream(new OutputStream() {
				@Override
				public void write(int b) {
					console.write(b);
					synchronized (out) {
						out.write(b);
					}
				}
			}, true));
		}
		// Set on every call, not only the first, so each test starts with the property pointing at
		// this server.
		System.setProperty("gameview.server", server.baseUrl());
		return server;
	}

	public static Activity unity() {
		synchronized (out) {
			// Emptied so unityMessages sees only output from this activity on.
			out.reset();
		}
		return Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
	}

	public static Activity initSdk() throws IOException {
		startServer();
		Activity activity = unity();
		GVSDKWrapper.init();
		idle();
		// The SDK instance may appear only after init's main-thread work, so this waits for it.
		idleUntil(() -> GameviewHandlerUtils.getInstance() != null);
		return activity;
	}

	/**
	 * Twenty rounds of running main-thread tasks and sleeping 10 ms, giving background requests
	 * about 200 ms to post their results.
	 */
	public static void idle() {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(10);
		}
	}

	/**
	 * Polls for at most 10 seconds; fail throws an AssertionError, which ends the loop.
	 */
	public static void idleUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			sleep(10);
		}
	}

	/** Starts the activity that the given one started last, as Android would. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		// Robolectric takes this intent off the queue, so a second call sees the activity started
		// after it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			fail("expected " + type.getSimpleName() + " to start, got " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static List<String> unityMessages() {
		List<String> lines = new ArrayList<String>();
		String text;
		synchronized (out) {
			text = out.toString();
		}
		for (String line : text.split("\n")) {
			if (line.startsWith("UnitySendMessage")) {
				lines.add(line.trim());
			}
		}
		return lines;
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Puts back the interrupt flag that catching the exception cleared.
			Thread.currentThread().interrupt();
		}
	}
}
