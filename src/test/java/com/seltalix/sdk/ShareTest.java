/*
 * Tests that publishStory opens ShareActivity and that the share callback is answered exactly once
 * with true only for a real post, for the feed dialog, a cancelled login and the native share app,
 * with the activity finishing after each outcome.
 */
package com.seltalix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.facebook.Session;
import com.facebook.widget.FacebookDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Share (job 7): publishStory through ShareActivity, the ShareCallBack answered once. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	private Activity unity;
	/**
	 * Every answer the share callback gives; publish clears it, so a one-element list proves a
	 * single answer.
	 */
	private final List<Boolean> answers = new ArrayList<Boolean>();

	@Before
	public void setUp() throws Exception {
		unity = TestSupport.initSdk();
		if (Session.getActiveSession() != null)
			Session.getActiveSession().closeAndClearTokenInformation();
	}

	@After
	public void tearDown() {
		FacebookDialog.setNativeAppInstalled(false);
		if (Session.getActiveSession() != null)
			Session.getActiveSession().closeAndClearTokenInformation();
	}

	/**
	 * Publishes a fixed story and returns the ShareActivity it started, built as Android would
	 * build it.
	 */
	private ShareActivity publish() {
		answers.clear();
		FaceBookShare share = new FaceBookShare();
		share.name = "Dance with me";
		share.link = "http://www.example/dance";
		GameviewHandlerUtils.publishStory(unity, share, answers::add);
		return TestSupport.next(unity, ShareActivity.class);
	}

	private static Dialog feedDialog() {
		TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void feedDialogPostAnswersTrueCancelAnswersFalse() {
		ShareActivity post = publish();
		// ShareActivity logs in first; the feed dialog only comes once a session is open.
		TestSupport.idleUntil(() -> Session.getActiveSession() != null);
		// The positive button posts the story, giving true.
		feedDialog().findViewById(android.R.id.button1).performClick();
		TestSupport.idle();
		assertEquals(Arrays.asList(true), answers);
		assertTrue(post.isFinishing());
		String token = Session.getActiveSession().getAccessToken();
		// The access token must never appear in any log message.
		assertFalse(ShadowLog.getLogs().stream().anyMatch(l -> String.valueOf(l.msg).contains(token)));

		ShareActivity cancel = publish();
		// The negative button cancels, giving false, and the activity still finishes.
		feedDialog().findViewById(android.R.id.button2).performClick();
		TestSupport.idle();
		assertEquals(Arrays.asList(false), answers);
		assertTrue(cancel.isFinishing());
	}

	@Test
	public void cancelledLoginAnswersFalseAndFinishes() {
		Session.cancelNextLogin();
		ShareActivity share = publish();
		TestSupport.idle();
		assertEquals(Arrays.asList(false), answers);
		assertTrue(share.isFinishing());
	}

	@Test
	public void nativeShareAnswersOnceByPostIdAndFinishesAfterError() {
		FacebookDialog.setNativeAppInstalled(true);
		ShareActivity posted = publish();
		// A completed native share with a post id answers true.
		posted.onActivityResult(0, Activity.RESULT_OK,
				new Intent().putExtra("com.facebook.platform.extra.DID_COMPLETE", true)
						.putExtra("com.facebook.platform.extra.POST_ID", "100001_7"));
		assertEquals(Arrays.asList(true), answers);
		assertTrue(posted.isFinishing());

		ShareActivity noPost = publish();
		// Completed without a post id counts as not posted and answers false.
		noPost.onActivityResult(0, Activity.RESULT_OK,
				new Intent().putExtra("com.facebook.platform.extra.DID_COMPLETE", true));
		assertEquals(Arrays.asList(false), answers);
		assertTrue(noPost.isFinishing());

		ShareActivity error = publish();
		// A cancelled result with no intent also answers false and finishes.
		error.onActivityResult(0, Activity.RESULT_CANCELED, null);
		assertEquals(Arrays.asList(false), answers);
		assertTrue(error.isFinishing());
	}
}
