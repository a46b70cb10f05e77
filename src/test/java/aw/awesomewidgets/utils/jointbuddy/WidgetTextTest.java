/*
 * Checks the strings WidgetText gives for text-type ids: clock texts, battery texts from stored
 * preferences, and weather texts from a WeatherData. Unit switches (timeU, tempU, windU) are read
 * from the preferences, and the weather ones through the static AwesomeService.prefs. setUp
 * therefore points that static at this test's preferences and tearDown resets it, so nothing
 * carries into other tests. Missing or empty weather must give fallback strings instead of
 * throwing.
 */
package aw.awesomewidgets.utils.jointbuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import aw.widget.weather.WeatherData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Text types and units of the text layers. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTextTest {

	Application app;
	SharedPreferences prefs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// The weather units are read as the service read them in its onCreate.
		AwesomeService.prefs = prefs;
	}

	@After
	public void tearDown() {
		// The static would otherwise keep this test's preferences for every later test.
		AwesomeService.prefs = null;
	}

	@Test
	public void timeFollowsTheTwelveHourSwitch() {
		prefs.edit().putBoolean("timeU", false).commit();
		// With timeU off, text 1 has two-digit hours, and text 2 equals getHour as a number.
		assertTrue(WidgetText.getWidgetText(app, 1).matches("\\d\\d:\\d\\d"));
		assertEquals(Integer.parseInt(WidgetText.getHour()), Integer.parseInt(WidgetText.getWidgetText(app, 2)));

		prefs.edit().putBoolean("timeU", true).commit();
		// With timeU on, the hour has one or two digits and text 2 equals get12Hour.
		assertTrue(WidgetText.getWidgetText(app, 1).matches("1?\\d:\\d\\d"));
		assertEquals(WidgetText.get12Hour(), WidgetText.getWidgetText(app, 2));
		assertTrue(WidgetText.getWidgetText(app, 7).startsWith(WidgetText.getWidgetText(app, 8)));
		assertTrue(WidgetText.getWidgetText(app, 13).endsWith(WidgetText.getWidgetText(app, 14)));
		// Text type 15 gives "N/A".
		assertEquals("N/A", WidgetText.getWidgetText(app, 15));
	}

	@Test
	public void batteryTextsUseTheStoredStateAndTemperatureUnit() {
		// Nothing stored gives the defaults: level 100%, status Unknown, temperature "--".
		assertEquals("100%", WidgetText.getWidgetText(app, 20));
		assertEquals("Unknown", WidgetText.getWidgetText(app, 21));
		assertEquals("--", WidgetText.getWidgetText(app, 22));

		prefs.edit().putInt("batteryTemp", 250).putBoolean("tempU", true).commit();
		// 250 tenths is 25.0°C, and 25 × 9 / 5 + 32 gives 77.0°F.
		assertEquals("77.0\u00b0F", WidgetText.getWidgetText(app, 22));
	}

	@Test
	public void weatherTextsFollowTheUnitSwitches() {
		WeatherData data = AwesomeServiceTest.forecast();
		// Type 31 is the wind speed and type 33 the high, 24.
		assertEquals("16 km/h", WidgetText.getWeatherValue(data, 31));
		assertEquals("24\u00b0", WidgetText.getWeatherValue(data, 33));

		prefs.edit().putBoolean("windU", true).putBoolean("tempU", true).commit();
		// 16 km/h is 9.94 mph, shown rounded as 10; 21°C is 69.8°F and low 14°C is 57.2°F, shown
		// as 69 and 57.
		assertEquals("10 mph", WidgetText.getWeatherValue(data, 31));
		assertEquals("69\u00b0", WidgetText.getWeatherValue(data, 32));
		assertEquals("57\u00b0", WidgetText.getWeatherValue(data, 34));
		// Forecast indexes start at 1: index 3 is day 2, with low 12°C and high 26°C, giving 53°
		// and 78°; index 4 is Thu with code 4.
		assertEquals("53\u00b0/78\u00b0", WidgetText.getTempRange(data, 3));
		assertEquals("Thu", WidgetText.getForecastDay(data, 4));
		assertEquals("storm", WidgetText.getForecastIcon(data, 4));
	}

	@Test
	public void missingWeatherGivesFallbacksNotErrors() {
		// Null data gives "N/A", "nd", "--" and "--/--" instead of an exception.
		assertEquals("N/A", WidgetText.getWeatherValue(null, 32));
		assertEquals("nd", WidgetText.getConditionIcon(null));
		assertEquals("--", WidgetText.getForecastDay(null, 1));
		assertEquals("--/--", WidgetText.getTempRange(null, 1));

		// Data before the feed answered: no condition yet, no forecast days.
		WeatherData empty = new WeatherData();
		// Data with no condition and no forecast days gives the same fallbacks as null.
		assertEquals("nd", WidgetText.getConditionIcon(empty));
		assertEquals("N/A", WidgetText.getWeatherValue(empty, 30));
		assertEquals("N/A", WidgetText.getWeatherValue(empty, 40));
		assertEquals("--", WidgetText.getForecastDay(empty, 2));
		assertEquals("nd", WidgetText.getForecastIcon(empty, 2));
		assertEquals("--/--", WidgetText.getTempRange(empty, 2));
	}
}
