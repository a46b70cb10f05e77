package aw.awesomewidgets.utils.jointbuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RemoteViews;

import aw.awesomewidgets.jointbuddy.R;
import aw.widget.weather.WeatherData;
import aw.widget.weather.WeatherManager;
import aw.widget.widgets.*;

import java.io.IOException;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Widgets placed through Robolectric's AppWidgetManager: provider update -> AwesomeService ->
 * bitmap and touch zones in the widget's RemoteViews.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AwesomeServiceTest {

	/**
	 * Each simple name must end in a one-digit "WxH" size, which the drawing test parses, and the
	 * order must match that test's zone counts.
	 */
	public static final Class<?>[] PROVIDERS = { Battery1x2.class, Battery1x3.class, Calendar1x1.class,
			Clock2x1.class, Clock2x2.class, Clock3x3.class, Clock4x2.class, Clock4x4.class, Toggle1x1.class,
			Toggle4x1.class, Weather1x1.class, Weather2x1.class, Weather4x2.class };

	/**
	 * Static so that every start within one test reaches the same created service; prepare()
	 * clears it because the next test brings a new application.
	 */
	static ServiceController<AwesomeService> service;
	Application app;
	SharedPreferences prefs;

	/** A cached forecast for "myLoc", so that no widget goes to the network. */
	@Before
	public void setUp() {
		prepare();
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// "myLoc" names the key under which the forecast is cached next, and its time entry is set
		// to now.
		prefs.edit().putString("myLoc", "2487956").putLong("2487956_time", System.currentTimeMillis()).commit();
		WeatherManager.cache.put("2487956", forecast());
	}

	/**
	 * Fresh statics for a new test application, AsyncTasks run on the calling thread (their
	 * results are posted to the main looper), and the providers installed as on a launcher.
	 */
	public static void prepare() {
		Application app = RuntimeEnvironment.getApplication();
		// These singletons would otherwise keep objects built for an earlier test's application;
		// once nulled, each is built again.
		ThemeLoader.instance = null;
		WeatherManager.instance = null;
		// pendingIds is static and would otherwise carry widget ids over from an earlier test.
		AwesomeService.pendingIds.clear();
		service = null;
		// With a direct executor, doInBackground runs inside the service start, and only the
		// result waits for the main-looper idle in runService.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		// Every receiver in this package that handles the widget update action becomes an
		// installed provider, as a launcher would list them.
		for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(
				new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName()), 0)) {
			AppWidgetProviderInfo info = new AppWidgetProviderInfo();
			info.provider = new ComponentName(app, receiver.activityInfo.name);
			widgets.addInstalledProvider(info);
		}
	}

	static WeatherData forecast() {
		WeatherData data = new WeatherData();
		data.location.setCityName("Springfield");
		data.condition.setText("Partly Cloudy");
		data.condition.setCode(30);
		data.temperature.setCurrent(21);
		data.temperature.setLow(14);
		data.temperature.setHigh(24);
		data.wind.setSpeed(16);
		String[] days = { "Mon", "Tue", "Wed", "Thu" };
		int[] codes = { 30, 11, 32, 4 };
		// Day i has low 14 - i and high 24 + i, so day 2 is 12/26, which WidgetTextTest reads back
		// in Fahrenheit as 53°/78°.
		for (int i = 0; i < 4; i++) {
			data.forecasts.addDay(i, days[i]);
			data.forecasts.addCode(i, codes[i]);
			data.forecasts.addLow(i, 14 - i);
			data.forecasts.addHigh(i, 24 + i);
		}
		return data;
	}

	/** Runs every service start the app asked for, then the AsyncTask results and broadcasts. */
	public static void runService() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		// Loops until no start is left, so starts queued while one is being handled also run.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			// Created only on the first intent and reused for later ones, as a running service
			// would be.
			if (service == null) service = Robolectric.buildService(AwesomeService.class, intent).create();
			service.withIntent(intent).startCommand(0, 1);
			// Idling after each start delivers the posted AsyncTask results before the next intent
			// is handled.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Places a widget as a launcher does: the provider's update, then the service it starts. */
	public static int place(Class<?> provider) {
		AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
		@SuppressWarnings("unchecked")
		int id = shadowOf(manager).createWidget((Class<? extends AppWidgetProvider>) provider, R.layout.resizablewidgets);
		runService();
		return id;
	}

	public static View view(int widgetId) {
		return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(widgetId);
	}

	/** The bitmap the service drew for the widget. */
	public static Bitmap bitmap(int widgetId) {
		ImageView canvas = (ImageView) view(widgetId).findViewById(R.id.mainCanvas);
		// Fails with a cast or null error if the service has not yet set a bitmap drawable.
		return ((BitmapDrawable) canvas.getDrawable()).getBitmap();
	}

	void tap(int widgetId) {
		ViewGroup zones = (ViewGroup) view(widgetId).findViewById(R.id.rlMain);
		// Only the first touch zone is clicked, even on widgets that have several.
		zones.getChildAt(0).findViewById(R.id.touch).performClick();
		// The click queues a service start, and runService handles it together with the redraw.
		runService();
	}

	@Test
	public void eachPlacedWidgetIsDrawnWithItsLayersAndTouchZones() throws IOException {
		// Expected touch-zone counts in PROVIDERS order: Toggle4x1 has four, the weather widgets
		// none.
		int[] zones = { 1, 1, 1, 1, 1, 1, 1, 1, 1, 4, 0, 0, 0 };
		for (int i = 0; i < PROVIDERS.length; i++) {
			Class<?> provider = PROVIDERS[i];
			String name = provider.getSimpleName().toLowerCase();
			int id = place(provider);
			assertEquals(name, prefs.getString("w" + id, null));
			Bitmap bitmap = bitmap(id);
			// The digits on either side of the "x" give the size: "clock4x2" means w 4 and h 2, so
			// the bitmap is 320 x 200.
			int w = name.charAt(name.length() - 3) - '0', h = name.charAt(name.length() - 1) - '0';
			assertEquals(name, 80 * w, bitmap.getWidth());
			assertEquals(name, 100 * h, bitmap.getHeight());
			assertEquals(name, zones[i], ((ViewGroup) view(id).findViewById(R.id.rlMain)).getChildCount());
			// Layers drawn over the panel, which alone is a single colour.
			int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
			bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
			assertTrue(name, Arrays.stream(pixels).distinct().count() > 1);
		}
	}

	@Test
	public void customScaleSizesTheCanvasAndItsLayers() {
		// Pixel (5, 5) at the default scale gives the panel colour to compare against.
		int panel = bitmap(place(Clock3x3.class)).getPixel(5, 5);
		prefs.edit().putFloat("customScale", 1.5f).commit();
		Bitmap bitmap = bitmap(place(Clock3x3.class));
		// That is 1.5 times the 240 x 300 of a 3 x 3 widget.
		assertEquals(360, bitmap.getWidth());
		assertEquals(450, bitmap.getHeight());
		// The 240 x 300 panel image grows with the canvas and still covers its corners.
		assertEquals(panel, bitmap.getPixel(5, 5));
		assertEquals(panel, bitmap.getPixel(354, 444));
		// The hour ring, 200 across at (120, 125), grows by the same 1.5.
		assertNotEquals(panel, bitmap.getPixel(30, 187));
		// Scaled, the ring is 300 across around (180, 187.5), so its left edge reaches x 30 while
		// x 10 stays panel.
		assertEquals(panel, bitmap.getPixel(10, 187));
	}

	/**
	 * A launcher gets a copy of the RemoteViews through the system, so the service may recycle its
	 * bitmap after the update; Robolectric applies them in-process, so the copy is made here.
	 */
	@Implements(AppWidgetManager.class)
	public static class CopyingAppWidgetManager extends ShadowAppWidgetManager {
		@Implementation
		@Override
		protected void updateAppWidget(int widgetId, RemoteViews views) {
			// Writing and reading back through a Parcel gives a separate RemoteViews, so a later
			// recycle of the service's bitmap leaves the stored view intact.
			Parcel parcel = Parcel.obtain();
			views.writeToParcel(parcel, 0);
			// Rewinds the parcel, because createFromParcel reads from the current position.
			parcel.setDataPosition(0);
			super.updateAppWidget(widgetId, RemoteViews.CREATOR.createFromParcel(parcel));
			// The parcel is recycled only after the copy has been read out of it.
			parcel.recycle();
		}
	}

	@Test
	@Config(shadows = CopyingAppWidgetManager.class)
	public void toggleTapAdvancesTheStateAndRedrawsTheNextIconInBothPaths() {
		// Runs once with powerU off and once on; resetting wifiOn to 0 makes each run start from
		// Wi-Fi off.
		for (boolean power : new boolean[] { false, true }) {
			prefs.edit().putBoolean("powerU", power).putInt("wifiOn", 0).commit();
			int id = place(Toggle1x1.class);
			// Slot 1 of a widget nobody configured shows toggle 0, Wifi: off is a greyish blue ring.
			assertEquals(0xff89a6bc, bitmap(id).getPixel(40, 30));
			tap(id);
			assertEquals(1, prefs.getInt("wifiOn", 0));
			// After one tap, wifiOn 1 is drawn in the on icon's colour.
			assertEquals(0xff64b5f6, bitmap(id).getPixel(40, 30));
		}
	}

	@Test
	public void batteryBroadcastRedrawsTheBatteryImageAndTexts() {
		int id = place(Battery1x2.class);
		Bitmap before = bitmap(id);
		// With no battery state stored yet, this pixel shows the green image.
		assertEquals(0xff2e7d32, before.getPixel(40, 70));

		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 15)
				.putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_TEMPERATURE, 312)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
		// Delivers the broadcast to the receiver the service registered; the redraw happens only
		// in runService.
		shadowOf(Looper.getMainLooper()).idle();
		runService();

		Bitmap after = bitmap(id);
		assertEquals("15%", WidgetText.getWidgetText(app, 20));
		assertEquals("Discharging", WidgetText.getWidgetText(app, 21));
		// The 11-20 band's image, and new level, status and temperature texts below it.
		assertEquals(0xffe53935, after.getPixel(40, 70));
		// Rows 120 to 199 of the 80 x 200 bitmap hold the texts, so that area must differ.
		assertFalse(Bitmap.createBitmap(before, 0, 120, 80, 80).sameAs(Bitmap.createBitmap(after, 0, 120, 80, 80)));
	}
}
