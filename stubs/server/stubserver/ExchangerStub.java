/*
 * Stand-in for the Exchanger ad API (host api.exchanger.example), which can't be had here.
 * Each POST is answered the way the SDK's ApiClient.requestJson reads it,
 * {"code":"200","message":..,"data":{..}}, from exchanger.json beside this file: "settings" for
 * the settings API, "features" (the promoted apps) for the features API, and for the view API
 * the impressions of "view" whose app_id is among the ids the SDK asks for. Reports (impression,
 * tap, install) are answered {} and kept in the order received. GET /buttons/NAME.png draws a
 * solid square in the colour that "buttons" names. Not part of the app.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.json.JSONException;
import org.json.JSONObject;

public final class ExchangerStub {

	public static final String HOST = "api.exchanger.example";

	/** The reports received, each as "type" and the form fields it was sent with. */
	public static final List<Map<String, String>> REPORTS = new CopyOnWriteArrayList<Map<String, String>>();

	/** The APIs called, in order (settings, features, view, impression, ...). */
	public static final List<String> CALLS = new CopyOnWriteArrayList<String>();

	/** When set, every API answers this code (e.g. "503") and no data. */
	public static volatile String errorCode;

	private static volatile JSONObject data;

	private ExchangerStub() {
	}

	/** Registers the host with fresh data from exchanger.json and no calls recorded. */
	public static void install() throws IOException {
		try {
			data = new JSONObject(StubServer.data("exchanger.json"));
		} catch (JSONException e) {
			throw new IOException(e);
		}
		REPORTS.clear();
		CALLS.clear();
		errorCode = null;
		StubServer.register(HOST, ExchangerStub::handle);
	}

	/** Stops serving the host: its requests get 404, as for any host not served. */
	public static void uninstall() {
		StubServer.register(HOST, exchange -> StubServer.send(exchange, 404, "text/plain", "no stand-in for " + HOST));
	}

	/** The data being served; a test may change it before the SDK asks. */
	public static JSONObject data() {
		return data;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try {
			if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/buttons/")) {
				String name = path.substring("/buttons/".length()).replace(".png", "");
				StubServer.send(exchange, 200, "image/png", square(data.getJSONObject("buttons").getString(name)));
				return;
			}
			String api = path.substring(1);
			Map<String, String> form = form(StubServer.body(exchange));
			CALLS.add(api);
			JSONObject answer = new JSONObject();
			if (errorCode != null) {
				answer.put("code", errorCode).put("message", "stand-in error " + errorCode);
			} else if (api.equals("settings") || api.equals("features")) {
				answer.put("code", "200").put("message", "OK").put("data", data.getJSONObject(api));
			} else if (api.equals("view")) {
				answer.put("code", "200").put("message", "OK").put("data", view(form));
			} else if (api.equals("impression") || api.equals("tap") || api.equals("install")) {
				form.put("type", api);
				REPORTS.add(form);
				answer.put("code", "200").put("message", "OK").put("data", new JSONObject());
			} else {
				StubServer.send(exchange, 404, "text/plain", "no API " + api);
				return;
			}
			StubServer.send(exchange, 200, "application/json", answer.toString());
		} catch (JSONException e) {
			StubServer.send(exchange, 500, "text/plain", String.valueOf(e));
		} catch (IllegalArgumentException e) {
			StubServer.send(exchange, 400, "text/plain", String.valueOf(e));
		}
	}

	/* The impressions of "view" (by view name) whose app is among the ids asked for */
	private static JSONObject view(Map<String, String> form) throws JSONException {
		List<String> asked = Arrays.asList((form.get("ad_ids") + "," + form.get("fullscreen_cross_promotion_ids")
				+ "," + form.get("petit_cross_promotion_ids")).split(","));
		JSONObject views = data.getJSONObject("view");
		JSONObject result = new JSONObject();
		for (Iterator<String> names = views.keys(); names.hasNext();) {
			String name = names.next();
			if (asked.contains(views.getJSONObject(name).optString("app_id"))) {
				result.put(name, views.getJSONObject(name));
			}
		}
		return result;
	}

	private static Map<String, String> form(String body) throws IOException {
		Map<String, String> result = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			String[] nameValue = pair.split("=", 2);
			result.put(URLDecoder.decode(nameValue[0], "UTF-8"),
					nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
		}
		return result;
	}

	/* A 48 pixel PNG square of the given colour, e.g. "#e53935" */
	private static byte[] square(String colour) throws IOException {
		BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 48; x++) {
			for (int y = 0; y < 48; y++) {
				image.setRGB(x, y, Color.decode(colour).getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
