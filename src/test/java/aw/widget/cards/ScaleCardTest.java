/*
 * Checks the manual scale screen, where ivMore and ivLess step "customScale", rlYes keeps the
 * value and opens WidgetsHome, rlNo restores the opening value, and rlReset sets 1.0. use() stores
 * a starting scale, clicks the given views in order, asserts the screen is finishing and then runs
 * it through pause, stop and destroy, so any work done on leaving has happened before the test
 * reads the preferences.
 */
package aw.widget.cards;

import static aw.widget.settings.SettingsFragmentTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import aw.awesomewidgets.jointbuddy.R;
import aw.awesomewidgets.jointbuddy.WidgetsHome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScaleCardTest {

	/** Opens the screen with this scale stored, taps the views in turn and leaves it. */
	static ScaleCard use(float stored, int... views) {
		prefs().edit().putFloat("customScale", stored).commit();
		ActivityController<ScaleCard> screen = Robolectric.buildActivity(ScaleCard.class).setup();
		for (int view : views) {
			screen.get().findViewById(view).performClick();
		}
		// Each click sequence passed to use() must end with a view that finishes the screen.
		assertTrue(screen.get().isFinishing());
		screen.pause().stop().destroy();
		return screen.get();
	}

	@Test
	public void plusThenYesKeepsTheNewScale() {
		// Two steps up from 1.2 give 1.2 + 0.01 + 0.01 = 1.22, and Yes keeps that value.
		ScaleCard screen = use(1.2f, R.id.ivMore, R.id.ivMore, R.id.rlYes);
		assertEquals(1.22f, prefs().getFloat("customScale", 0), 0.001f);
		assertEquals(WidgetsHome.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noKeepsTheOpeningScaleUnlessReset() {
		prefs().edit().putFloat("customScale", 1.2f).commit();
		ActivityController<ScaleCard> screen = Robolectric.buildActivity(ScaleCard.class).setup();
		// One step down takes 1.2 to 1.19.
		screen.get().findViewById(R.id.ivLess).performClick();
		// Each step is stored at once, so the widgets preview it.
		assertEquals(1.19f, prefs().getFloat("customScale", 0), 0.001f);
		screen.get().findViewById(R.id.rlNo).performClick();
		screen.pause().stop().destroy();
		assertEquals(1.2f, prefs().getFloat("customScale", 0), 0.001f);

		// 1.2 steps down to 1.19, Reset gives 1.0, one step up gives 1.01, and No then returns to
		// 1.0 rather than to the opening 1.2.
		use(1.2f, R.id.ivLess, R.id.rlReset, R.id.ivMore, R.id.rlNo);
		assertEquals(1.0f, prefs().getFloat("customScale", 0), 0.001f);
	}
}
