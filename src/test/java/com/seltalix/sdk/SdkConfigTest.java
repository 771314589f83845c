/*
 * Checks that SdkConfig refuses use before initial, then keeps only the payment entries that have
 * a channel name and matches channel names without regard to case.
 */
package com.seltalix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkConfigTest {

	@Test
	public void initialThenChannelsMatchedWithoutCase() throws Exception {
		// The singleton lives in a static field, so it is cleared by reflection to test
		// getInstance before initial.
		Field instance = SdkConfig.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		assertThrows(RuntimeException.class, SdkConfig::getInstance);

		// The third channel entry has no "channel" key and is left out, hence a size of 2.
		SdkConfig.initial("m1", "app", "vk", "user", "pass",
				new JSONArray("[{\"channel\":\"MyCard\"},{\"channel\":\"molpay\"},{\"x\":1}]"),
				"code1", "secret1", true, "g1", "g1hw", "key1", false, true, "p1", "k1");
		SdkConfig config = SdkConfig.getInstance();
		assertTrue(config.isAllowChannel("mycard"));
		assertTrue(config.isAllowChannel("MOLPAY"));
		assertFalse(config.isAllowChannel("unipin"));
		assertEquals(2, config.getMolpay_Channel().size());
		assertEquals("secret1", config.getMolstore_SecretKey());
	}
}
