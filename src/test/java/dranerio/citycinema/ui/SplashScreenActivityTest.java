/*
 * Checks that the splash screen shows the server_error dialog when the server cannot be reached or
 * keeps answering unavailable.
 */
package dranerio.citycinema.ui;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bookingserver.BookingServer;
import dranerio.citycinema.ui.utils.Urls;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

	@Test
	public void serverDownShowsServerErrorAfterOneRetry() throws Exception {
		int port;
		// Binding port 0 gets a free port, and closing the socket leaves nothing listening there,
		// so requests to it are refused.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		Urls.WSURL = "http://127.0.0.1:" + port + "/svc";
		Urls.AWSURL = Urls.WSURL + "/";
		SplashScreenActivity splash = Host.launch();
		assertEquals(splash.getString(R.string.server_error), Host.awaitDialog(splash));
	}

	@Test
	public void serviceUnavailableIsRetriedOnceThenShowsServerError() {
		BookingServer server = Host.serve();
		try {
			server.config().put("fail", "gWS");
			SplashScreenActivity splash = Host.launch();
			assertEquals(splash.getString(R.string.server_error), Host.awaitDialog(splash));
			// Two gWS requests were made: the first and a single retry.
			assertEquals(2, server.requests("gWS"));
		} finally {
			server.stop();
		}
	}
}
