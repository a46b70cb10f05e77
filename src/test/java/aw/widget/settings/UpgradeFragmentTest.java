/*
 * Checks the Upgrades page, fragment 2 of WidgetsHome. Points stored under "acc" unlock the levels
 * l1 to l4 at thresholds of 20, 30, 50 and 99; each row shows progress capped at its target; and a
 * premium account sees only the badge. upgrades() stores the points and the premium flag, marks
 * the first run as done and then opens the page.
 */
package aw.widget.settings;

import static aw.awesomewidgets.jointbuddy.WidgetsHomeTest.texts;
import static aw.widget.settings.SettingsFragmentTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import aw.awesomewidgets.jointbuddy.R;
import aw.awesomewidgets.jointbuddy.WidgetsHome;
import aw.awesomewidgets.utils.jointbuddy.AdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpgradeFragmentTest {

	/** The Upgrades page of a later start, with these points. */
	static WidgetsHome upgrades(int points, boolean premium) {
		prefs().edit().putBoolean("firstRun", false).putInt("acc", points).putBoolean("pm", premium).commit();
		WidgetsHome home = Robolectric.buildActivity(WidgetsHome.class).setup().get();
		home.showFragment(2);
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	@Test
	public void pointRowsShowProgressAndLevelsUnlock() {
		WidgetsHome home = upgrades(35, false);
		// Progress is capped at each target: 35 points show 20/20 and 30/30 for the reached rows,
		// and 35/50 and 35/99 for the others.
		assertTrue(texts(home.findViewById(R.id.content_frame)).contains(
				"No Ads\n20/\n20\nNotifications\n30/\n30\nCustom Toggles\n35/\n50\nMultiple Locations\n35/\n99\n"));
		// Opening the page unlocks levels: 35 reaches 30 and so gives l2, but stays below 50, so
		// l3 remains locked.
		assertTrue(prefs().getBoolean("l2", false));
		assertFalse(prefs().getBoolean("l3", false));
	}

	@Test
	public void eachThresholdUnlocksItsLevel() {
		// Opening the page once makes the AdManager instance that unlockLevels() is called on
		// below.
		upgrades(5, false);
		int[] points = {19, 20, 30, 50, 99};
		for (int i = 0; i < points.length; i++) {
			prefs().edit().remove("l1").remove("l2").remove("l3").remove("l4").putInt("acc", points[i]).commit();
			AdManager.getInstance().unlockLevels();
			for (int level = 1; level <= 4; level++) {
				// Level n is unlocked exactly when n <= i: 19 unlocks nothing, 20 unlocks l1, 30
				// unlocks l1 and l2, 50 unlocks up to l3, and 99 unlocks all four, so each
				// threshold counts as reached.
				assertEquals(points[i] + " l" + level, level <= i, prefs().getBoolean("l" + level, false));
			}
		}
	}

	@Test
	public void premiumSeesOnlyTheBadge() {
		WidgetsHome home = upgrades(5, true);
		assertEquals(View.VISIBLE, home.findViewById(R.id.ivPremium).getVisibility());
		// For premium accounts the card list has no text at all.
		assertEquals("", texts(home.findViewById(R.id.cardsview)));
	}
}
