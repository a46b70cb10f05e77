/*
 * Robolectric tests of the home screen. start() builds the activity and idles it, and texts()
 * gathers the visible text that the assertions match. The tests cover the first-run defaults and
 * tutorial, the page each drawer row opens, share being hidden while the drawer is open, and
 * rating storing "rated" and hiding the rate row.
 */
package aw.awesomewidgets.jointbuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.holoeverywhere.widget.ListView;
import org.holoeverywhere.widget.ViewPager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetsHomeTest {

	/** Texts of every TextView shown under a view, joined by newlines. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		// A hidden view's whole subtree is skipped, so pages not on screen add no text.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			out.append(((TextView) view).getText()).append('\n');
		}
		// Recursion goes depth first, so texts come out in layout order.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out.toString();
	}

	public static WidgetsHome start() {
		WidgetsHome home = Robolectric.buildActivity(WidgetsHome.class).setup().get();
		// Runs the tasks posted during setup, so the views exist before a test inspects them.
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	@Test
	public void firstRunWritesDefaultsAndShowsTheTutorial() {
		WidgetsHome home = start();

		ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
		// The tutorial pager holds six pages, and its visible text includes "Welcome".
		assertEquals(6, pager.getAdapter().getCount());
		assertTrue(texts(pager).contains("Welcome"));
		assertEquals("Tutorial", home.getSupportActionBar().getTitle());

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(home);
		assertFalse(prefs.getBoolean("firstRun", true));
		// The first start stores the defaults: 120 refresh minutes, which is RefreshDialog's "2
		// Hours", and 5 in "acc".
		assertEquals(120, prefs.getInt("refresh", 0));
		assertEquals(5, prefs.getInt("acc", 0));
	}

	@Test
	public void eachDrawerRowOpensItsPage() {
		WidgetsHome home = start();
		ListView menu = (ListView) home.findViewById(R.id.menulist);
		String[][] pages = {{"Tutorial", "Welcome"}, {"Settings", "Global Units"},
				{"Upgrades", "Unlock For Free"}, {"Contact Us", "By Email"}};

		// Rows are clicked last to first, so the first row tried is not the page already showing
		// and each click has to change the page.
		for (int row = pages.length - 1; row >= 0; row--) {
			shadowOf(menu).performItemClick(row);
			shadowOf(Looper.getMainLooper()).idle();

			assertEquals(pages[row][0], home.getSupportActionBar().getTitle());
			// The expected text also serves as the failure message.
			assertTrue(pages[row][1], texts(home.findViewById(R.id.content_frame)).contains(pages[row][1]));
		}
	}

	/** Taps the action bar's home button, then lets the drawer slide as the screen's frames would. */
	static void tapHome(WidgetsHome home) {
		shadowOf(home).clickMenuItem(android.R.id.home);
		// Drawing the decor view at each step lets the drawer animation advance; 50 steps of 20 ms
		// make one second.
		Canvas frame = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			home.getWindow().getDecorView().draw(frame);
		}
	}

	@Test
	public void shareIsHiddenWhileTheDrawerIsOpen() {
		WidgetsHome home = start();
		tapHome(home);
		// With the drawer open, the bar shows the app name and share is hidden; closing the drawer
		// brings back the page title and share.
		assertEquals("Awesome Widgets", home.getSupportActionBar().getTitle());
		assertFalse(shadowOf(home).getOptionsMenu().findItem(R.id.share).isVisible());

		tapHome(home);
		assertEquals("Tutorial", home.getSupportActionBar().getTitle());
		assertTrue(shadowOf(home).getOptionsMenu().findItem(R.id.share).isVisible());
		shadowOf(home).clickMenuItem(R.id.share);
		// The started intent wraps the share intent under EXTRA_INTENT, as a chooser does.
		Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=aw.awesomewidgets.jointbuddy"));
	}

	@Test
	public void rateRowSetsRatedAndIsGoneNextStart() {
		WidgetsHome home = start();
		home.findViewById(R.id.llRate).performClick();
		assertEquals("market://details?id=aw.awesomewidgets.jointbuddy", shadowOf(home).getNextStartedActivity().getDataString());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(home).getBoolean("rated", false));
		// A second start() reads the stored "rated" flag and hides the row.
		assertEquals(View.GONE, start().findViewById(R.id.llRate).getVisibility());
	}
}
