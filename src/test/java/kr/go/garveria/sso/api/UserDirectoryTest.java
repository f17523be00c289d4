/*
 * Tests SSOApiManager's user-directory calls against the sample directory that the base class
 * loads into the test server: existence, basic info, external fields, accounts per service, and
 * changes to passwords and user info. Most lookups of an unknown user, field or value throw
 * EmptyResultException instead of giving null or false. Each test that changes something reads it
 * back through a getter, and for passwords through verifyIdPassword, to show the change reached
 * the server.
 */
package kr.go.garveria.sso.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.initech.eam.base.APIException;
import com.initech.eam.base.EmptyResultException;

import java.util.Properties;

import org.junit.Test;

public class UserDirectoryTest extends StandInTestBase {

	@Test
	public void existUserThrowsForAnUnknownUser() throws Exception {
		assertTrue(manager.existUser("kim"));
		assertThrows(EmptyResultException.class, () -> manager.existUser("nobody"));
	}

	@Test
	public void userInfosAddTheExternalFields() throws Exception {
		Properties info = manager.getUserInfo("kim");
		assertEquals("kim", info.getProperty("userid"));
		assertEquals("Kim Minsu", info.getProperty("name"));
		assertEquals("kim@garveria.go.kr", info.getProperty("email"));
		// getUserInfo holds only the three basic keys.
		assertEquals(3, info.size());
		Properties infos = manager.getUserInfos("kim");
		assertEquals("Kim Minsu", infos.getProperty("name"));
		assertEquals("02-100-1000,010-1000-2000", infos.getProperty("phone"));
		// 6 is the 3 basic keys plus kim's 3 external fields. A field with several values comes
		// back as one string joined by commas.
		assertEquals(6, infos.size());
		assertThrows(EmptyResultException.class, () -> manager.getUserInfo("nobody"));
		assertThrows(EmptyResultException.class, () -> manager.getUserInfos("nobody"));
	}

	@Test
	public void externalFieldsOfTheDirectoryAndOfAUser() throws Exception {
		Properties all = manager.getExternalFieldSet();
		// Every field the directory defines is listed, each with an empty string as its value.
		assertEquals(3, all.size());
		assertEquals("", all.get("position"));
		assertEquals("IT", manager.getUserExFields("lee").getProperty("dept"));
		// lee has only dept set, so the per-user map holds one entry, and asking for lee's unset
		// position throws.
		assertEquals(1, manager.getUserExFields("lee").size());
		assertEquals("manager", manager.getUserExField("kim", "position"));
		assertThrows(EmptyResultException.class, () -> manager.getUserExField("lee", "position"));
		assertArrayEquals(new String[] {"kim", "lee"}, manager.getUserListByExField("dept", "IT"));
		// No match gives an empty array, not an exception.
		assertEquals(0, manager.getUserListByExField("dept", "Sales").length);
	}

	@Test
	public void externalFieldValuesChange() throws Exception {
		assertTrue(manager.addExFieldValueToUser("lee", "phone", "02-200-2000"));
		assertTrue(manager.addExFieldValueToUser("lee", "phone", "010-2000-3000"));
		// Added values are kept in the order they were added and joined by commas.
		assertEquals("02-200-2000,010-2000-3000", manager.getUserExField("lee", "phone"));
		assertTrue(manager.removeExFieldValueFromUser("lee", "phone", "02-200-2000"));
		assertEquals("010-2000-3000", manager.getUserExField("lee", "phone"));
		// The four-argument form replaces one value and keeps its place; the three-argument form
		// replaces all values with the one given.
		assertTrue(manager.changeUserExFieldValue("kim", "phone", "02-100-1000", "02-100-1111"));
		assertEquals("02-100-1111,010-1000-2000", manager.getUserExField("kim", "phone"));
		assertTrue(manager.changeUserExFieldValue("kim", "phone", "070-1000"));
		assertEquals("070-1000", manager.getUserExField("kim", "phone"));
		assertArrayEquals(new String[] {"kim"}, manager.getUserListByExField("phone", "070-1000"));
		assertThrows(EmptyResultException.class, () -> manager.removeExFieldValueFromUser("lee", "phone", "02-200-2000"));
		// Each call throws when the thing it names is missing: a value lee no longer has, an old
		// value HR that lee's dept doesn't hold, an undefined field, or an unknown user.
		assertThrows(EmptyResultException.class, () -> manager.changeUserExFieldValue("lee", "dept", "HR", "IT"));
		assertThrows(EmptyResultException.class, () -> manager.addExFieldValueToUser("lee", "hobby", "go"));
		assertThrows(EmptyResultException.class, () -> manager.addExFieldValueToUser("nobody", "dept", "IT"));
	}

	@Test
	public void changePasswordNeedsTheOldOne() throws Exception {
		// A wrong old password gives APIException, not EmptyResultException, and the next line
		// shows the password is unchanged.
		assertThrows(APIException.class, () -> manager.changePassword("lee", "wrong", "new1234"));
		assertTrue(manager.verifyIdPassword("lee", "lee1234"));
		assertTrue(manager.changePassword("lee", "lee1234", "new1234"));
		assertTrue(manager.verifyIdPassword("lee", "new1234"));
		assertFalse(manager.verifyIdPassword("lee", "lee1234"));
	}

	@Test
	public void changeUserInfoInBothForms() throws Exception {
		// Passing "false" as enable disables lee, so pw1 is refused until index 0 sets it back to
		// "true".
		assertTrue(manager.changeUserInfo("lee", "false", "Lee Ji", "ji@garveria.go.kr", "pw1"));
		assertEquals("ji@garveria.go.kr", manager.getUserInfo("lee").getProperty("email"));
		assertFalse(manager.verifyIdPassword("lee", "pw1"));
		assertTrue(manager.changeUserInfo("lee", 0, "true"));
		assertTrue(manager.verifyIdPassword("lee", "pw1"));
		// The indexes map 1 to name, 2 to email and 3 to password. Index 4 is outside that range
		// and gives APIException.
		assertTrue(manager.changeUserInfo("lee", 1, "Lee J."));
		assertTrue(manager.changeUserInfo("lee", 2, "j@garveria.go.kr"));
		assertTrue(manager.changeUserInfo("lee", 3, "pw2"));
		assertEquals("Lee J.", manager.getUserInfo("lee").getProperty("name"));
		assertEquals("j@garveria.go.kr", manager.getUserInfo("lee").getProperty("email"));
		assertTrue(manager.verifyIdPassword("lee", "pw2"));
		assertThrows(APIException.class, () -> manager.changeUserInfo("lee", 4, "x"));
		assertThrows(EmptyResultException.class, () -> manager.changeUserInfo("nobody", 1, "x"));
	}

	@Test
	public void accountsPerService() throws Exception {
		// An account is returned as {account name, password}.
		assertArrayEquals(new String[] {"kimms", "mailpw1"}, manager.getUserAccount("kim", "mail"));
		Properties accounts = manager.getUserAccounts("kim");
		// getUserAccounts maps each service name to one such String[]. A user with no accounts
		// gives an empty Properties, not an exception.
		assertEquals(2, accounts.size());
		assertArrayEquals(new String[] {"kim01", "erppw1"}, (String[]) accounts.get("erp"));
		assertEquals(0, manager.getUserAccounts("park").size());
		assertThrows(EmptyResultException.class, () -> manager.getUserAccount("lee", "erp"));
		assertThrows(EmptyResultException.class, () -> manager.getUserAccounts("nobody"));
		// An empty service name or a null user gives IllegalArgumentException rather than
		// EmptyResultException.
		assertThrows(IllegalArgumentException.class, () -> manager.getUserAccount("kim", ""));
		assertThrows(IllegalArgumentException.class, () -> manager.getUserAccounts(null));
	}
}
