package aw.awesomewidgets.jointbuddy;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import aw.awesomewidgets.utils.jointbuddy.AwesomeServiceTest;
import aw.widget.widgets.WidgetConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.ExchangerStub;
import stubserver.StubServer;
import stubserver.WeatherStub;

/**
 * The README's start command (mvn -q -B test -Dtest=StartApp): starts the app under Robolectric
 * as a user would, with the stand-in servers, prints what the screen shows and writes
 * screenshots to the build folder. Not matched by the suite's *Test pattern.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	/** Writes the bitmap as a PNG of this name into the build folder. */
	private static void writePng(Bitmap bitmap, String name) throws IOException {
		// A relative path, resolved from the directory Maven runs the tests in.
		File dir = new File("target");
		dir.mkdirs();
		File file = new File(dir, name);
		FileOutputStream stream = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		stream.close();
		System.out.println("wrote " + file);
	}

	@Test
	public void launchWidgetsHome() throws IOException {
		// Started before the activity, so any request its startup makes finds the local servers.
		StubServer.start();
		WeatherStub.install();
		ExchangerStub.install();
		WidgetsHome home = WidgetsHomeTest.start();

		View screen = home.getWindow().getDecorView();
		System.out.println("== " + home.getSupportActionBar().getTitle() + " ==");
		System.out.print(WidgetsHomeTest.texts(home.findViewById(R.id.content_frame)));

		// setup() has laid out the decor view; createBitmap throws on a zero width or height.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		writePng(shot, "screen-home.png");
	}

	/**
	 * Places one widget of each kind as a launcher does: the provider's update, then the
	 * configuration screen, applied where it doesn't save at once. The device stands in Paris,
	 * which the weather stand-in knows.
	 */
	@Test
	public void placeEachWidget() throws IOException {
		StubServer.start();
		WeatherStub.install();
		ExchangerStub.install();
		AwesomeServiceTest.prepare();
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Every provider gets the same fix, so whichever one the app asks for reports Paris.
		for (String provider : locations.getAllProviders()) {
			Location here = new Location(provider);
			here.setLatitude(48.85);
			here.setLongitude(2.35);
			// A current time, so the fix is as new as the run.
			here.setTime(System.currentTimeMillis());
			shadowOf(locations).setProviderEnabled(provider, true);
			shadowOf(locations).setLastKnownLocation(provider, here);
		}
		for (Class<?> provider : AwesomeServiceTest.PROVIDERS) {
			int id = AwesomeServiceTest.place(provider);
			Intent configure = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
			WidgetConfiguration config = Robolectric.buildActivity(WidgetConfiguration.class, configure).setup().get();
			// Runs queued main-thread work, so a screen that saves and finishes on its own has
			// done so before the check.
			shadowOf(Looper.getMainLooper()).idle();
			// Only a screen still open needs its apply item tapped.
			if (!config.isFinishing()) shadowOf(config).clickMenuItem(R.id.apply);
			// Runs after configuring, so the widget is drawn with the saved settings.
			AwesomeServiceTest.runService();
			writePng(AwesomeServiceTest.bitmap(id), "widget-" + provider.getSimpleName().toLowerCase() + ".png");
		}
	}
}
