/*
 * Tests how SSOApiManager picks its settings: it uses the block whose server name matches this
 * host. StandInTestBase.settings() writes that block as server.name.test, with nd.url.test and
 * nd.url.test2 pointing at the test server and a second port, and every other key comes from the
 * shipped sso.properties. The tests also check getStatus and verifyIdPassword against a live URL,
 * dead URLs, a failover to the second URL, and no URL at all. The URLs are static fields, so a
 * test that clears them does so before it builds the manager that must set them again.
 */
package kr.go.garveria.sso.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ResourceBundle;

import org.junit.Test;

public class SettingsAndServerTest extends StandInTestBase {

	@Test
	public void settingsFileFollowsThisHostsServerName() throws Exception {
		assertEquals(InetAddress.getLocalHost().getHostName(), SSOApiManager.SERVER_NAME_THIS);
		assertEquals("http://localhost:" + port, SSOApiManager.ND_URL);
		assertEquals("http://localhost:8081/nls", SSOApiManager.NLS_URL_2);
		assertEquals(60, SSOApiManager.SESSION_TIME);
		assertEquals(".garveria.go.kr", SSOApiManager.NLS_DOMAIN);
		assertEquals("NTIS", SSOApiManager.SYSTEM_NAME);
		assertEquals("localhost:8080/nls/userinfo01.jsp", SSOApiManager.EX_USERINFO_URI01);
	}

	@Test
	public void bundleIsReadByTheDefaultConstructor() throws Exception {
		// The file goes at the root of the test class path so that the bundle lookup finds it
		// ahead of the shipped one.
		File bundle = new File(getClass().getResource("/").toURI().getPath(), "sso.properties");	// before the shipped one
		Files.copy(settings("localhost:" + port, "localhost:1").toPath(), bundle.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// Clearing the static URL first proves that the default constructor sets it again instead
		// of keeping the value left by an earlier manager.
		SSOApiManager.ND_URL = null;
		// ResourceBundle caches loaded bundles. Clearing the cache before loading makes it read
		// the new file, and clearing it after the delete keeps later lookups from seeing it.
		ResourceBundle.clearCache();
		try {
			manager = new SSOApiManager();
		} finally {
			bundle.delete();
			ResourceBundle.clearCache();
		}
		assertEquals("http://localhost:" + port, SSOApiManager.ND_URL);
		assertEquals("http://localhost:8080/nls", SSOApiManager.NLS_URL);
		assertEquals("localhost:8080/nls/userinfo.jsp", SSOApiManager.EX_USERINFO_URI);
		assertTrue(manager.getStatus());
	}

	@Test
	public void mainPrintsTheSettingsOfItsFile() throws Exception {
		File file = new File("C:\\site\\ntis\\Agent\\Agent_default\\WEB-INF\\sso.properties");
		// main reads this fixed path. Files.copy without REPLACE_EXISTING fails if a file is
		// already there, and the finally block deletes the copy.
		Files.copy(settings("localhost:" + port, "localhost:1").toPath(), file.toPath());
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// main prints to System.out, so output is captured by swapping the stream, which the
		// finally block restores.
		System.setOut(new PrintStream(printed));
		try {
			SSOApiManager.main(new String[0]);
		} finally {
			System.setOut(out);
			file.delete();
		}
		assertTrue(printed.toString().contains("=   " + SSOApiManager.version));
		assertTrue(printed.toString().contains("- ServerName : " + InetAddress.getLocalHost().getHostName()));
		assertTrue(printed.toString().contains("- PolicyServer(ND)  : http://localhost:" + port));
		assertTrue(printed.toString().contains("- LoginServer(NLS) : http://localhost:8080/nls"));
		assertTrue(printed.toString().contains("- Classpath "));
	}

	@Test
	public void statusAndPasswordsFailWhenNoServerAnswers() throws Exception {
		assertTrue(manager.getStatus());
		// Both ports come from freePort, which closes its socket, so nothing answers. Both calls
		// then give false instead of throwing.
		manager = new SSOApiManager(settings("localhost:" + freePort(), "localhost:" + freePort()).getPath());
		assertFalse(manager.getStatus());
		assertFalse(manager.verifyIdPassword("kim", "kim1234"));
		assertFalse(manager.verifyIdPassword("kim", "kim1234", "127.0.0.1"));
	}

	@Test
	public void verifyIdPasswordTakesOnlyTheRightPasswordOfAnEnabledUser() throws Exception {
		assertTrue(manager.verifyIdPassword("kim", "kim1234"));
		assertTrue(manager.verifyIdPassword("kim", "kim1234", "127.0.0.1"));
		assertFalse(manager.verifyIdPassword("kim", "wrong"));
		assertFalse(manager.verifyIdPassword("kim", "wrong", "127.0.0.1"));
		assertFalse(manager.verifyIdPassword("nobody", "kim1234"));
		assertFalse(manager.verifyIdPassword("park", "park1234"));
		assertFalse(manager.verifyIdPassword("park", "park1234", "127.0.0.1"));
	}

	@Test
	public void callsGoOnToTheSecondUrlWhenTheFirstIsDown() throws Exception {
		// The first URL is dead and the second is live, and both calls still succeed through the
		// second.
		manager = new SSOApiManager(settings("localhost:" + freePort(), "localhost:" + port).getPath());
		assertTrue(manager.getStatus());
		assertTrue(manager.verifyIdPassword("lee", "lee1234"));
	}

	@Test
	public void noServerUrlWhenNoServerNameIsThisHost() throws Exception {
		// With both URLs null, the manager reports false from both calls instead of throwing.
		SSOApiManager.ND_URL = SSOApiManager.ND_URL_2 = null;
		assertFalse(manager.getStatus());
		assertFalse(manager.verifyIdPassword("kim", "kim1234"));
	}
}
