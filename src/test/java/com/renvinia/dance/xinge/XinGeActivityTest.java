/*
 * Checks XinGeActivity with the XGPushManager push library: registration, then adding and
 * cancelling one local message.
 */
package com.renvinia.dance.xinge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.seltalix.sdk.TestSupport;
import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGPushManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class XinGeActivityTest {

	@Test
	public void registersAddsAndCancelsLocalMessages() {
		Activity unity = TestSupport.unity();
		XinGeActivity.InitXinGe(unity);
		// Waits until the TPush tag logs a line starting with the prefix given here.
		TestSupport.idleUntil(() -> ShadowLog.getLogsForTag("TPush").stream()
				.anyMatch(l -> l.msg.startsWith("注册成功")));

		// Cleared first, so the size check below counts only the message added next.
		XinGeActivity.CancelMsg();
		// As the asserts show, the arguments map to type 2, title, content, date, hour, minute and
		// builder id 1.
		XinGeActivity.initLocalMessage(unity, 2, "Dance", "Come back", "20250101", "09", "30", 1);
		List<XGLocalMessage> msgs = XGPushManager.getLocalNotifications();
		assertEquals(1, msgs.size());
		XGLocalMessage m = msgs.get(0);
		assertEquals("Dance Come back 20250101 09 30", m.getTitle() + " " + m.getContent() + " "
				+ m.getDate() + " " + m.getHour() + " " + m.getMin());
		assertEquals(1, m.getBuilderId());
		assertEquals(2, m.getType());

		XinGeActivity.CancelMsg();
		assertTrue(XGPushManager.getLocalNotifications().isEmpty());
	}
}
