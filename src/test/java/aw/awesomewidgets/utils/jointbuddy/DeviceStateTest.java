/*
 * Checks that creating AwesomeService registers receivers and settings observers that turn
 * broadcasts and system settings into stored preference values and refresh requests. Each test
 * changes device state through a Robolectric shadow or a settings write, then idles the main
 * looper so the receiver or observer runs. It then reads the default SharedPreferences and drains
 * the started-service queue to see whether a full refresh (refreshType 0) was asked for. Every
 * check relies on setUp having created the service before the first broadcast or setting change.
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
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceStateTest {

	Application app;
	SharedPreferences prefs;

	/** Creates the service, which registers the receivers and the settings observers. */
	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		Robolectric.buildService(AwesomeService.class).create();
	}

	/**
	 * The broadcast carries no extras, so the receiver must read the new state from the system
	 * service the test changed beforehand; idling delivers it before this returns.
	 */
	private void send(String action) {
		app.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Whether a full refresh was asked for since the last call; forgets the requests. */
	private boolean refreshAsked() {
		boolean asked = false;
		Intent intent;
		// Drains the whole queue, so a later call sees only requests made after this one; an
		// intent without refreshType reads as -1 and does not count.
		while ((intent = shadowOf(app).getNextStartedService()) != null)
			asked |= intent.getIntExtra("refreshType", -1) == 0;
		return asked;
	}

	/**
	 * Level 57 of scale 100 and temperature 312 are fixed and only the status varies; 312 is in
	 * tenths of a degree, which is why text type 22 shows 31.2°C.
	 */
	private static Intent battery(int status) {
		return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 57)
				.putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_TEMPERATURE, 312)
				.putExtra(BatteryManager.EXTRA_STATUS, status);
	}

	@Test
	public void batteryBroadcastStoresTheBatteryAndAsksForRefresh() {
		app.sendBroadcast(battery(BatteryManager.BATTERY_STATUS_CHARGING));
		// Idling hands the broadcast to the receiver the service registered, so the preferences
		// are written before the checks.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(57, prefs.getInt("batteryLevel", -1));
		assertEquals(312, prefs.getInt("batteryTemp", -1));
		// BATTERY_STATUS_CHARGING is stored as the text "Plugged In", not as "Charging".
		assertEquals("Plugged In", prefs.getString("batteryStatus", null));
		assertTrue(refreshAsked());
		assertEquals("57%", WidgetText.getWidgetText(app, 20));
		assertEquals("31.2\u00b0C", WidgetText.getWidgetText(app, 22));
	}

	@Test
	public void batteryStatusNamesEachStateAndUnknownOtherwise() {
		// Calls onReceive directly, with no registration or looper, so each status is stored
		// before the assertion runs.
		AwesomeReceiver receiver = new AwesomeReceiver();
		int[] statuses = {BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_STATUS_DISCHARGING,
				BatteryManager.BATTERY_STATUS_NOT_CHARGING, BatteryManager.BATTERY_STATUS_UNKNOWN, -1};
		String[] names = {"Full", "Discharging", "Not Charging", "Unknown", "Unknown"};
		for (int i = 0; i < statuses.length; i++) {
			Intent intent = battery(statuses[i]);
			// The -1 case removes the extra entirely, covering a broadcast with no status, which
			// must map to "Unknown" just as BATTERY_STATUS_UNKNOWN does.
			if (statuses[i] == -1)
				intent.removeExtra(BatteryManager.EXTRA_STATUS);
			receiver.onReceive(app, intent);
			assertEquals(names[i], prefs.getString("batteryStatus", null));
		}
	}

	@Test
	public void radioRingerAirplaneAndGpsBroadcastsStoreTheToggleStates() {
		BluetoothAdapter.getDefaultAdapter().enable();
		send(BluetoothAdapter.ACTION_STATE_CHANGED);
		assertEquals(1, prefs.getInt("blueOn", -1));

		// Stored as the sound toggle's steps: 0 normal, 1 vibrate, 2 silent.
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// The array index equals the step the sound toggle is expected to store for that ringer
		// mode.
		int[] modes = {AudioManager.RINGER_MODE_NORMAL, AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_SILENT};
		for (int step = 0; step < 3; step++) {
			audio.setRingerMode(modes[step]);
			send(AudioManager.RINGER_MODE_CHANGED_ACTION);
			assertEquals(step, QuickToggles.getToggleState(prefs, 2));
		}

		// Wi-Fi: 0 off, 1 on, 2 connected.
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		ConnectivityManager con = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi network info starts as DISCONNECTED so that the enabled radio gives 1; only the
		// later CONNECTED info raises the state to 2.
		shadowOf(con).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		wifi.setWifiEnabled(false);
		send(WifiManager.WIFI_STATE_CHANGED_ACTION);
		assertEquals(0, prefs.getInt("wifiOn", -1));
		wifi.setWifiEnabled(true);
		send(WifiManager.WIFI_STATE_CHANGED_ACTION);
		assertEquals(1, prefs.getInt("wifiOn", -1));
		shadowOf(con).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Same action with the radio unchanged: only the connectivity info differs, and that alone
		// moves the state from 1 to 2.
		send(WifiManager.WIFI_STATE_CHANGED_ACTION);
		assertEquals(2, prefs.getInt("wifiOn", -1));

		Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
		send(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		assertEquals(1, prefs.getInt("flightOn", -1));

		LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		send(LocationManager.PROVIDERS_CHANGED_ACTION);
		assertEquals(1, prefs.getInt("gpsOn", -1));
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		send(LocationManager.PROVIDERS_CHANGED_ACTION);
		assertEquals(0, prefs.getInt("gpsOn", -1));
		// At least one of the broadcasts above asked for a full refresh; the queue holds all of
		// them, since none were drained earlier in this test.
		assertTrue(refreshAsked());
	}

	@Test
	public void observersStoreRotationAndBrightnessLevelsAndRefreshOnlyWithTheScreenOn() {
		// Writing the setting notifies the service's ContentObserver; idling runs its callback.
		Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, prefs.getInt("rotateOn", -1));
		assertTrue(refreshAsked());

		// Brightness values on the 0 to 255 scale map to toggle levels with the bounds at 50 and
		// 200: 49 gives 1, 50 and 199 give 2, 200 gives 3.
		int[] values = {49, 50, 199, 200};
		int[] levels = {1, 2, 2, 3};
		for (int i = 0; i < values.length; i++) {
			Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, values[i]);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(levels[i], prefs.getInt("brightOn", -1));
		}
		assertTrue(refreshAsked());

		// With the screen reported off, the observer still stores rotateOn 0 but asks for no
		// refresh.
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(false);
		Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, prefs.getInt("rotateOn", -1));
		assertFalse(refreshAsked());
	}

	@Test
	public void screenBroadcastsStoreTheScreenAndRefreshOnlyWithRefreshAuto() {
		// Screen broadcasts store screenOn either way but request no refresh while refreshAuto is
		// unset.
		send(Intent.ACTION_SCREEN_OFF);
		assertFalse(prefs.getBoolean("screenOn", true));
		send(Intent.ACTION_SCREEN_ON);
		assertTrue(prefs.getBoolean("screenOn", false));
		assertFalse(refreshAsked());

		// With refreshAuto true, SCREEN_ON asks for a full refresh.
		prefs.edit().putBoolean("refreshAuto", true).commit();
		send(Intent.ACTION_SCREEN_ON);
		assertTrue(refreshAsked());
		assertNull(shadowOf(app).getNextStartedService());
	}
}
