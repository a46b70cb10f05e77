/*
 * Drives the location dialog of a widget's configuration screen end to end. openDialog stores a
 * weather widget, opens WidgetConfiguration for it and clicks its map to show the LocationDialog.
 * search() types a city, taps Search and idles the main looper. AsyncTask work runs inline and the
 * WeatherManager singleton and cache start empty, so each lookup against the local StubServer has
 * finished before the assertions run. The tests check the toast, the map marker and the temporary
 * "tmpLoc" keys, then the widget's own keys once OK is pressed.
 */
package aw.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import aw.awesomewidgets.jointbuddy.R;
import aw.awesomewidgets.jointbuddy.WidgetsHomeTest;
import aw.awesomewidgets.utils.jointbuddy.AwesomeService;
import aw.awesomewidgets.utils.jointbuddy.WidgetText;
import aw.widget.weather.WeatherManager;
import aw.widget.widgets.WidgetConfiguration;
import aw.widget.widgets.WidgetConfigurationTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import stubserver.WeatherStub;

@RunWith(RobolectricTestRunner.class)
public class LocationTaskTest {

	/**
	 * The widget id; its preference keys are built from it, such as "w7" and "w7loc".
	 */
	static final int WIDGET = 7;

	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	WidgetConfiguration config;
	AlertDialog dialog;

	/** A weather widget's configuration screen, with location editing unlocked; its Location map opens the dialog. */
	@Before
	public void openDialog() throws Exception {
		StubServer.start();
		WeatherStub.install();
		// Runs AsyncTask bodies on the calling thread, so a task started by a click is done once
		// the looper has idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		WeatherManager.instance = null;
		WeatherManager.cache.clear();
		// commit() makes these keys visible to the activity while it is being set up.
		prefs.edit().putString("w" + WIDGET, "weather2x1").putBoolean("l4", true).commit();
		config = Robolectric.buildActivity(WidgetConfiguration.class,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, WIDGET)).setup().get();
		// Every MapView is passed through offline() before use; clicking the configuration
		// screen's map opens the dialog.
		offline(find(config.findViewById(R.id.cardsview), MapView.class)).performClick();
		// Idling runs the fragment transaction, without which the lookup by tag below would find
		// no dialog.
		shadowOf(Looper.getMainLooper()).idle();
		dialog = (AlertDialog) ((DialogFragment) config.getSupportFragmentManager().findFragmentByTag("LocationDialog")).getDialog();
		// The dialog has a MapView of its own, which is also switched offline.
		offline(find(dialog.getWindow().getDecorView(), MapView.class));
	}

	/** Types a city and taps Search. */
	MapView search(String city) {
		// find() returns the first match in depth-first order, so this takes the dialog's first
		// EditText and, below, its first Button as the Search button.
		find(dialog.getWindow().getDecorView(), EditText.class).setText(city);
		find(dialog.getWindow().getDecorView(), Button.class).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The map is looked up again after the search and switched offline before it is returned.
		return offline(find(dialog.getWindow().getDecorView(), MapView.class));
	}

	@Test
	public void knownCityIsShownAndOkMakesItTheWidgetsPlace() {
		MapView map = search("Oslo");

		assertEquals("Location: Oslo", ShadowToast.getTextOfLatestToast());
		// The marker is the last overlay added to the map; its first item's latitude must be
		// within 0.001 of 59.9139.
		Overlay marker = map.getOverlays().get(map.getOverlays().size() - 1);
		assertEquals(59.9139, ((ItemizedIconOverlay<?>) marker).getItem(0).getPoint().getLatitude(), 0.001);
		// A search writes only the temporary keys; the widget's own keys stay unwritten until OK
		// is pressed.
		assertEquals("862592", prefs.getString("tmpLoc", null));
		assertEquals("Oslo", prefs.getString("tmpLocName", null));

		// OK copies the temporary place into the widget's keys w7loc and w7locName, along with the
		// coordinates w7lat and w7lon.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("862592", prefs.getString("w7loc", null));
		assertEquals("Oslo", prefs.getString("w7locName", null));
		assertEquals(59.9139f, prefs.getFloat("w7lat", 0), 0.001f);
		assertEquals(10.7522f, prefs.getFloat("w7lon", 0), 0.001f);
		assertTrue(WidgetsHomeTest.texts(config.findViewById(R.id.cardsview)).contains("Current Location: Oslo"));

		Robolectric.setupService(AwesomeService.class);
		// With the service set up, the widget's data comes from the stub feed for the stored
		// woeid; value 32 gives its temperature text, here -4° for Oslo.
		assertEquals("-4\u00b0", WidgetText.getWeatherValue(AwesomeService.loadWidgetData(config, WIDGET, false), 32));
	}

	@Test
	public void unknownOrEmptyCityToastsAndStoresNothing() {
		// An unknown city and an empty string take the same path. Resetting ShadowToast each round
		// makes the assertion see this round's toast.
		for (String city : new String[]{"Atlantis", ""}) {
			ShadowToast.reset();
			search(city);
			assertEquals("Unknown Location", ShadowToast.getTextOfLatestToast());
			assertFalse(prefs.contains("tmpLoc"));
		}
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Since no search succeeded, OK leaves the widget's location unset.
		assertFalse(prefs.contains("w7loc"));
	}

	@Test
	public void cityWithASpaceOrPassedAsOneStringIsFound() {
		search("New York");
		assertEquals("Location: New York", ShadowToast.getTextOfLatestToast());

		// Builds a LocationTask directly with id 11 and hands it the city as a single execute
		// argument, so the dialog's text field plays no part.
		new LocationTask(config, find(dialog.getWindow().getDecorView(), MapView.class), 11).execute("Tokyo");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Location: Tokyo", ShadowToast.getTextOfLatestToast());
		assertEquals("1118370", prefs.getString("tmpLoc", null));
	}

	static MapView offline(MapView map) {
		WidgetConfigurationTest.offline(map);
		return map;
	}

	static <T extends View> T find(View view, Class<T> type) {
		// Pre-order depth-first search: the view itself is checked before its children, and null
		// comes back if nothing in the tree matches.
		if (type.isInstance(view)) return type.cast(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) return found;
		}
		return null;
	}
}
