/*
 * Drives the Settings page of WidgetsHome as a user would, and provides prefs(), find(), tap(),
 * settings() and dialog(), which other tests share. settings() starts the home screen past its
 * first run, sets the given boolean flags, then clicks drawer item 1 and idles. tap() finds a row
 * by the start of its text and clicks the nearest ancestor that has a click listener, then idles
 * so dialogs and page changes are done. The tests cover the switch keys, locked rows that open the
 * upgrade dialog instead, the wallpaper choice recorded by WallpaperShadow, rows that leave the
 * page, and the refresh dialog.
 */
package aw.widget.settings;

import static aw.awesomewidgets.jointbuddy.WidgetsHomeTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import aw.awesomewidgets.jointbuddy.R;
import aw.awesomewidgets.jointbuddy.WidgetsHome;
import aw.awesomewidgets.jointbuddy.WidgetsHomeTest;
import aw.robolectric.WallpaperShadow;
import aw.widget.cards.ScaleCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

	/** The first TextView under root whose text starts with this. */
	static View find(View root, String text) {
		// The match is on a prefix, and children are searched in pre-order, so the first TextView
		// whose text merely starts with the given words wins; tapping "No" takes the first text
		// beginning with "No".
		if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(text)) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = find(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the row of the current page that shows this text, as a user would. */
	public static void tap(WidgetsHome home, String text) {
		View view = find(home.findViewById(R.id.content_frame), text);
		assertNotNull(text, view);
		// The matched view is often a label inside a row, so the search climbs to the first
		// ancestor that can take the click.
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
		// Idling lets the dialogs and fragment transactions started by the click complete before
		// the caller looks for them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** The Settings page, opened from the drawer after the first run, with these flags set. */
	public static WidgetsHome settings(String... flags) {
		WidgetsHome home = WidgetsHomeTest.start();
		for (String flag : flags) {
			// The flags are written after the home screen starts but before the Settings page is
			// built, so the page sees them.
			prefs().edit().putBoolean(flag, true).commit();
		}
		// Drawer position 1 opens the Settings page.
		shadowOf((android.widget.ListView) home.findViewById(R.id.menulist)).performItemClick(1);
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	public static DialogFragment dialog(WidgetsHome home, String tag) {
		return (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag);
	}

	@Test
	public void eachSwitchRowStoresItsKey() {
		// With "l2" set, every listed row acts as a switch; each tap must flip its key from the
		// stored value, and a key never written reads as false.
		WidgetsHome home = settings("l2");
		String[][] rows = {{"Temperature", "tempU"}, {"Wind Speed", "windU"}, {"Time Format", "timeU"},
				{"Show your battery", "nBattery"}, {"Show the current temp", "nWeather"},
				{"Power Mode", "powerU"}, {"Refresh On Wake", "refreshAuto"}};
		for (String[] row : rows) {
			boolean before = prefs().getBoolean(row[1], false);
			tap(home, row[0]);
			assertEquals(row[1], !before, prefs().getBoolean(row[1], false));
		}
		// Unlocked rows never show the upgrade dialog.
		assertNull(dialog(home, "UpgradeDialog"));
	}

	@Test
	public void lockedRowsOpenTheUpgradeDialogInstead() {
		WidgetsHome home = settings();
		// With no level flags set, the refresh row is locked.
		tap(home, "Weather Refresh Frequency");
		assertNotNull(dialog(home, "UpgradeDialog"));
		assertNull(dialog(home, "RefreshDialog"));
		// Dismissing and idling removes the fragment, so the next lookup by this tag finds the
		// dialog opened by the next tap.
		dialog(home, "UpgradeDialog").dismiss();
		shadowOf(Looper.getMainLooper()).idle();

		tap(home, "Show your battery");
		// The locked switch writes nothing, not even false.
		assertFalse(prefs().contains("nBattery"));
		// Its Upgrade button opens the Upgrades page.
		((AlertDialog) dialog(home, "UpgradeDialog").getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(home).getNextStartedActivity();
		// The started intent is built into a fresh WidgetsHome to check which page it opens.
		WidgetsHome page = Robolectric.buildActivity(WidgetsHome.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Upgrades", page.getSupportActionBar().getTitle());
		assertTrue(texts(page.findViewById(R.id.content_frame)).contains("Unlock For Free"));
	}

	@Test
	public void wallpaperYesSetsItAndNoOnlyToasts() {
		WidgetsHome home = settings();
		// lastResource is static, so it is reset to 0 here to tell whether the "No" tap sets any
		// wallpaper.
		WallpaperShadow.lastResource = 0;
		tap(home, "No");
		assertEquals("You're missing out!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, WallpaperShadow.lastResource);
		tap(home, "Yes");
		assertEquals(R.drawable.wallpaper, WallpaperShadow.lastResource);
		assertEquals("Your wallpaper has been set!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void scalingRowAndAdsImageLeaveThePage() {
		WidgetsHome home = settings();
		tap(home, "Manual Widget Scaling");
		assertEquals(ScaleCard.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		home.findViewById(R.id.ivNoAds).performClick();
		Intent upgrades = shadowOf(home).getNextStartedActivity();
		assertEquals(WidgetsHome.class.getName(), upgrades.getComponent().getClassName());
		// startFragment 2 opens the Upgrades page, the same index UpgradeFragmentTest passes to
		// showFragment.
		assertEquals(2, upgrades.getIntExtra("startFragment", -1));
	}

	@Test
	public void refreshDialogChecksAndStoresTheChosenMinutes() {
		// "l1" unlocks the refresh row.
		WidgetsHome home = settings("l1");
		tap(home, "Weather Refresh Frequency");
		AlertDialog dialog = (AlertDialog) dialog(home, "RefreshDialog").getDialog();
		// With nothing stored under "refresh", the dialog checks "2 Hours".
		assertEquals("2 Hours", dialog.getListView().getItemAtPosition(dialog.getListView().getCheckedItemPosition()));

		// Item 4 stores 360 minutes and closes the dialog.
		shadowOf(dialog).clickOnItem(4);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(360, prefs().getInt("refresh", 0));
		assertFalse(dialog.isShowing());
	}
}
