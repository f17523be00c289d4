package kr.go.garveria.sso.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.initech.eam.standin.NDServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.apache.xmlrpc.WebServer;
import org.junit.After;
import org.junit.Before;

/*
 * Starts the stand-in SSO server on a free port with the sample directory,
 * and an SSOApiManager whose settings file names this host and points at it.
 */
public abstract class StandInTestBase {
	protected int port;
	protected WebServer server;
	protected SSOApiManager manager;

	@Before
	public void startServer() throws Exception {
		// Every test gets a new server on a new port, loaded again from the directory file, so
		// changes made by one test do not reach the next.
		port = freePort();
		server = NDServer.start(port, "stubs/directory.properties");
		// The second ND URL points at an unused port.
		manager = new SSOApiManager(settings("localhost:" + port, "localhost:" + freePort()).getPath());
	}

	@After
	public void stopServer() {
		server.shutdown();
	}

	/* call throws exactly the expected exception */
	static void assertThrows(Class expected, Callable call) {
		// Exact class match, so a subclass fails the check. The AssertionError from fail is not an
		// Exception, so it is not caught here.
		try {
			call.call();
			fail("no " + expected.getSimpleName());
		} catch (Exception e) {
			assertEquals(expected, e.getClass());
		}
	}

	static int freePort() throws IOException {
		// Port 0 lets the system choose. The socket is closed before the port is used, so another
		// process may take it in between.
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		return socket.getLocalPort();
	}

	/* The shipped settings with server.name.test set to this host, whose ND URLs are nd and nd2 */
	static File settings(String nd, String nd2) throws IOException {
		Properties prop = new Properties();
		// The path is relative, so tests must run from the project root.
		try (FileInputStream in = new FileInputStream("src/main/resources/sso.properties")) {
			prop.load(in);
		}
		prop.setProperty("server.name.test", InetAddress.getLocalHost().getHostName());
		prop.setProperty("nd.url.test", nd);
		prop.setProperty("nd.url.test2", nd2);
		File file = File.createTempFile("sso", ".properties");
		file.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(file)) {
			prop.store(out, null);
		}
		return file;
	}
}
