/*
 * Tests the exit dialog that GVSDKWrapper.exit and GameviewHandlerUtils.exitGame show. With an ad
 * loaded it shows the image and a Rate us button that opens the market link, and Exit sends
 * ExitDance to Unity. Without an ad or button name the image is hidden and the button reads More
 * games. The close button must run only the cancel callback.
 */
package com.seltalix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.facebook.ResUtils;
import com.obvovia.sevenpoint.gvsdkwrapper.GVSDKWrapper;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ExitTest {

	private static Field field(String name) throws Exception {
		Field f = GameviewHandlerUtils.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/**
	 * Finds a dialog view by resource name through the dialog's own context.
	 */
	private static View view(Dialog d, String id) {
		return d.findViewById(ResUtils.getResId(d.getContext(), id, "id"));
	}

	@Test
	public void exitShowsAdDialogAndExitSendsExitDance() throws Exception {
		Activity unity = TestSupport.initSdk();
		Field ad = field("adBitmap");
		// Waits for init to load the ad bitmap, which decides whether the image shows.
		TestSupport.idleUntil(() -> {
			try {
				return ad.get(null) != null;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
		GVSDKWrapper.exit();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("Dance", ((TextView) view(d, "dialog_title")).getText().toString());
		assertEquals(View.VISIBLE, view(d, "dialog_image").getVisibility());
		assertEquals("Rate us", ((TextView) view(d, "dialog_negative")).getText().toString());
		// The negative button closes the dialog and starts a view of the market link.
		view(d, "dialog_negative").performClick();
		assertFalse(d.isShowing());
		assertEquals("http://market.example/app",
				shadowOf(unity).getNextStartedActivity().getDataString());

		GVSDKWrapper.exit();
		d = ShadowDialog.getLatestDialog();
		assertEquals("Exit", ((TextView) view(d, "dialog_positive")).getText().toString());
		view(d, "dialog_positive").performClick();
		assertTrue(TestSupport.unityMessages().contains("UnitySendMessage GameView.ExitDance()"));
	}

	@Test
	public void noAdShowsMarketTextAndCloseCallsCannel() throws Exception {
		Activity unity = TestSupport.unity();
		// as when init has not fetched an ad
		field("adBitmap").set(null, null);
		field("buttonName").set(null, null);
		boolean[] cannelled = new boolean[1];
		// The exit callback throws, so the test fails if close runs exit instead of the cancel
		// callback.
		GameviewHandlerUtils.exitGame(unity, () -> {
			throw new AssertionError("exit");
		}, () -> cannelled[0] = true);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, view(d, "dialog_image").getVisibility());
		assertEquals("More games", ((TextView) view(d, "dialog_negative")).getText().toString());
		view(d, "dialog_close").performClick();
		assertFalse(d.isShowing());
		assertTrue(cannelled[0]);
	}
}
