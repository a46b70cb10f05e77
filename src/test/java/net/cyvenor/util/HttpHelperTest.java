/*
 * Runs HttpHelper's GET and POST against a local StubServer whose echo handler answers with the
 * status taken from the URL path. It checks that status 200 returns the echoed body and that a
 * response's Set-Cookie is sent back on the next POST. It also checks that status 201 raises
 * MaintenanceException, while 404 (GET) and 500 (POST) raise HttpStatusException.
 */
package net.cyvenor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {

	private String base;

	/** Answers with the status named by the path (/201), echoing the method, the cookie sent and the
	 * body, and sets the body as the cookie. */
	private static void echo(HttpExchange exchange) throws IOException {
		String body = StubServer.body(exchange);
		// The request body becomes the cookie, so posting user=ann makes user=ann the cookie for
		// the next request.
		exchange.getResponseHeaders().add("Set-Cookie", body + "; path=/");
		StubServer.send(exchange, Integer.parseInt(exchange.getRequestURI().getPath().substring(1)), "text/plain",
				exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Cookie") + " " + body);
	}

	private static List<NameValuePair> form(String user) {
		return Collections.<NameValuePair>singletonList(new BasicNameValuePair("user", user));
	}

	@Before
	public void startServer() throws IOException {
		base = "http://127.0.0.1:" + StubServer.start() + "/";
		StubServer.register("127.0.0.1", HttpHelperTest::echo);
	}

	@Test
	public void okGivesTheBodyAndPostKeepsTheCookie() {
		// A GET carries no body and, with no cookie received yet in this test, getFirst("Cookie")
		// gives null, hence "GET null " with a trailing space.
		assertEquals("GET null ", HttpHelper.getRequest(base + "200", null, 5000, 5000));
		HttpHelper.postRequest(base + "200", form("ann"), null, 5000, 5000);
		// Between method and body, the echo holds the Cookie header the client sent, which carries
		// the user=ann value set by the previous POST's response.
		assertEquals("POST user=ann; user=bob", HttpHelper.postRequest(base + "200", form("bob"), null, 5000, 5000));
	}

	@Test
	public void otherStatusesThrow() {
		// 201 is a success code elsewhere, yet HttpHelper accepts only 200 and maps 201 to
		// MaintenanceException rather than HttpStatusException.
		assertThrows(MaintenanceException.class, () -> HttpHelper.getRequest(base + "201", null, 5000, 5000));
		assertThrows(HttpStatusException.class, () -> HttpHelper.getRequest(base + "404", null, 5000, 5000));
		assertThrows(MaintenanceException.class, () -> HttpHelper.postRequest(base + "201", form("x"), null, 5000, 5000));
		assertThrows(HttpStatusException.class, () -> HttpHelper.postRequest(base + "500", form("x"), null, 5000, 5000));
	}
}
