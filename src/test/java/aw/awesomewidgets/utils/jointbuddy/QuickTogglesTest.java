/*
 * Checks QuickToggles.performToggle for each toggle id, and the step getToggleState reads back
 * afterwards. Switch toggles change the device through its system service and store a step in the
 * preferences. Launch toggles start an activity with FLAG_ACTIVITY_NEW_TASK. Brightness and
 * flashlight start helper activities that do the work when the test sets them up. The torch camera
 * is held by the WidgetUtils singleton, which outlives each test, so tearDown empties it.
 */
package aw.awesomewidgets.utils.jointbuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class QuickTogglesTest {

	Application app;
	SharedPreferences prefs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	@After
	public void tearDown() {
		// Drops any camera a flashlight test left in the singleton, so the next test starts
		// without one.
		WidgetUtils.getInstance().setCamera(null);
	}

	private void tap(int toggle) {
		// Each tap gets a new editor; performToggle stores the new state through it.
		QuickToggles.performToggle(app, prefs, prefs.edit(), toggle);
	}

	/** The activity the last toggle started, checked for the new-task flag every launch sets. */
	private Intent started() {
		// Takes the next started activity off the queue; if the toggle started nothing the intent
		// is null and the flag check throws, failing the test.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		return intent;
	}

	@Test
	public void wifiToggleSwitchesTheRadioAndAdvancesItsIcon() {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// Starting from off makes the first tap give on and state 1, and the second return both to
		// 0.
		wifi.setWifiEnabled(false);

		tap(0);
		assertTrue(wifi.isWifiEnabled());
		assertEquals(1, QuickToggles.getToggleState(prefs, 0));

		tap(0);
		assertFalse(wifi.isWifiEnabled());
		assertEquals(0, QuickToggles.getToggleState(prefs, 0));
	}

	@Test
	public void bluetoothAndRotationFlipTheDeviceAndTheirState() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Bluetooth starts disabled, so the taps give on (1) and then off (0).
		adapter.disable();
		tap(1);
		assertTrue(adapter.isEnabled());
		assertEquals(1, prefs.getInt("blueOn", -1));
		tap(1);
		assertFalse(adapter.isEnabled());
		assertEquals(0, prefs.getInt("blueOn", -1));

		// Rotation is written as 0 first, so the taps flip it to 1 and back, and rotateOn follows
		// each time.
		Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
		tap(3);
		assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION));
		assertEquals(1, prefs.getInt("rotateOn", -1));
		tap(3);
		assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION));
		assertEquals(0, prefs.getInt("rotateOn", -1));

		// A device without Bluetooth has no adapter: the tap switches nothing and does not throw.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		tap(1);
	}

	@Test
	public void soundCyclesNormalVibrateSilentAndRestoresTheRingVolume() {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		// Ring volume 5 lets the test check that leaving normal mode saves it under ringerVol.
		audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);

		tap(2);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		assertEquals(1, QuickToggles.getToggleState(prefs, 2));
		assertEquals(5, prefs.getInt("ringerVol", -1));
		// Entering vibrate mode also vibrates for 200 ms.
		assertEquals(200, shadowOf(app.getSystemService(android.os.Vibrator.class)).getMilliseconds());

		tap(2);
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		assertEquals(2, QuickToggles.getToggleState(prefs, 2));

		// The ring volume is zeroed while silent; going back to normal must restore the saved 5,
		// not keep 0.
		audio.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
		tap(2);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));
		assertEquals(0, QuickToggles.getToggleState(prefs, 2));
	}

	@Test
	public void launchTogglesOpenTheirScreens() {
		// GPS, flight and mobile data only open settings or do nothing, yet each still advances
		// its stored counter to 1.
		tap(5);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started().getAction());
		assertEquals(1, prefs.getInt("gpsOn", -1));
		tap(7);
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, started().getAction());
		assertEquals(1, prefs.getInt("flightOn", -1));
		// The hidden mobile-data setter is gone, so only the counter moves.
		tap(6);
		assertEquals(1, prefs.getInt("dataOn", -1));
		tap(8);
		assertEquals("android.speech.action.WEB_SEARCH", started().getAction());
		tap(9);
		assertEquals(Settings.ACTION_SETTINGS, started().getAction());
		tap(10);
		assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, started().getAction());
		tap(12);
		assertEquals("content://contacts/people/", started().getDataString());
		// Touch-zone ids of the clock, calendar and battery templates.
		tap(13);
		assertEquals(AlarmClock.ACTION_SHOW_ALARMS, started().getAction());
		tap(14);
		Intent calendar = started();
		assertEquals(Intent.ACTION_VIEW, calendar.getAction());
		assertTrue(calendar.getDataString().startsWith("content://com.android.calendar/time/"));
		tap(16);
		assertEquals("com.android.settings.fuelgauge.PowerUsageSummary", started().getComponent().getClassName());
	}

	@Test
	public void brightnessStepsThroughItsFourLevels() {
		// The service is created first so its brightness observer is registered; otherwise
		// brightOn would not follow the setting the helper writes.
		Robolectric.buildService(AwesomeService.class).create();
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
		// Starting from 0, the steps write 25, 150 and 250 in manual mode with window brightness
		// 0.2, 0.6 and 1, then 0 with automatic mode.
		int[] values = {25, 150, 250, 0};
		float[] window = {0.2f, 0.6f, 1f};
		for (int step = 0; step < 4; step++) {
			tap(4);
			Intent intent = started();
			assertEquals(HelperBrightness.class.getName(), intent.getComponent().getClassName());
			// setup runs the helper's lifecycle, and that writes the brightness settings checked
			// below.
			ActivityController<HelperBrightness> helper = Robolectric.buildActivity(HelperBrightness.class, intent).setup();
			assertEquals(values[step], Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
			assertEquals(step < 3 ? Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL : Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
					Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
			if (step < 3)
				assertEquals(window[step], helper.get().getWindow().getAttributes().screenBrightness, 0f);
			// Advancing the clock 100 ms runs posted and delayed work before the level and
			// isFinishing checks.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// The service's observer turns the written brightness into the level the icon shows.
			assertEquals((step + 1) % 4, QuickToggles.getToggleState(prefs, 4));
			assertTrue(helper.get().isFinishing());
		}
	}

	@Test
	public void flashlightTurnsTheTorchOnThenOff() {
		tap(11);
		Intent intent = started();
		assertEquals(HelperFlashlight.class.getName(), intent.getComponent().getClassName());
		// Setting up the helper opens the camera, turns on torch mode, starts the preview and
		// stores the camera in the singleton.
		Robolectric.buildActivity(HelperFlashlight.class, intent).setup();
		Camera camera = WidgetUtils.getInstance().getCamera(app);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		assertTrue(shadowOf(camera).isPreviewing());
		assertEquals(1, QuickToggles.getToggleState(prefs, 11));

		tap(11);
		// The second helper turns the flash off, releases the camera, clears the singleton and
		// finishes.
		HelperFlashlight off = Robolectric.buildActivity(HelperFlashlight.class, started()).setup().get();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
		assertTrue(shadowOf(camera).isReleased());
		assertNull(WidgetUtils.getInstance().getCamera(app));
		assertEquals(0, QuickToggles.getToggleState(prefs, 11));
		assertTrue(off.isFinishing());
	}

	/** Another app holds the camera, so opening it fails as on a device. */
	@Implements(Camera.class)
	public static class BusyCamera extends ShadowCamera {
		/**
		 * Replaces the static Camera.open(), so every attempt to open a camera throws.
		 */
		@Implementation
		protected static Camera open() {
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	@Test
	@Config(shadows = BusyCamera.class)
	public void flashlightWithABusyCameraStaysOffAndCloses() {
		// The helper must survive the failed open: no camera is kept, the state stays 0 and the
		// activity finishes.
		tap(11);
		HelperFlashlight helper = Robolectric.buildActivity(HelperFlashlight.class, started()).setup().get();
		assertNull(WidgetUtils.getInstance().getCamera(app));
		assertEquals(0, QuickToggles.getToggleState(prefs, 11));
		assertTrue(helper.isFinishing());
		// The system may still report the activity's surface as created.
		helper.surfaceCreated(helper.surfaceHolder);
	}

	@Test
	public void statesWrapAndLaunchTogglesStoreNone() {
		SharedPreferences.Editor editor = prefs.edit();
		// The receiver's "connected" Wi-Fi state goes to off like "enabled" does.
		editor.putInt("wifiOn", 2).putInt("brightOn", 5).commit();
		// Each call advances the stored step, and a step past the last wraps: brightOn 5 is beyond
		// level 3, so it goes to 0.
		QuickToggles.updateToggleState(prefs, editor, 0);
		QuickToggles.updateToggleState(prefs, editor, 4);
		assertEquals(0, prefs.getInt("wifiOn", -1));
		assertEquals(0, prefs.getInt("brightOn", -1));

		// The key count is the same before and after, so launch toggles write no preference key,
		// and an id with no key reads as state 0.
		int keys = prefs.getAll().size();
		for (int toggle : new int[] {8, 9, 10, 12, 13, 14, 16})
			QuickToggles.updateToggleState(prefs, editor, toggle);
		assertEquals(keys, prefs.getAll().size());
		assertEquals(0, QuickToggles.getToggleState(prefs, 13));
	}
}
