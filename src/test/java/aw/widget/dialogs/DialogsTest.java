package aw.widget.dialogs;

import static aw.widget.settings.SettingsFragmentTest.dialog;
import static aw.widget.settings.SettingsFragmentTest.prefs;
import static aw.widget.settings.SettingsFragmentTest.settings;
import static aw.widget.settings.SettingsFragmentTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import aw.awesomewidgets.jointbuddy.R;
import aw.awesomewidgets.jointbuddy.WidgetsHome;
import aw.awesomewidgets.jointbuddy.WidgetsHomeTest;
import aw.awesomewidgets.utils.jointbuddy.WidgetConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

	/** Shows the dialog through the activity's support FragmentManager and returns its window. */
	static AlertDialog show(WidgetsHome home, android.support.v4.app.DialogFragment fragment) {
		fragment.show(home.getSupportFragmentManager(), "dialog");
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) fragment.getDialog();
	}

	static void ok(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void toggleDialogStoresTheChosenToggleUnderItsKey() {
		WidgetsHome home = WidgetsHomeTest.start();
		AlertDialog dialog = show(home, ToggleDialog.newInstance("w5t2"));
		assertEquals(WidgetConstants.toggleNames.length, dialog.getListView().getCount());
		shadowOf(dialog).clickOnItem(3);
		assertEquals(3, prefs().getInt("w5t2", -1));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void locationDialogOkAppliesOnlyASearchedPlace() {
		WidgetsHome home = WidgetsHomeTest.start();
		AlertDialog dialog = show(home, LocationDialog.newInstance(5));
		assertTrue(dialog.isShowing());
		ok(dialog);
		assertFalse(prefs().contains("w5loc"));

		dialog = show(home, LocationDialog.newInstance(5));
		// What a successful search leaves behind.
		prefs().edit().putString("tmpLoc", "615702").putString("tmpLocName", "Paris")
				.putFloat("tmpLat", 48.85f).putFloat("tmpLon", 2.35f).commit();
		ok(dialog);
		assertEquals("615702", prefs().getString("w5loc", null));
		assertEquals("Paris", prefs().getString("w5locName", null));
		assertEquals(2.35f, prefs().getFloat("w5lon", 0), 0.001f);
	}

	@Test
	public void upgradeDialogOpensTheUpgradesPage() {
		WidgetsHome home = settings();
		tap(home, "Show your battery");
		AlertDialog dialog = (AlertDialog) dialog(home, "UpgradeDialog").getDialog();
		ok(dialog);

		Intent next = shadowOf(home).getNextStartedActivity();
		WidgetsHome page = Robolectric.buildActivity(WidgetsHome.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Upgrades", page.getSupportActionBar().getTitle());
		assertTrue(WidgetsHomeTest.texts(page.findViewById(R.id.content_frame)).contains("Unlock For Free"));
	}
}
