/*
 * Checks that a full refresh (requestRefresh with type 0) posts or removes the ongoing battery
 * notification (id 2) and the weather notification (id 3). Which of them show depends on the
 * nBattery and nWeather preferences. The content comes from the stored battery values and from the
 * weather cached under the location id in myLoc. WeatherManager.cache is static, so tearDown
 * empties it and no test sees another's forecast.
 */
package aw.awesomewidgets.utils.jointbuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import aw.awesomewidgets.jointbuddy.R;
import aw.widget.weather.WeatherData;
import aw.widget.weather.WeatherManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

	Application app;
	SharedPreferences prefs;
	ShadowNotificationManager notifications;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@After
	public void tearDown() {
		// The cache is static and outlives each test's application, so it is emptied here.
		WeatherManager.cache.clear();
	}

	/** Caches weather for the stored current location, as the weather manager does. */
	private void cacheWeather(String text, int celsius) {
		WeatherData data = new WeatherData();
		data.condition.setText(text);
		data.temperature.setCurrent(celsius);
		// The id stored under myLoc is the key the notification code looks up in the cache.
		prefs.edit().putString("myLoc", "2459115").commit();
		WeatherManager.cache.put("2459115", data);
	}

	private String icon(int id) {
		// Resolves the small icon to its resource entry name, so tests can compare names such as
		// xw_21 for which no R constant is referenced.
		return app.getResources().getResourceEntryName(notifications.getNotification(id).getSmallIcon().getResId());
	}

	@Test
	public void batteryNotificationShowsTheLevelWithNBatteryAndGoesWithout() {
		prefs.edit().putBoolean("nBattery", true).putInt("batteryLevel", 57).putString("batteryStatus", "Full").commit();
		AwesomeService.requestRefresh(app, 0);

		Notification shown = notifications.getNotification(2);
		// The small icon is chosen per level: 57 gives xb57.
		assertEquals(R.drawable.xb57, shown.getSmallIcon().getResId());
		assertEquals("Battery Level: 57%", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Battery Status: Full", shown.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(Notification.FLAG_ONGOING_EVENT, shown.flags & Notification.FLAG_ONGOING_EVENT);

		prefs.edit().putBoolean("nBattery", false).commit();
		AwesomeService.requestRefresh(app, 0);
		assertNull(notifications.getNotification(2));
	}

	@Test
	public void weatherNotificationShowsTheCachedTemperatureWithNWeatherAndGoesWithout() {
		cacheWeather("Sunny", 21);
		prefs.edit().putBoolean("nWeather", true).commit();
		AwesomeService.requestRefresh(app, 0);

		Notification shown = notifications.getNotification(3);
		// Temperature 21 gives the icon xw21.
		assertEquals(R.drawable.xw21, shown.getSmallIcon().getResId());
		assertEquals("Current Temperature: 21\u00b0", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("The Weather Is Sunny", shown.extras.getString(Notification.EXTRA_TEXT));
		// Minus is "_"; with tempU the icon shows Fahrenheit.
		cacheWeather("Snow", -21);
		// Re-posts notification 3 directly, without a full refresh, replacing the earlier one.
		WidgetUtils.showWeatherNotification(app);
		assertEquals("xw_21", icon(3));
		prefs.edit().putBoolean("tempU", true).commit();
		WidgetUtils.showWeatherNotification(app);
		// -21°C is -5.8°F; the expected name xw_5 shows the icon uses -5.
		assertEquals("xw_5", icon(3));

		prefs.edit().putBoolean("nWeather", false).commit();
		AwesomeService.requestRefresh(app, 0);
		assertNull(notifications.getNotification(3));
	}

	@Test
	public void noNotificationWhileNotSetOrWithoutWeather() {
		// Stored battery data and cached weather alone post nothing while neither nBattery nor
		// nWeather is set.
		prefs.edit().putInt("batteryLevel", 40).commit();
		cacheWeather("Rain", 12);
		AwesomeService.requestRefresh(app, 0);
		assertEquals(0, notifications.size());

		prefs.edit().putBoolean("nWeather", true).commit();
		// Weather with no condition text, and then no cached weather at all, both leave
		// notification 3 unposted even with nWeather set.
		cacheWeather(null, 12);
		AwesomeService.requestRefresh(app, 0);
		WeatherManager.cache.clear();
		AwesomeService.requestRefresh(app, 0);
		assertEquals(0, notifications.size());
	}
}
