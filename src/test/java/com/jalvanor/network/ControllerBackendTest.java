/*
 * Checks how Controller and HttpSender turn backend outcomes into Response fields. A refusal in
 * the reply body arrives as status and message with httpStatus 200. An unserved path sets
 * httpStatus, an unparseable body sets errorMessage, and a closed server gives the connection
 * message. The send helper issues requests the way screens do and pumps the main looper until the
 * reply is posted.
 */
package com.jalvanor.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalvanor.ui.MainApplication;
import com.jalvanor.util.PrefHelper;
import com.parse.ParseTestReset;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.function.BiConsumer;

import stub.backend.BackendServer;

/** HttpSender's replies for an unknown user, an unserved path, an invalid body and no connection. */
@RunWith(RobolectricTestRunner.class)
public class ControllerBackendTest {

	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		// Started directly without startBackend, so no permissions are granted here.
		server = BackendServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
		ParseTestReset.reset();
	}

	/** One request through a new Controller, as the screens send it; waits for the posted reply. */
	private Response send(BiConsumer<Controller, Handler> request) throws InterruptedException {
		final Response[] reply = new Response[1];
		// The reply arrives as msg.obj on a main-looper Handler; handleMessage runs only when the
		// looper is idled, which is why the loop below must pump it.
		request.accept(new Controller(), new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				reply[0] = (Response) msg.obj;
			}
		});
		// At most 500 rounds of 10 ms, roughly five seconds, before failing with "no reply".
		for (int i = 0; i < 500 && reply[0] == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertNotNull("no reply", reply[0]);
		return reply[0];
	}

	@Test
	public void unknownUserIsRefusedByStatus() throws Exception {
		// A uid that the server does not know.
		new PrefHelper(MainApplication.applicationContext).setString("uid", "nobody");
		Response r = send((c, h) -> c.getBalance(h));
		// The transport succeeded (200) while the body carries the refusal as status 401 with its
		// message.
		assertEquals(200, r.httpStatus);
		assertEquals(401, r.status);
		assertEquals("Unknown user.", r.message);
	}

	@Test
	public void transportFailuresBecomeHttpStatusOrErrorMessage() throws Exception {
		Response notServed = send((c, h) -> c.resendVerificationEmail(h));
		// For a path the server does not serve, the HTTP code lands in httpStatus and errorMessage
		// stays empty.
		assertEquals(404, notServed.httpStatus);
		assertEquals("", notServed.errorMessage);

		// Port 0 lets the system pick a free port; the context "/" answers every path with an HTML
		// page and status 200.
		HttpServer page = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		page.createContext("/", exchange -> {
			byte[] body = "<html>sign in to the network</html>".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		page.start();
		String url = "http://127.0.0.1:" + page.getAddress().getPort() + "/v1/method5?key10=1001";
		// HttpSender is called directly with a URL on that page server; a 200 reply whose body is
		// HTML is reported as "Invalid response.".
		assertEquals("Invalid response.", new HttpSender().requestWebService(url, "GET", 106).errorMessage);
		page.stop(0);

		// With the backend stopped, the connection itself fails and Controller reports the
		// connectivity message.
		server.stop();
		assertEquals("Unable to connect, Please check internet connectivity and try again.",
				send((c, h) -> c.getBalance(h)).errorMessage);
	}
}
