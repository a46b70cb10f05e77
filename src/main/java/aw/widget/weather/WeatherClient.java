/*
 * Fetches weather from a remote XML feed and resolves coordinates to a place id and city name.
 * Both public methods open a connection through WidgetUtils, stream the body into a pull parser
 * from one shared namespace-aware factory, and walk the events to the end of the document. The
 * connection is disconnected in finally. findPlace supplies the woeid that fetchWeather needs.
 * Parse, number-format and I/O failures surface as recoverable WeatherExceptions carrying the
 * no_weather_data string resource.
 */
package aw.widget.weather;

import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import aw.awesomewidgets.jointbuddy.R;
import aw.awesomewidgets.utils.jointbuddy.WidgetUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class WeatherClient {

	/**
	 * Latitude and longitude echo the input location. findPlace returns this object only once
	 * woeid is set; city stays null if no city element was found.
	 */
	public static class PlaceResult {
		public String woeid = null;
		public double longitude;
		public double latitude;
		public String city;

	}

	/**
	 * Created once in the static block; each call takes its own parser from it.
	 */
	private static XmlPullParserFactory parserFactory;

	static {
		try {
			parserFactory = XmlPullParserFactory.newInstance();
			parserFactory.setNamespaceAware(true);
		} catch (XmlPullParserException e) {
			Log.e("Weather", "Could not instantiate XmlPullParserFactory", e);
		}
	}

	static public WeatherData fetchWeather(String woeid) throws WeatherException {
		HttpURLConnection con = null;
		try {
			con = WidgetUtils.openConnection(buildWeatherUrl(woeid));
			XmlPullParser parser = parserFactory.newPullParser();

			InputStreamReader reader = new InputStreamReader(con.getInputStream());
			parser.setInput(reader);

			WeatherData weather = new WeatherData();

			// Parse!
			int eventType = parser.getEventType();
			// Counts the forecast elements seen so far and serves as the list index, so forecasts
			// are stored in document order starting at 0.
			int dayCount = 0;
			while (eventType != XmlPullParser.END_DOCUMENT) {

				if (eventType == XmlPullParser.START_TAG && "condition".equals(parser.getName())) {
					// Attribute order does not matter: each recognised name updates its own field,
					// and unknown attributes are ignored.
					for (int i = parser.getAttributeCount() - 1; i >= 0; i--) {
						if ("temp".equals(parser.getAttributeName(i))) {
							weather.temperature.setCurrent(Integer.parseInt(parser.getAttributeValue(i)));
						} else if ("code".equals(parser.getAttributeName(i))) {
							weather.condition.setCode(Integer.parseInt(parser.getAttributeValue(i)));
						} else if ("text".equals(parser.getAttributeName(i))) {
							weather.condition.setText(parser.getAttributeValue(i));
						}
					}
				} else if (eventType == XmlPullParser.START_TAG && "forecast".equals(parser.getName())) {
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						if ("code".equals(parser.getAttributeName(i))) {
							weather.forecasts.addCode(dayCount, Integer.parseInt(parser.getAttributeValue(i)));
						}else if ("low".equals(parser.getAttributeName(i))) {
							// Only the first forecast, index 0, also sets the headline low and
							// high, so today's range comes from the forecast rather than from the
							// condition element.
							if(dayCount==0)weather.temperature.setLow(Integer.parseInt(parser.getAttributeValue(i)));
							weather.forecasts.addLow(dayCount, Integer.parseInt(parser.getAttributeValue(i)));
						} else if ("high".equals(parser.getAttributeName(i))) {
							if(dayCount==0)weather.temperature.setHigh(Integer.parseInt(parser.getAttributeValue(i)));
							weather.forecasts.addHigh(dayCount, Integer.parseInt(parser.getAttributeValue(i)));
						} else if ("text".equals(parser.getAttributeName(i))) {
							weather.forecasts.addText(dayCount, parser.getAttributeValue(i));
						} else if ("day".equals(parser.getAttributeName(i))) {
							weather.forecasts.addDay(dayCount, parser.getAttributeValue(i));
						}
					}
					dayCount++;
				} else if (eventType == XmlPullParser.START_TAG && "wind".equals(parser.getName())) {
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						if ("speed".equals(parser.getAttributeName(i))) {
							weather.wind.setSpeed(Float.parseFloat(parser.getAttributeValue(i)));
						}
					}
				}else if(eventType == XmlPullParser.START_TAG && "location".equals(parser.getName())){
					// City and country show "--" when the element lacks those attributes.
					String region = null, city = "--", country = "--";
					for(int i = parser.getAttributeCount() - 1; i>=0; i--){
						if("city".equals(parser.getAttributeName(i))){
							city = parser.getAttributeValue(i);
						}else if("region".equals(parser.getAttributeName(i))){
							region = parser.getAttributeValue(i);
						}else if("country".equals(parser.getAttributeName(i))){
							country = parser.getAttributeValue(i);
						}
					}
					if(TextUtils.isEmpty(region)){
					}
					weather.location.setCityName(city);
					weather.location.setCityId(country);
				}
					



				// The parser advances after every branch, including unmatched tags and text. The
				// loop ends only at END_DOCUMENT or when the parser throws.
				eventType = parser.next();
			}

			return weather;

		} catch (NumberFormatException e) {
			throw new WeatherException(true, R.string.no_weather_data, "Error parsing weather feed XML.", e);
		} catch (XmlPullParserException e) {
			throw new WeatherException(true, R.string.no_weather_data, "Error parsing weather feed XML.", e);
		} catch (IOException e) {
			throw new WeatherException(true, R.string.no_weather_data, "Error parsing weather feed XML.", e);
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}

	static public PlaceResult findPlace(Location location) throws WeatherException {

		PlaceResult result = new PlaceResult();

		String woeid = null; // Taking only the last one of the results

		result.latitude = location.getLatitude();
		result.longitude = location.getLongitude();

		HttpURLConnection con = null;
		try {
			con = WidgetUtils.openConnection(buildPlaceUrl(location));
			XmlPullParser parser = parserFactory.newPullParser();
			InputStreamReader reader = new InputStreamReader(con.getInputStream());
			parser.setInput(reader);

			int eventType = parser.getEventType();
			String text;
			boolean readWoeid = false;
			boolean readCity = false;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// getName is null for text events; the equals checks tolerate that because the
				// constant string is the receiver.
				String name = parser.getName();
				if (eventType == XmlPullParser.START_TAG && "woeid".equals(name)) {
					readWoeid = true;
				} else if (eventType == XmlPullParser.TEXT) {
					text = parser.getText();
					if (readWoeid) {
						woeid = text;
					}
				}

				if (eventType == XmlPullParser.START_TAG && "city".equalsIgnoreCase(name)) {
					readCity = true;
				} else if (eventType == XmlPullParser.TEXT) {
					text = parser.getText();

					if (readCity) {
						result.city = text;
					}
				}

				// Any end tag clears both flags, so only text directly inside a woeid or city
				// element is captured. When there are several results, later values overwrite
				// earlier ones.
				if (eventType == XmlPullParser.END_TAG) {
					readWoeid = false;
					readCity = false;
				}

				eventType = parser.next();
			}

			if (!TextUtils.isEmpty(woeid))
				result.woeid = woeid;

		} catch (IOException e) {
			throw new WeatherException(true, R.string.no_weather_data, "Error parsing place search XML", e);
		} catch (XmlPullParserException e) {
			throw new WeatherException(true, R.string.no_weather_data, "Error parsing place search XML", e);
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}

		// A feed with no woeid, or only an empty one, becomes an error rather than a result with a
		// null id.
		if (result.woeid == null) {
			throw new WeatherException(true, R.string.no_weather_data, "No WOEIDs found nearby.");
		}

		return result;
	}

	private static String buildPlaceUrl(Location location) {

		// Latitude and longitude are joined by an encoded comma inside the encoded query, using
		// Java's default double formatting.
		return "http://query.yahooapis.com/v1/public/yql?q=select%20*%20from%20geo.placefinder%20where%20text%3D%22"+location.getLatitude()+"%2C"+location.getLongitude()+"%22%20and%20gflags%3D%22R%22";
	}

	private static String buildWeatherUrl(String woeid) {

		// The unit parameter asks for metric values, which matches the km/h note on Wind.
		return "http://weather.yahooapis.com/forecastrss?w=" + woeid + "&u=c";
	}
}
