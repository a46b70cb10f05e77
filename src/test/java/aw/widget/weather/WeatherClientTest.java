/*
 * Checks WeatherClient against the local StubServer with WeatherStub's canned answers.
 * fetchWeather parses the feed for a woeid into temperature, condition, wind, place and five
 * forecast days. findPlace maps a Location to a woeid and city. Bad answers raise WeatherException
 * with fixed messages. A test can swap in its own answer for a host with StubServer.register; the
 * canned answers are installed again in setUp.
 */
package aw.widget.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.location.Location;

import com.sun.net.httpserver.HttpHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import stubserver.WeatherStub;

@RunWith(RobolectricTestRunner.class)
public class WeatherClientTest {

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		WeatherStub.install();
	}

	static Location at(double lat, double lon) {
		Location location = new Location("test");
		location.setLatitude(lat);
		location.setLongitude(lon);
		return location;
	}

	static HttpHandler answer(int status, String text) {
		// Builds a handler that replies with the given status and body as text/xml.
		return exchange -> StubServer.send(exchange, status, "text/xml", text);
	}

	@Test
	public void feedGivesConditionWindPlaceAndFiveDays() throws Exception {
		WeatherData oslo = WeatherClient.fetchWeather("862592");

		assertEquals(-4, oslo.temperature.getCurrent());
		assertEquals("Light Snow Showers", oslo.condition.getText());
		assertEquals("snow", oslo.condition.getDescription());
		assertEquals(20.92f, oslo.wind.getSpeed(), 0.001f);
		assertEquals("Oslo", oslo.location.getCityName());
		// Today's low and high are those of the first forecast day.
		assertEquals(-8, oslo.temperature.getLow());
		assertEquals(-2, oslo.temperature.getHigh());
		// Index 4 is the fifth forecast day, counting from 0.
		assertTrue(oslo.forecasts.hasIndex(4));
		assertEquals(-10, oslo.forecasts.getLow(4));
		assertEquals(-4, oslo.forecasts.getHigh(4));
		assertEquals("clear-day", oslo.forecasts.getDescription(4));
	}

	@Test
	public void placeFinderKeepsTheDevicesPointAndTheLastWoeid() throws Exception {
		WeatherClient.PlaceResult tokyo = WeatherClient.findPlace(at(35.5, 139.9));
		assertEquals("1118370", tokyo.woeid);
		assertEquals("Tokyo", tokyo.city);
		// The returned coordinates are those of the Location passed in, not values read from the
		// answer.
		assertEquals(35.5, tokyo.latitude, 0);
		assertEquals(139.9, tokyo.longitude, 0);

		// Two results: the second keeps its city under a capitalised <City> tag, and "B" is still
		// read from it, because the last result wins.
		StubServer.register("query.yahooapis.com", answer(200, "<query><results>"
				+ "<Result><city>A</city><woeid>1</woeid></Result><Result><City>B</City><woeid>2</woeid></Result></results></query>"));
		WeatherClient.PlaceResult last = WeatherClient.findPlace(at(0, 0));
		assertEquals("2", last.woeid);
		assertEquals("B", last.city);
	}

	@Test
	public void badAnswersRaiseWeatherException() throws Exception {
		// A point the place finder can't read finds no place.
		assertRaises(null, at(Double.NaN, Double.NaN), "No WOEIDs found nearby.");
		// The woeid element is closed by </city>, so the answer isn't well-formed XML.
		assertRaises(answer(200, "<query><woeid>1</city></query>"), at(0, 0), "Error parsing place search XML");

		// A cut-off feed, a temperature that isn't a number and a 500 status all end in the same
		// message.
		assertRaises(answer(200, "<rss><channel><yweather:condition"), null, "Error parsing weather feed XML.");
		assertRaises(answer(200, "<rss><condition temp=\"warm\"/></rss>"), null, "Error parsing weather feed XML.");
		assertRaises(answer(500, "down"), null, "Error parsing weather feed XML.");
	}

	/** The place finder (for a location) or the feed (without) answers with handler, if given. */
	static void assertRaises(HttpHandler handler, Location location, String message) throws Exception {
		// A null handler keeps the canned answers.
		if (handler != null) {
			// A null location means the weather feed is under test, so the handler goes to the
			// weather host; otherwise it goes to the place finder's query host.
			StubServer.register(location == null ? "weather.yahooapis.com" : "query.yahooapis.com", handler);
		}
		try {
			if (location == null) {
				WeatherClient.fetchWeather("615702");
			} else {
				WeatherClient.findPlace(location);
			}
			// Reached only if no exception was thrown; the expected message is used as the failure
			// text.
			fail(message);
		} catch (WeatherException e) {
			assertEquals(message, e.getMessage());
		}
	}
}
