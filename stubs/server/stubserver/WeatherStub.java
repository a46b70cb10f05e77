/*
 * Stand-in for the three weather services the app asks, which can't be had here: the
 * current-weather query by city name (api.openweathermap.org/data/2.5/weather?q=), the place
 * finder by latitude,longitude (query.yahooapis.com/v1/public/yql, geo.placefinder with
 * text="lat,lon") and the forecast RSS by woeid (weather.yahooapis.com/forecastrss?w=).
 * It answers from the places in places.json beside it, in the formats the app's parsers read.
 * Registered on StubServer by install(); not part of the app.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WeatherStub {

	private static JSONArray places;

	private WeatherStub() {
	}

	/** Reads places.json and registers the three hosts (again, if a test replaced one). */
	public static void install() throws IOException {
		try {
			places = new JSONObject(StubServer.data("places.json")).getJSONArray("places");
		} catch (JSONException e) {
			throw new IOException(e);
		}
		StubServer.register("api.openweathermap.org", WeatherStub::current);
		StubServer.register("query.yahooapis.com", WeatherStub::placeFinder);
		StubServer.register("weather.yahooapis.com", WeatherStub::forecast);
	}

	/** Current weather of the place named by q ("name" or "name,country"), metric units. */
	private static void current(HttpExchange exchange) throws IOException {
		String[] query = param(exchange, "q").split(",");
		JSONObject place = null;
		for (int i = 0; i < places.length() && place == null; i++) {
			JSONObject p = places.optJSONObject(i);
			if (p.optString("name").equalsIgnoreCase(query[0].trim()) && (query.length < 2
					|| p.optString("country").toLowerCase(Locale.US).startsWith(query[1].trim().toLowerCase(Locale.US)))) {
				place = p;
			}
		}
		String json;
		try {
			if (place == null) {
				// The service's answer to a name it doesn't know: no "coord".
				json = new JSONObject().put("message", "Error: Not found city").put("cod", "404").toString();
			} else {
				// The real service answers in Kelvin unless the request asks for units=metric.
				// This stub ignores units, sends temp just as places.json has it, and gives far
				// fewer fields.
				json = new JSONObject()
						.put("coord", new JSONObject().put("lon", place.getDouble("lon")).put("lat", place.getDouble("lat")))
						.put("weather", new JSONArray().put(new JSONObject().put("main", place.getString("text"))))
						.put("main", new JSONObject().put("temp", place.getInt("temp")))
						.put("sys", new JSONObject().put("country", place.getString("country")))
						.put("name", place.getString("name")).put("cod", 200).toString();
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		StubServer.send(exchange, 200, "application/json", json);
	}

	/** Reverse geocoding: the place nearest to text="lat,lon"; no result for a text that is no point. */
	private static void placeFinder(HttpExchange exchange) throws IOException {
		Matcher text = Pattern.compile("text=\"([^\"]*)\"").matcher(param(exchange, "q"));
		JSONObject place = null;
		if (text.find()) {
			String[] point = text.group(1).split(",");
			double best = Double.MAX_VALUE;
			try {
				double lat = Math.toRadians(Double.parseDouble(point[0]));
				double lon = Math.toRadians(Double.parseDouble(point[1]));
				for (int i = 0; i < places.length(); i++) {
					JSONObject p = places.getJSONObject(i);
					double pLat = Math.toRadians(p.getDouble("lat"));
					// Haversine term: grows with the great-circle distance.
					double d = Math.pow(Math.sin((pLat - lat) / 2), 2) + Math.cos(lat) * Math.cos(pLat)
							* Math.pow(Math.sin((Math.toRadians(p.getDouble("lon")) - lon) / 2), 2);
					if (d < best) {
						best = d;
						place = p;
					}
				}
			} catch (RuntimeException | JSONException e) {
				place = null;
			}
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<query xmlns:yahoo=\"http://www.yahooapis.com/v1/base.rng\" yahoo:count=\"" + (place == null ? 0 : 1)
				+ "\" yahoo:lang=\"en-US\"><results>");
		if (place != null) {
			xml.append("<Result><quality>99</quality><latitude>").append(place.optDouble("lat"))
					.append("</latitude><longitude>").append(place.optDouble("lon"))
					.append("</longitude><city>").append(esc(place.optString("name")))
					.append("</city><country>").append(esc(place.optString("country")))
					.append("</country><woeid>").append(place.optString("woeid")).append("</woeid></Result>");
		}
		StubServer.send(exchange, 200, "text/xml; charset=UTF-8", xml.append("</results></query>").toString());
	}

	/** Yahoo weather RSS of the place with woeid w: condition, wind and five forecast days from today. */
	private static void forecast(HttpExchange exchange) throws IOException {
		String woeid = param(exchange, "w");
		JSONObject place = null;
		for (int i = 0; i < places.length(); i++) {
			if (places.optJSONObject(i).optString("woeid").equals(woeid)) {
				place = places.optJSONObject(i);
			}
		}
		StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>\n"
				+ "<rss version=\"2.0\" xmlns:yweather=\"http://xml.weather.yahoo.com/ns/rss/1.0\""
				+ " xmlns:geo=\"http://www.w3.org/2003/01/geo/wgs84_pos#\">\n<channel>\n");
		if (place == null) {
			// The feed's answer to a woeid it doesn't know: no condition, no forecast.
			rss.append("<title>Yahoo! Weather - Error</title>\n<item><title>City not found</title>"
					+ "<description>Invalid Input /forecastrss?w=").append(esc(woeid)).append("</description></item>\n");
		} else {
			String name = esc(place.optString("name"));
			Calendar day = Calendar.getInstance();
			SimpleDateFormat dayName = new SimpleDateFormat("EEE", Locale.US);
			SimpleDateFormat date = new SimpleDateFormat("d MMM yyyy", Locale.US);
			// The units here are always Celsius and km/h, whatever u the request sends, while the
			// real feed gives Fahrenheit unless u=c is asked. Wind chill here just repeats temp,
			// and direction is fixed at 0.
			rss.append("<title>Yahoo! Weather - ").append(name).append("</title>\n")
					.append("<yweather:location city=\"").append(name).append("\" region=\"\" country=\"")
					.append(esc(place.optString("country"))).append("\"/>\n")
					.append("<yweather:units temperature=\"C\" distance=\"km\" pressure=\"mb\" speed=\"km/h\"/>\n")
					.append("<yweather:wind chill=\"").append(place.optInt("temp")).append("\" direction=\"0\" speed=\"")
					.append(place.optDouble("wind")).append("\"/>\n<item>\n<title>Conditions for ").append(name)
					.append("</title>\n<geo:lat>").append(place.optDouble("lat")).append("</geo:lat>\n<geo:long>")
					.append(place.optDouble("lon")).append("</geo:long>\n<yweather:condition text=\"")
					.append(esc(place.optString("text"))).append("\" code=\"").append(place.optInt("code"))
					.append("\" temp=\"").append(place.optInt("temp")).append("\"/>\n");
			JSONArray days = place.optJSONArray("forecast");
			for (int i = 0; i < days.length(); i++, day.add(Calendar.DATE, 1)) {
				JSONArray f = days.optJSONArray(i);
				rss.append("<yweather:forecast day=\"").append(dayName.format(day.getTime())).append("\" date=\"")
						.append(date.format(day.getTime())).append("\" low=\"").append(f.optInt(2)).append("\" high=\"")
						.append(f.optInt(3)).append("\" text=\"").append(esc(f.optString(1))).append("\" code=\"")
						.append(f.optInt(0)).append("\"/>\n");
			}
			rss.append("</item>\n");
		}
		StubServer.send(exchange, 200, "text/xml; charset=UTF-8", rss.append("</channel>\n</rss>\n").toString());
	}

	/** A query parameter, decoded; "" when absent. */
	private static String param(HttpExchange exchange, String name) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith(name + "=")) {
				return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
			}
		}
		return "";
	}

	private static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}
}
