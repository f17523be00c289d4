/*
 * Tests SSOApiManager's role, resource, URL-permission and cookie calls against the server that
 * StandInTestBase starts on a free port before each test. The role and resource tests ask the
 * server through the manager. The permission and cookie tests instead build requests that already
 * carry the login cookies, so they need no login step. Role lists are {id, name, description} rows
 * read with SSOApiManager.ROLE_ID, and resource lists are names built from code paths.
 */
package kr.go.garveria.sso.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.initech.eam.api.NXProfile;
import com.initech.eam.api.NXResource;
import com.initech.eam.base.EmptyResultException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.Cookie;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class RoleResourceCookieTest extends StandInTestBase {

	/* A request with the SSO cookies that the login server writes, Base64-encoded */
	static MockHttpServletRequest login(String userid, long minutesAgo, String uri) {
		// minutesAgo moves the login time back in milliseconds; 20 minutes gives now minus
		// 1,200,000, which lets the cookie tests pick a login age.
		MockHttpServletRequest request = new MockHttpServletRequest("GET", uri);
		// The host name matters for the cookie domain written back: the tests expect the parent
		// domain for this host and the bare "localhost" for a mock request left at its default.
		request.setServerName("www.garveria.go.kr");
		request.setCookies(cookie("InitechEamUID", userid), cookie("InitechEamUTOA", "1"), cookie("InitechEamUIP", "127.0.0.1"),
				cookie("InitechEamUTIME", String.valueOf(System.currentTimeMillis() - minutesAgo * 60000)), cookie("NTIS_ROLE", "editor"));
		return request;
	}

	static Cookie cookie(String name, String value) {
		// Every cookie value is Base64 of the UTF-8 bytes, the same encoding that
		// nexessCookieIsRefreshedOrRemoved decodes when it reads the refreshed time back.
		return new Cookie(name, Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void rolesThroughIncludedRolesAndDirectOnes() throws Exception {
		// getRoleList also gives R02, which getDirectRoleList leaves out, so only the first call
		// follows roles that are not assigned directly.
		assertArrayEquals(new String[][] {{"R01", "admin", "Administrators"}, {"R02", "user", "Users"}}, manager.getRoleList("kim"));
		assertArrayEquals(new String[][] {{"R01", "admin", "Administrators"}}, manager.getDirectRoleList("kim"));
		// An unknown user throws, while a known user left with no roles gives null, as
		// assignAndDeAssignUser shows.
		assertThrows(EmptyResultException.class, () -> manager.getRoleList("nobody"));
	}

	@Test
	public void assignAndDeAssignUser() throws Exception {
		// The result says whether anything changed: true on the first assignment, false when it is
		// repeated.
		assertTrue(manager.assignUser("auditor", "lee"));
		assertFalse(manager.assignUser("auditor", "lee"));
		// lee starts with the direct role user, so the new auditor row comes second, at index 1.
		assertEquals("R03", manager.getDirectRoleList("lee")[1][SSOApiManager.ROLE_ID]);
		assertTrue(manager.deAssignUser("auditor", "lee"));
		assertFalse(manager.deAssignUser("auditor", "lee"));
		assertTrue(manager.deAssignUser("user", "lee"));
		// Removing the last direct role leaves null, not an empty array, from both list calls.
		assertNull(manager.getDirectRoleList("lee"));
		assertNull(manager.getRoleList("lee"));
		assertThrows(EmptyResultException.class, () -> manager.assignUser("nobody", "lee"));
		assertThrows(EmptyResultException.class, () -> manager.deAssignUser("user", "nobody"));
	}

	@Test
	public void resourcesUnderAPathThatTheUsersRolesMayActOn() throws Exception {
		// Names are code paths with their slashes dropped, so /board/notice/archive becomes
		// boardnoticearchive. A null path with an empty level lists the whole application, and
		// kim's admin role adds admin.
		assertEquals(Arrays.asList("admin", "board", "boardnotice", "boardnoticearchive"), manager.getResourceListForWeb("kim", "portal", null, ""));
		// Level strings limit depth below the path: "-1" means no limit, "1" stops one level below
		// /board (so no archive), and "0" keeps only the path itself.
		assertEquals(Arrays.asList("board", "boardnotice", "boardnoticearchive"), manager.getResourceListForWeb("lee", "portal", "/", "-1"));
		assertEquals(Arrays.asList("board", "boardnotice"), manager.getResourceListForWeb("lee", "portal", "/board", "1"));
		assertEquals(Arrays.asList("boardnotice"), manager.getResourceListForWeb("lee", "portal", "/board/notice", "0"));
		// An application with nothing for the user, or an unknown user, gives an empty list rather
		// than an exception, unlike getRoleList.
		assertEquals(Collections.emptyList(), manager.getResourceListForWeb("lee", "intranet", "/", "-1"));
		assertEquals(Collections.emptyList(), manager.getResourceListForWeb("nobody", "portal", "/", "-1"));

		// The application's first element is the resource set. It is copied into an ArrayList so
		// that it can be sorted.
		List resources = new ArrayList((List) new NXProfile(manager.getContext()).getNXApplication("kim", "portal", "/", -1).iterator().next());
		Collections.sort(resources, manager.new ResourceComparator(SSOApiManager.ResourceComparator.CODE));
		// The expected indexes follow ResourceComparator's CODE order, which puts /admin first and
		// /board/notice/archive before /board/notice. getResourceInfo gives the code path, the
		// description path, then the allowed actions.
		assertArrayEquals(new String[] {"/admin", "/Admin", "read", "write"}, manager.getResourceInfo((NXResource) resources.get(0)));
		assertArrayEquals(new String[] {"/board/notice/archive", "/Board/Notice/Archive", "read"}, manager.getResourceInfo((NXResource) resources.get(1)));
		assertArrayEquals(new String[] {"/board/notice", "/Board/Notice", "read", "write"}, manager.getResourceInfo((NXResource) resources.get(3)));
	}

	@Test
	public void permissionByUrlFollowsTheResourcesOfTheUsersRoles() {
		// 0 means allowed. A URL below a resource the user's roles cover, such as list.do under
		// /board/notice, is allowed.
		assertEquals(0, manager.checkPermissionByUrl(login("lee", 0, "/board/notice/list.do")));
		assertEquals(0, manager.checkPermissionByUrl(login("kim", 0, "/admin")));
		assertNotEquals(0, manager.checkPermissionByUrl(login("lee", 0, "/admin")));
		// /boards must not count as under /board, so the match needs a path boundary and not just
		// a string prefix.
		assertNotEquals(0, manager.checkPermissionByUrl(login("lee", 0, "/boards")));
		assertNotEquals(0, manager.checkPermissionByUrl(login("park", 0, "/board")));
	}

	@Test
	public void nexessCookieIsRefreshedOrRemoved() {
		// One response serves both calls; the length check after the first call proves the cookies
		// seen later come only from the second.
		MockHttpServletResponse response = new MockHttpServletResponse();
		assertEquals(0, manager.verifyNexessCookie(login("kim", 5, "/"), response));
		assertEquals(0, response.getCookies().length);
		// At 20 minutes the login is still valid, but the time cookie is rewritten with the
		// current time on the parent domain. At 5 minutes nothing was written.
		assertEquals(0, manager.verifyNexessCookie(login("kim", 20, "/"), response));
		Cookie time = response.getCookie("InitechEamUTIME");
		assertEquals(".garveria.go.kr", time.getDomain());
		long written = Long.parseLong(new String(Base64.getDecoder().decode(time.getValue()), StandardCharsets.UTF_8));
		assertTrue(System.currentTimeMillis() - written < 60000);

		response = new MockHttpServletResponse();
		// 61 minutes is past the 60-minute SESSION_TIME, so the call fails and the login cookies
		// are cleared with max age 0 and path "/".
		assertNotEquals(0, manager.verifyNexessCookie(login("kim", 61, "/"), response));
		assertEquals(0, response.getCookie("InitechEamUID").getMaxAge());
		assertEquals("/", response.getCookie("InitechEamUIP").getPath());
		MockHttpServletRequest none = new MockHttpServletRequest();
		response = new MockHttpServletResponse();
		// A request with no cookies also fails. Its clearing cookies take the mock request's host,
		// localhost, as their domain.
		assertNotEquals(0, manager.verifyNexessCookie(none, response));
		assertEquals("localhost", response.getCookie("InitechEamUTOA").getDomain());
	}

	@Test
	public void ssoTokenAndCookieValues() {
		// verifySSOToken still gives "0" for a login 600 minutes old, while verifyNexessCookie
		// refuses one 61 minutes old.
		assertEquals("0", manager.verifySSOToken(login("kim", 600, "/"), new MockHttpServletResponse()));
		assertNotEquals("0", manager.verifySSOToken(new MockHttpServletRequest(), new MockHttpServletResponse()));
		assertEquals("kim", manager.getSsoId(login("kim", 0, "/")));
		assertEquals("editor", manager.getSystemCookieRole("NTIS_ROLE", login("kim", 0, "/")));
		assertNull(manager.getSsoId(new MockHttpServletRequest()));
		// A cookie name absent from the request gives null, as does a missing UID cookie for
		// getSsoId.
		assertNull(manager.getSystemCookieRole("OTHER", login("kim", 0, "/")));
	}
}
