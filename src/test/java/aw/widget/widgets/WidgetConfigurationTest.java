/*
 * Robolectric tests that drive the WidgetConfiguration activity for widgets placed through the
 * shadow AppWidgetManager, then check the default SharedPreferences, the activity result, the
 * dialog fragments on show and the bitmap the widget draws. The static helpers carry the shared
 * steps. place makes a widget. configure starts the activity with that widget id, turns its maps
 * offline before start and idles the main looper. click and find tap views by their text.
 * runService replays the queued AwesomeService starts so the widget is redrawn. Preferences
 * written in a test stay for the rest of that test, so a later configure call sees keys set
 * earlier.
 */
package aw.widget.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import aw.awesomewidgets.jointbuddy.R;
import aw.awesomewidgets.jointbuddy.WidgetsHomeTest;
import aw.awesomewidgets.utils.jointbuddy.AwesomeService;
import aw.widget.dialogs.LocationDialog;
import aw.widget.dialogs.ToggleDialog;
import aw.widget.dialogs.UpgradeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.TilesOverlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetConfigurationTest {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	/**
	 * Runs what has been posted to the main looper so far; posted work such as clicks, dialog
	 * shows and fragment commits takes effect only after this call.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Places a widget as the launcher does: the provider's onUpdate stores "w<id>". */
	static int place(Class<? extends AppWidgetProvider> provider) {
		// Each call makes a new widget with the resizablewidgets layout and returns its fresh id,
		// so tests that place twice get two separate widgets.
		return shadowOf(AppWidgetManager.getInstance(app())).createWidget(provider, R.layout.resizablewidgets);
	}

	/** Starts the configure activity for a widget, with its maps kept off the network. */
	static ActivityController<WidgetConfiguration> configure(int widgetId) {
		Intent intent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		// Only create() runs here, so the layout inflated in onCreate can be taken offline before
		// start and resume let any map load tiles.
		ActivityController<WidgetConfiguration> controller = Robolectric.buildActivity(WidgetConfiguration.class, intent).create();
		offline(controller.get().getWindow().getDecorView());
		// Follows the launch order of a real start; visible() attaches the window so clicks, menus
		// and dialogs work on it.
		controller.start().postCreate(null).resume().visible();
		idle();
		return controller;
	}

	/** Keeps every map under the view and its tile overlays off the network. */
	public static void offline(View view) {
		// Walks the tree depth first; each TilesOverlay has its own data-connection switch, so the
		// MapView alone is not enough.
		if (view instanceof MapView) {
			((MapView) view).setUseDataConnection(false);
			for (Overlay overlay : ((MapView) view).getOverlays()) {
				if (overlay instanceof TilesOverlay) ((TilesOverlay) overlay).setUseDataConnection(false);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) offline(((ViewGroup) view).getChildAt(i));
		}
	}

	static String cards(Activity activity) {
		// Tests only check the result with contains, so the order and separators that
		// WidgetsHomeTest.texts uses do not matter here.
		return WidgetsHomeTest.texts(activity.findViewById(R.id.cardsview));
	}

	/** Taps the first text under root that reads text, through its nearest clickable parent. */
	static void click(View root, String text) {
		// If no text matches, find returns null and the loop below throws NullPointerException,
		// which fails the test at the bad label.
		View view = find(root, text);
		while (!view.hasOnClickListeners()) view = (View) view.getParent();
		view.performClick();
		idle();
	}

	static View find(View view, String text) {
		// Matches the whole text exactly, in pre-order, so the first match in tree order wins;
		// null means nothing under this view reads the text.
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The dialog fragment on show, or null. */
	static DialogFragment dialog(WidgetConfiguration config, String tag) {
		// Null when no fragment has this tag, which tests use to prove a dialog was not opened.
		return (DialogFragment) config.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** Runs every AwesomeService start that was asked for, as the system would, and draws. */
	static void runService() {
		// Makes any AsyncTask start at once on the calling thread, so the service's work is done
		// before onStartCommand returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// One service instance takes every start, as the system keeps a single running service.
		AwesomeService service = Robolectric.buildService(AwesomeService.class).create().get();
		// getNextStartedService removes each start it returns, so the loop drains the queue;
		// starts for other components are consumed and skipped.
		for (Intent next; (next = shadowOf(app()).getNextStartedService()) != null;) {
			if (next.getComponent().getClassName().equals(AwesomeService.class.getName())) {
				service.onStartCommand(next, 0, 1);
				idle();
			}
		}
	}

	/** The bitmap the widget shows. */
	static Bitmap drawn(int id) {
		// getViewFor inflates the RemoteViews the widget holds now, so this reads the latest draw;
		// a non-bitmap drawable would throw ClassCastException.
		View widget = shadowOf(AppWidgetManager.getInstance(app())).getViewFor(id);
		return ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.mainCanvas)).getDrawable()).getBitmap();
	}

	@Test
	public void clockSavesAtOnceAndIsRendered() {
		int id = place(Clock2x1.class);
		// A clock needs no choices, so the activity saves and finishes during configure, without
		// Apply.
		WidgetConfiguration config = configure(id).get();

		assertTrue(config.isFinishing());
		assertTrue(prefs().contains("w" + id + "w"));
		assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
		assertEquals(id, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

		runService();
		// A width above zero shows that the service put a drawn bitmap into the widget's canvas.
		assertTrue(drawn(id).getWidth() > 0);
	}

	@Test
	public void toggleRowOneStoresTheChoiceAndTheWidgetShowsAndSwitchesIt() {
		int id = place(Toggle4x1.class);
		WidgetConfiguration config = configure(id).get();
		String shown = cards(config);
		assertTrue(shown, shown.contains("Toggle Settings"));
		assertTrue(shown.contains("Setup Toggle #4") && !shown.contains("Setup Toggle #5"));
		assertTrue(shown.contains("Selected: Wifi Toggle") && shown.contains("Selected: Bluetooth Toggle"));
		prefs().edit().putInt("wifiOn", 1).commit(); // Wifi on draws another icon than GPS off
		runService();
		// The copy keeps this draw's pixels so they can be compared after the redraw that follows
		// Apply.
		Bitmap before = drawn(id).copy(Bitmap.Config.ARGB_8888, false);

		click(config.findViewById(R.id.cardsview), "Setup Toggle #1");
		ListView list = ((AlertDialog) dialog(config, "ToggleDialog").getDialog()).getListView();
		// Position and id 5 are the entry that the card then names as GPS Toggle, and the row
		// stores that index under "w<id>t1".
		list.performItemClick(list.getAdapter().getView(5, null, list), 5, 5);
		idle();
		assertEquals(5, prefs().getInt("w" + id + "t1", -1));
		assertTrue(cards(config).contains("Selected: GPS Toggle"));

		shadowOf(config).clickMenuItem(R.id.apply);
		runService();
		assertFalse(before.sameAs(drawn(id)));
		// Each touch zone sends "<toggle>:<id>"; slot 2 is unset and switches what its row names.
		ViewGroup zones = (ViewGroup) shadowOf(AppWidgetManager.getInstance(app())).getViewFor(id).findViewById(R.id.rlMain);
		// Each getNextStartedService call pops one start, so each assertion reads the start made
		// by its own click.
		zones.getChildAt(0).findViewById(R.id.touch).performClick();
		assertEquals("5:" + id, shadowOf(app()).getNextStartedService().getAction());
		zones.getChildAt(1).findViewById(R.id.touch).performClick();
		assertEquals("1:" + id, shadowOf(app()).getNextStartedService().getAction());
	}

	@Test
	public void toggleRowsAfterTheFirstNeedL3() {
		WidgetConfiguration config = configure(place(Toggle4x1.class)).get();
		// Without "l3" the second row opens UpgradeDialog instead of ToggleDialog.
		click(config.findViewById(R.id.cardsview), "Setup Toggle #2");
		assertTrue(dialog(config, "UpgradeDialog") instanceof UpgradeDialog);
		assertNull(dialog(config, "ToggleDialog"));

		prefs().edit().putBoolean("l3", true).commit();
		// A fresh widget and activity are configured after the key is written, and the same row
		// then opens ToggleDialog.
		config = configure(place(Toggle4x1.class)).get();
		click(config.findViewById(R.id.cardsview), "Setup Toggle #2");
		assertTrue(dialog(config, "ToggleDialog") instanceof ToggleDialog);
	}

	@Test
	public void weatherMapOpensLocationDialogOnlyWithL4() {
		WidgetConfiguration config = configure(place(Weather1x1.class)).get();
		assertTrue(cards(config).contains("Location Settings"));
		assertFalse(cards(config).contains("Toggle Settings"));
		// Without "l4" a tap on the map opens UpgradeDialog.
		config.findViewById(R.id.map_view).performClick();
		idle();
		assertTrue(dialog(config, "UpgradeDialog") instanceof UpgradeDialog);

		prefs().edit().putBoolean("l4", true).commit();
		config = configure(place(Weather1x1.class)).get();
		config.findViewById(R.id.map_view).performClick();
		// Commits the dialog fragment now, so its dialog and map exist before they are taken
		// offline.
		config.getSupportFragmentManager().executePendingTransactions();
		// The dialog has its own window, so its map is not under the activity's decor view that
		// configure already took offline.
		offline(dialog(config, "LocationDialog").getDialog().getWindow().getDecorView());
		idle();
		assertTrue(dialog(config, "LocationDialog") instanceof LocationDialog);
		assertTrue(dialog(config, "LocationDialog").getDialog().isShowing());
	}

	@Test
	public void adsCardShowsOnlyWithoutL1() {
		// Without "l1" the cards include Remove Ads; once "l1" is set, a new activity leaves that
		// card out.
		assertTrue(cards(configure(place(Toggle1x1.class)).get()).contains("Remove Ads"));

		prefs().edit().putBoolean("l1", true).commit();
		assertFalse(cards(configure(place(Toggle1x1.class)).get()).contains("Remove Ads"));
	}

	@Test
	public void applySavesWhetherTheWidgetShowsWeatherAndFinishesOk() {
		int toggle = place(Toggle1x1.class);
		WidgetConfiguration config = configure(toggle).get();
		// Unlike the clock, a toggle widget waits for Apply.
		assertFalse(config.isFinishing());
		assertNotNull(shadowOf(config).getOptionsMenu().findItem(R.id.apply));
		shadowOf(config).clickMenuItem(R.id.apply);
		assertTrue(config.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
		assertEquals(toggle, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		// The defaults are the opposite of the expected values, so a missing key fails both
		// checks.
		assertFalse(prefs().getBoolean("w" + toggle + "w", true));

		int weather = place(Weather4x2.class);
		shadowOf(configure(weather).get()).clickMenuItem(R.id.apply);
		assertTrue(prefs().getBoolean("w" + weather + "w", false));
	}

	@Test
	public void leavingUnsavedDeletesTheWidgetButASavedOneStays() {
		int id = place(Toggle4x1.class);
		ActivityController<WidgetConfiguration> controller = configure(id);
		// Ending the activity without Apply cancels and removes the "w<id>" key that the provider
		// stored when the widget was placed.
		controller.pause().stop().destroy();
		assertTrue(controller.get().isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
		assertFalse(prefs().contains("w" + id));

		int saved = place(Toggle4x1.class);
		controller = configure(saved);
		shadowOf(controller.get()).clickMenuItem(R.id.apply);
		controller.pause().stop().destroy();
		// After Apply the same lifecycle end keeps the provider's stored value.
		assertEquals("toggle4x1", prefs().getString("w" + saved, null));
	}

	@Test
	public void missingThemeShowsRetryCardWhoseYesRetriesAndNoCloses() {
		// Id 42 was never placed, so no "w42" key exists and the activity shows the Theme Error
		// card.
		WidgetConfiguration config = configure(42).get();
		assertTrue(cards(config).contains("Theme Error"));

		click(config.findViewById(R.id.cardsview), "Yes");
		assertFalse(config.isFinishing());
		assertTrue(cards(config).contains("Theme Error"));

		click(config.findViewById(R.id.cardsview), "No");
		assertTrue(config.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(config).getResultCode());

		config = configure(43).get();
		// The key is written after the activity has started, so only the Yes retry can find it,
		// and it then finishes with RESULT_OK.
		prefs().edit().putString("w43", "clock2x1").commit();
		click(config.findViewById(R.id.cardsview), "Yes");
		assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
	}
}
