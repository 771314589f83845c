/*
 * Checks that Connection refuses construction until newInstance has set the game id, key and
 * flags, and that a later constructor call takes those from newInstance while keeping its own
 * realm and character.
 */
package tw.com.beltetia.libraries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

	@Test
	public void newInstanceFirstThenConstructorAndSetters() throws Exception {
		// The singleton is a static field, cleared by reflection so the test starts with no
		// newInstance call.
		Field instance = Connection.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		assertThrows(RuntimeException.class, () -> new Connection("g", "r", "rn", "c", "cn",
				"k", true, true));

		Connection.newInstance("GAME1", "KEY1", false, false);
		Connection c = new Connection("other", "r1", "Realm 1", "c1", "Char 1", "otherKey",
				true, true);
		// game id, key and flags come from newInstance; realm and character from the call
		assertEquals("GAME1", c.Game_ID);
		assertEquals("KEY1", c.CompanySecurityKey);
		assertFalse(c.isTestServer);
		assertEquals("r1", c.Realm_ID);

		// The setters change only their own fields; one joined string checks all five at once.
		c.Set_CP_TxID("TX1");
		c.changeRealm("r2", "Realm 2");
		c.changeCharacter("c2", "Char 2");
		assertEquals("TX1 r2 Realm 2 c2 Char 2", c.CP_TxID + " " + c.Realm_ID + " "
				+ c.Realm_Name + " " + c.Character_ID + " " + c.Character_Name);
	}
}
