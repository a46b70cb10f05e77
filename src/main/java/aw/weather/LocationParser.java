/*
 * Turns a weather JSON response into an android Location by reading lat and lon from its "coord"
 * object, ignoring the other fields. Malformed JSON or a missing key reaches the caller as
 * JSONException.
 */
package aw.weather;

import android.location.Location;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationParser {

	public static Location parseLocation(String jsonWeather) throws JSONException {
		// "city" is only the provider name; the Location carries no time or accuracy.
		Location  location = new Location("city");

		fillCoordinates(new JSONObject(jsonWeather), location);

		return location;
	}

	private static JSONObject getJsonObject(String objectTag, JSONObject parentObject) throws JSONException {
		return parentObject.getJSONObject(objectTag);
	}

	private static void fillCoordinates(JSONObject currentWeatherObject, Location location) throws JSONException {
		JSONObject coord = getJsonObject("coord", currentWeatherObject);
		location.setLatitude(readCoordinate("lat", coord));
		location.setLongitude(readCoordinate("lon", coord));
	}

	private static float readCoordinate(String coordinateTag, JSONObject coord) throws JSONException {
		// The value passes through float, so coordinates keep about seven significant digits.
		return (float) coord.getDouble(coordinateTag);
	}
}
