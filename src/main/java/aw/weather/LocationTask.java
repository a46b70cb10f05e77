/*
 * Looks up a place typed by the user on a worker thread and shows it on a map. doInBackground
 * fetches current-weather JSON for the query, reads its coordinates and asks WeatherClient for the
 * matching place. onPostExecute runs on the UI thread and either reports an unknown location or
 * centres the map on the place and saves it under temporary preference keys.
 */
package aw.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import aw.awesomewidgets.utils.jointbuddy.WidgetUtils;
import aw.widget.weather.WeatherClient;
import aw.widget.weather.WeatherClient.PlaceResult;
import aw.widget.weather.WeatherData;
import aw.widget.weather.WeatherException;

import org.holoeverywhere.widget.Toast;
import org.json.JSONException;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

public class LocationTask extends AsyncTask {

	int zoom;
	MapView mapView; 
	Context context;
	SharedPreferences.Editor prefsEditor;
	WeatherData weatherData = new WeatherData();
	SharedPreferences prefs;
	
	public LocationTask(Context ctx, MapView map, int zoom) {
		this.mapView = map;
		this.zoom = zoom;
		this.context = ctx;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefsEditor = prefs.edit();
	}

	/**
	 * Only the first param is used. A failed fetch, a JSON error or a WeatherException each leave
	 * result null, which applyLocation reports as "Unknown Location".
	 */
	protected PlaceResult findLocation(String... params) {
		PlaceResult result = null;
		String jsonWeather = WeatherFetcher.fetchWeather(params[0]);
		if (jsonWeather != null) {
			try {
				Location location = LocationParser.parseLocation(jsonWeather);
				if (location != null) {
					try {
						result = WeatherClient.findPlace(location);
					} catch (WeatherException e) {
						e.printStackTrace();
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	protected void applyLocation(PlaceResult result) {
		super.onPostExecute(result);
		// A place without a woeid counts as not found, since the woeid is what gets saved as the
		// location.
		if(result == null || result.woeid == null){
			Toast.makeText(context, "Unknown Location", Toast.LENGTH_SHORT).show();
			return;
		}
		Toast.makeText(context, "Location: "+result.city, Toast.LENGTH_SHORT).show();
		
		final GeoPoint point = new GeoPoint(result.latitude, result.longitude);
		WidgetUtils.showLocationOnMap(context, mapView, point);
		
		// The place is stored under tmp keys, separate from other location keys; commit writes
		// synchronously on the UI thread.
		prefsEditor.putString("tmpLoc", result.woeid);
		prefsEditor.putString("tmpLocName", result.city);
		prefsEditor.putFloat("tmpLat", (float) result.latitude);
		prefsEditor.putFloat("tmpLon", (float) result.longitude);
		prefsEditor.commit();
	}

	@Override
	protected Object doInBackground(Object... params) {
		// The raw task hands over an Object array, so the query is cast on its own.
		return findLocation((String) params[0]);
	}

	@Override
	protected void onPostExecute(Object result) {
		applyLocation((PlaceResult) result);
	}

}
