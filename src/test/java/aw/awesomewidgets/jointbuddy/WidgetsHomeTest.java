package aw.awesomewidgets.jointbuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out.toString();
	}

	public static WidgetsHome start() {
		WidgetsHome home = Robolectric.buildActivity(WidgetsHome.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	@Test
	public void firstRunWritesDefaultsAndShowsTheTutorial() {
		WidgetsHome home = start();

		ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
		assertEquals(6, pager.getAdapter().getCount());
		assertTrue(texts(pager).contains("Welcome"));
		assertEquals("Tutorial", home.getSupportActionBar().getTitle());

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(home);
		assertFalse(prefs.getBoolean("firstRun", true));
		assertEquals(120, prefs.getInt("refresh", 0));
		assertEquals(5, prefs.getInt("acc", 0));
	}

	@Test
	public void eachDrawerRowOpensItsPage() {
		WidgetsHome home = start();
		ListView menu = (ListView) home.findViewById(R.id.menulist);
		String[][] pages = {{"Tutorial", "Welcome"}, {"Settings", "Global Units"},
				{"Upgrades", "Unlock For Free"}, {"Contact Us", "By Email"}};

		for (int row = pages.length - 1; row >= 0; row--) {
			shadowOf(menu).performItemClick(row);
			shadowOf(Looper.getMainLooper()).idle();

			assertEquals(pages[row][0], home.getSupportActionBar().getTitle());
			assertTrue(pages[row][1], texts(home.findViewById(R.id.content_frame)).contains(pages[row][1]));
		}
	}
}
