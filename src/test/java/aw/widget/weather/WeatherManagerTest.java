/*
 * Checks WeatherManager in four ways: the device's last fix becomes a stored place, weather is
 * cached per woeid until the refresh minutes pass, the last place and weather are kept when
 * services fail, and a stale fix is ignored. setUp clears the singleton and the shared cache and
 * runs AsyncTask work inline, so fetches finish within the call. Fetch times are kept in
 * preferences under "<woeid>_time", which fetchedMinutesAgo moves back to make cached weather old.
 */
package aw.widget.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import aw.awesomewidgets.jointbuddy.R;
import aw.awesomewidgets.utils.jointbuddy.AwesomeService;
import aw.awesomewidgets.utils.jointbuddy.WidgetText;
import aw.widget.widgets.Weather4x2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.StubServer;
import stubserver.WeatherStub;

@RunWith(RobolectricTestRunner.class)
public class WeatherManagerTest {

	/**
	 * The canned answers give this woeid for Paris.
	 */
	static final String PARIS = "615702";

	Context context = RuntimeEnvironment.getApplication();
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

	/** Starts the stand-in server; background tasks run at once; no manager or cache is left over. */
	@Before
	public void setUp() throws Exception {
		StubServer.start();
		WeatherStub.install();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		WeatherManager.instance = null;
		WeatherManager.cache.clear();
	}

	/** The device's last known fix, on every provider, taken that many days ago. */
	static void deviceAt(double lat, double lon, int daysAgo) {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Every provider is enabled with the same fix, so whichever provider the manager asks
		// returns this point.
		for (String provider : manager.getAllProviders()) {
			Location here = new Location(provider);
			here.setLatitude(lat);
			here.setLongitude(lon);
			// A day is 86400000 ms; daysAgo 3 moves the fix 259200000 ms into the past, and the
			// long literal keeps the product from overflowing int.
			here.setTime(System.currentTimeMillis() - daysAgo * 86400000L);
			shadowOf(manager).setProviderEnabled(provider, true);
			shadowOf(manager).setLastKnownLocation(provider, here);
		}
	}

	@Test
	public void deviceLocationGivesTheWidgetThatPlacesWeather() {
		deviceAt(48.85, 2.35, 0);
		// The new widget's creation starts the service intent that is taken below.
		int id = shadowOf(AppWidgetManager.getInstance(context)).createWidget(Weather4x2.class, R.layout.resizablewidgets);
		// Builds AwesomeService from that started intent, runs one start command, then idles the
		// looper so the widget update is posted.
		Robolectric.buildService(AwesomeService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
				.create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(PARIS, prefs.getString("myLoc", null));
		assertEquals("Paris", prefs.getString("myLocName", null));
		assertEquals(48.85f, prefs.getFloat("lat", 0), 0.001f);
		assertEquals(2.35f, prefs.getFloat("lon", 0), 0.001f);
		// The widget's canvas image being set shows the widget was drawn with the fetched data.
		assertNotNull(((ImageView) shadowOf(AppWidgetManager.getInstance(context)).getViewFor(id).findViewById(R.id.mainCanvas)).getDrawable());

		WeatherData shown = AwesomeService.loadWidgetData(context, id, false);
		// The data shown is the cached object itself, so no second fetch took place.
		assertSame(WeatherManager.cache.get(PARIS), shown);
		assertEquals("Paris", WidgetText.getWeatherValue(shown, 40));
		assertEquals("12\u00b0", WidgetText.getWeatherValue(shown, 32));
		assertEquals("Partly Cloudy", WidgetText.getWeatherValue(shown, 30));
		assertEquals("partly-cloudy-day", WidgetText.getConditionIcon(shown));
		// Forecast day 2 gives the range 7° to 13° and a rain icon.
		assertEquals("7\u00b0/13\u00b0", WidgetText.getTempRange(shown, 2));
		assertEquals("rain", WidgetText.getForecastIcon(shown, 2));
	}

	/** Moves the last fetch of a woeid back by some minutes (the clock is the machine's). */
	void fetchedMinutesAgo(String woeid, int minutes) {
		// A minute is 60000 ms; 29 minutes moves the fetch time back by 1740000 ms.
		prefs.edit().putLong(woeid + "_time", System.currentTimeMillis() - minutes * 60000L).commit();
	}

	@Test
	public void weatherIsKeptUntilRefreshMinutesPass() {
		prefs.edit().putInt("refresh", 30).commit();
		WeatherManager manager = WeatherManager.getInstance(context);
		WeatherData first = manager.getWeather(PARIS, false);
		assertEquals(12, first.temperature.getCurrent());

		fetchedMinutesAgo(PARIS, 29);
		// 29 minutes is within the 30-minute refresh, so the same object comes back; at 31 minutes
		// a new object is fetched and then cached, and passing true always fetches again.
		assertSame(first, manager.getWeather(PARIS, false));

		fetchedMinutesAgo(PARIS, 31);
		WeatherData second = manager.getWeather(PARIS, false);
		assertNotSame(first, second);
		assertSame(second, manager.getWeather(PARIS, false));
		assertNotSame(second, manager.getWeather(PARIS, true));
	}

	@Test
	public void failingServicesLeaveTheLastPlaceAndWeather() throws Exception {
		// The place finder answers no place: the device's coordinates are kept, the place stays.
		prefs.edit().putString("myLoc", PARIS).commit();
		// An empty results list means the place finder found no place.
		StubServer.register("query.yahooapis.com", exchange -> StubServer.send(exchange, 200, "text/xml", "<query><results/></query>"));
		deviceAt(59.91, 10.75, 0);
		WeatherManager manager = WeatherManager.getInstance(context);
		assertEquals(PARIS, prefs.getString("myLoc", null));
		assertFalse(prefs.contains("myLocName"));
		// The latitude follows the device's fix even though the place stays Paris and no name is
		// written.
		assertEquals(59.91f, prefs.getFloat("lat", 0), 0.001f);

		WeatherData cached = manager.getWeather(PARIS, false);
		StubServer.register("weather.yahooapis.com", exchange -> StubServer.send(exchange, 200, "text/xml", "<rss><channel"));
		// With the feed broken, a forced refresh hands back the cached object instead of failing.
		assertSame(cached, manager.getWeather(PARIS, true));
	}

	@Test
	public void aDaysOldFixIsNotUsedButAFreshOneIs() {
		deviceAt(59.91, 10.75, 3);
		WeatherManager.getInstance(context);
		// A fix three days old isn't used, so no place is stored.
		assertFalse(prefs.contains("myLoc"));

		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : manager.getAllProviders()) {
			Location fresh = new Location(provider);
			fresh.setLatitude(48.85);
			fresh.setLongitude(2.35);
			fresh.setTime(System.currentTimeMillis());
			// The fresh fix is delivered as a location update; after idling it resolves to Paris.
			shadowOf(manager).simulateLocation(fresh);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PARIS, prefs.getString("myLoc", null));
	}
}
