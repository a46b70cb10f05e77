/*
 * Keeps a device-location place id, and the weather for it, up to date. The singleton's
 * constructor starts requestLocation at once. A fix, from the last-known location or a single
 * update, goes to an AsyncTask that resolves it and writes "myLoc", "myLocName", "myLocUpdate",
 * "lat" and "lon" to shared preferences. Weather is held in a static cache keyed by place id and
 * refetched by getWeather once its per-id timestamp is older than the "refresh" setting. The
 * updating and locating flags keep requests from overlapping.
 */
package aw.widget.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import aw.awesomewidgets.utils.jointbuddy.WidgetUtils;

import java.util.HashMap;

public class WeatherManager {

	public static WeatherManager instance = null;
	public static HashMap<String, WeatherData> cache = new HashMap<String, WeatherData>();
	private static final Criteria criteria = new Criteria();
	static {
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
	}
	/**
	 * locating is true only while locationListener is registered for a single update. updating is
	 * true from requestLocation's start until it returns early, hands off a fresh fix, or the
	 * update finishes or times out.
	 */
	private boolean locating = false;
	private Handler handler = new Handler();
	private boolean updating = false;
	Context context;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;

	
	private LocationListener locationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			// Clearing the handler drops the pending 60-second timeout, so it cannot run
			// finishLocating and onLocationFailed after a fix has arrived.
			handler.removeCallbacksAndMessages(null); // Cancel the scheduled tasks
			lookupPlace(location);
			finishLocating();
		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

			if (status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
				onLocationFailed();
				finishLocating();	
			}

		}

	};

	
	public static WeatherManager getInstance(Context context){
		if(instance == null)
			instance = new WeatherManager(context);
		return instance;
	}
	
	public WeatherManager(Context context) {
		this.context = context;
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
		this.editor = prefs.edit();
		requestLocation(0);
	}
	
	private void onLocationFailed(){
	}

	private void lookupPlace(Location location) {

		new LocationLookupTask(location).execute();

	}

	private WeatherClient.PlaceResult saveLocation(Location location) {

		WeatherClient.PlaceResult result = null;
		if(location != null && isNetworkAvailable()) {
			try {
				result = WeatherClient.findPlace(location);
			} catch (WeatherException e) {
			
			}
			if (result != null) {
				// The comparison happens before the new id is written. The first lookup compares
				// against "Unknown", so it counts as a change and triggers an immediate fetch and
				// notification.
				boolean locationChanged = !result.woeid.equalsIgnoreCase(prefs.getString("myLoc", "Unknown"));
				editor.putString("myLoc", result.woeid);
				editor.putString("myLocName", result.city);
				editor.putLong("myLocUpdate", System.currentTimeMillis());
				editor.commit();
				if (locationChanged) {
					// This runs on the AsyncTask's background thread, so the network fetch does
					// not block the caller. Passing true bypasses the refresh timer, so weather
					// for the new place is fetched at once.
					cache.put(result.woeid, getWeather(result.woeid,true));
					WidgetUtils.showWeatherNotification(context);
				}
			}
			// Coordinates are saved whenever a lookup was attempted, even if the place search
			// failed, so the map card can still show them.
			editor.putFloat("lat", (float)location.getLatitude());
			editor.putFloat("lon", (float)location.getLongitude());
			editor.commit();
		}
		return result;
	}

	/**
	 * Unlike stopLocationUpdates, this also clears updating, which ends the current request so
	 * requestLocation can run again.
	 */
	private void finishLocating() {
		if (locating) {
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			locationManager.removeUpdates(locationListener);
			locating = false;
		}
		updating = false;
	}

	private void stopLocationUpdates() {
		if (locating) {
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			locationManager.removeUpdates(locationListener);
			locating = false;
		}
	}
	
	private boolean isNetworkAvailable(){
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

		return (activeNetwork != null && activeNetwork.isConnected());
	}
	
	public WeatherData getWeather(String id, boolean overrideTimer){
		WeatherData data = cache.get(id);
		// The stale time is the last fetch time plus the refresh minutes. With the default 60,
		// 60*60000 = 3,600,000 ms, so data fetched at time T is refetched from T+3,600,000 onward.
		long last_update_time = prefs.getLong(id+"_time", 0)+prefs.getInt("refresh", 60)*60000;
		long current_time = System.currentTimeMillis();
		if(data== null || overrideTimer || last_update_time<=current_time){
			// On a failed fetch, the previous cached entry, or null if there was none, is returned
			// unchanged.
			try {
				data = WeatherClient.fetchWeather(id);
				cache.put(id, data);
				editor.putLong(id+"_time", System.currentTimeMillis());
				editor.commit();
			} catch (WeatherException e) {
				
			}
		}
		return data;
	}
	
	public class LocationLookupTask extends AsyncTask<String, String, String> {

		
		Location location;
		
		public LocationLookupTask(Location location){
			this.location = location;
		}
		@Override
		protected String doInBackground(String... params) {

			saveLocation(location);
			return null;

		}

	}
	
	public void requestLocation(int mode) {
		if(updating) return;
		updating = true;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		long last_update_time = prefs.getLong("myLocUpdate", 0) + prefs.getInt("refresh", 60)*60000;
		long current_time = System.currentTimeMillis();
		// Mode 1 forces a new lookup even when the stored location is still fresh
		if (mode != 1 && current_time< last_update_time && !prefs.getString("myLoc", "Unknown").equalsIgnoreCase("Unknown")){
			updating = false;
			return;
		}
		
		
		NetworkInfo activeNetwork = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		if (activeNetwork == null || !activeNetwork.isConnected()) {
			updating = false;
			return;
		}

		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		String bestAvailableProvider = locationManager.getBestProvider(criteria, true);
		if (TextUtils.isEmpty(bestAvailableProvider)) {
			updating = false;
			return;
		}

			Location currentLocation = locationManager.getLastKnownLocation(bestAvailableProvider);

			// A last-known fix less than 600000 ms (10 minutes) old is used directly. updating is
			// released immediately because the lookup then runs on its own task.
			if (currentLocation != null
					&& ((System.currentTimeMillis() - currentLocation.getTime()) < 600000L)) {
				updating = false;
				lookupPlace(currentLocation);

			} else {
				stopLocationUpdates();
				this.locating = true;
				// With a null Looper, callbacks go to the calling thread's looper. This method
				// therefore has to run on a thread that has one, such as the main thread, as the
				// Handler field does.
				locationManager.requestSingleUpdate(bestAvailableProvider, locationListener, null);
				
				handler.removeCallbacksAndMessages(null);
				// Give up if no location arrives within a minute
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						finishLocating();
						onLocationFailed();
					}
				}, 60*1000L);
			}

}
	
}
