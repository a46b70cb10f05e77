/*
 * Stand-in for the outside servers the app talks to (weather services, the Exchanger ad API),
 * which can't be had here. One in-process JDK HttpServer on 127.0.0.1; the JVM's
 * http.proxyHost/http.proxyPort point the code's fixed hosts at it, so the request line carries
 * the absolute URL and each host is answered by the handler registered for it.
 * Started by the tests and by the README's start command; not part of the app.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public final class StubServer {

	/**
	 * Key of the host map in the system properties. Each Robolectric sandbox loads this class
	 * anew, so the one server and its map are kept where every sandbox sees them.
	 */
	private static final String HOSTS_KEY = "stubserver.hosts";

	private StubServer() {
	}

	/** Starts the server once per JVM, on http.proxyPort (18080 by default); returns the port. */
	public static int start() throws IOException {
		int port = Integer.parseInt(System.getProperty("http.proxyPort", "18080"));
		Properties properties = System.getProperties();
		synchronized (properties) {
			if (properties.get(HOSTS_KEY) == null) {
				final Map<String, HttpHandler> hosts = new ConcurrentHashMap<String, HttpHandler>();
				HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
				server.createContext("/", exchange -> dispatch(hosts, exchange));
				server.start();
				properties.put(HOSTS_KEY, hosts);
			}
		}
		return port;
	}

	/** Answers requests for the given host (as named in the code's URLs) with the handler. */
	@SuppressWarnings("unchecked")
	public static void register(String host, HttpHandler handler) {
		try {
			start();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		((Map<String, HttpHandler>) System.getProperties().get(HOSTS_KEY)).put(host, handler);
	}

	private static void dispatch(Map<String, HttpHandler> hosts, HttpExchange exchange) throws IOException {
		String host = exchange.getRequestURI().getHost();
		if (host == null) {
			host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
		}
		HttpHandler handler = hosts.get(host);
		try {
			if (handler == null) {
				send(exchange, 404, "text/plain", "no stand-in for " + host);
			} else {
				handler.handle(exchange);
			}
		} finally {
			exchange.close();
		}
	}

	/** Reads a request body as UTF-8. */
	public static String body(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toString(StandardCharsets.UTF_8.name());
	}

	/** Sends a whole answer. */
	public static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
		send(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
	}

	public static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** Reads a data file shipped beside these classes (stubs/server/stubserver/NAME). */
	public static String data(String name) throws IOException {
		InputStream in = StubServer.class.getResourceAsStream(name);
		if (in == null) {
			throw new IOException("missing stand-in data " + name);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toString(StandardCharsets.UTF_8.name());
	}
}
