/*
 * Checks four behaviours of the layer widgets, each built from one item of a bundled template by
 * item(): JSON values read under a scale, battery images chosen by level bands, the ring's sweep
 * for a level, and the fallback for a missing font. setUp clears the shared ThemeLoader and resets
 * the static AwesomeService.scale to 1, so theme and scale set by one test never reach the next.
 * The drawing tests render into a bitmap under Robolectric's native graphics and compare single
 * pixels.
 */
package aw.ring.layer;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.preference.PreferenceManager;

import aw.awesomewidgets.utils.jointbuddy.AwesomeService;
import aw.awesomewidgets.utils.jointbuddy.ThemeLoader;
import aw.awesomewidgets.utils.jointbuddy.WidgetUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Layer rules: template values and scale, battery image bands, ring sweep. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayersTest {

	Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// ThemeLoader.instance is shared across tests, so clearing it makes each test load its
		// theme afresh.
		ThemeLoader.instance = null;
		// The widget constructors multiply this static into sizes and positions, as the first test
		// shows, so it goes back to 1 before every test.
		AwesomeService.scale = 1;
	}

	static JSONObject item(String template, int index) throws Exception {
		// The template's "items" array is zero-based, so index 1 is its second item.
		return WidgetUtils.loadJson(RuntimeEnvironment.getApplication(), template).getJSONArray("items").getJSONObject(index);
	}

	@Test
	public void configScalesSizesAndPositionsButNotAnglesOrColours() throws Exception {
		// With scale 2 every size and position doubles: width 200 becomes 400, x 120 becomes 240,
		// y 125 becomes 250, and the 12-wide text and stroke become 24. Colours and type are
		// compared against the raw JSON values.
		AwesomeService.scale = 2;
		// clock3x3's hour ring: width 200 at (120, 125), scale 100, arc and base ring 12 wide.
		JSONObject ring = item("clock3x3", 1);
		ArcWidget arc = new ArcWidget(app, ring, 7);
		assertEquals(104, arc.type);
		assertEquals(400, arc.width);
		assertEquals(240, arc.x, 0);
		assertEquals(250, arc.y, 0);
		assertEquals(2, arc.scale, 1e-6);
		assertEquals(24, arc.textSize, 0);
		assertEquals(24, arc.strokeWidth);
		assertEquals(ring.getInt("textColor"), arc.textColor);
		assertEquals(ring.getInt("strokeColor"), arc.strokeColor);

		// The first missing key ends reading: here "height", so the position stays unset.
		ArcWidget partial = new ArcWidget(app, new JSONObject("{type:105, id:3, value:'', width:50, x:5}"), 7);
		// Width 50 is doubled to 100 under the scale of 2 set above, so width is read before the
		// missing height stops reading.
		assertEquals(100, partial.width);
		assertEquals(-10000, partial.x, 0);
	}

	int drawBattery(Integer level) throws Exception {
		// A null level leaves the key unwritten. commit() rather than apply() makes the write
		// finish before the widget reads the level.
		if (level != null) PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("batteryLevel", level).commit();
		Bitmap bitmap = Bitmap.createBitmap(80, 100, Bitmap.Config.ARGB_8888);
		new BatteryWidget(app, item("battery1x2", 1), 1).draw(new Canvas(bitmap));
		// Samples one pixel at (40, 70) of the 80x100 bitmap, where each band's image has its own
		// colour.
		return bitmap.getPixel(40, 70);
	}

	@Test
	public void batteryImageBandsIncludeTheirUpperBound() throws Exception {
		// The pairs 10/11, 20/21 and 90/91 fall in different bands, so every band includes its
		// upper bound; level 20, for example, still gets the same image as 11.
		assertEquals(0xff2e7d32, drawBattery(null)); // no level yet: 100.png
		assertEquals(0xffd32f2f, drawBattery(10));
		assertEquals(0xffe53935, drawBattery(11));
		assertEquals(0xffe53935, drawBattery(20));
		assertEquals(0xfff4511e, drawBattery(21));
		assertEquals(0xff43a047, drawBattery(90));
		assertEquals(0xff2e7d32, drawBattery(91));
	}

	@Test
	public void batteryRingSweepsClockwiseFromTheTopByLevel() throws Exception {
		// At level 50 the ring sweeps half a turn clockwise from the top. With centre (40, 60) and
		// radius 30, point (70, 60) lies at 3 o'clock inside the sweep and takes textColor, while
		// (10, 60) lies at 9 o'clock outside it and shows the base ring's strokeColor.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("batteryLevel", 50).commit();
		// battery1x3's ring: diameter 60 at (40, 60).
		JSONObject ring = item("battery1x3", 1);
		Bitmap bitmap = Bitmap.createBitmap(80, 300, Bitmap.Config.ARGB_8888);
		new ArcWidget(app, ring, 1).draw(new Canvas(bitmap));
		assertEquals(ring.getInt("textColor"), bitmap.getPixel(70, 60));
		assertEquals(ring.getInt("strokeColor"), bitmap.getPixel(10, 60));
	}

	@Test
	public void aFontMissingFromTheThemeGivesTheDefaultFont() throws Exception {
		// put() changes the loaded item before the widget reads it, so the theme is asked for a
		// font file it doesn't have.
		TextWidget text = new TextWidget(app, item("clock2x1", 1).put("textFont", "Missing.ttf"), 1, null);
		assertEquals(Typeface.DEFAULT, text.paint.getTypeface());
	}
}
