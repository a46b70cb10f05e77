/*
 * Maps numeric toggle ids to device actions: some ids switch a setting directly (Wi-Fi, Bluetooth,
 * ringer mode, auto-rotation, mobile data, airplane mode below API 16), and the others open a
 * settings screen or an app. Ids 0 to 7 and 11 also keep an int counter in shared preferences
 * under their own key. performToggle first advances that counter through updateToggleState and
 * only then acts, so the stored value is a cycled position rather than a reading of the real
 * device state. getToggleState reads the counters, while findAlarmClock and isPackageInstalled
 * choose a concrete app for the alarm and calendar ids.
 */
package aw.awesomewidgets.utils.jointbuddy;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.provider.AlarmClock;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.provider.Settings;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class QuickToggles
{
	
	/**
	 * Returns the stored counter for ids 0 to 7 and 11, or 0 when the key is absent; any other id,
	 * such as 8 or 12, returns 0 without reading preferences.
	 */
	public static int getToggleState(SharedPreferences preferences, int toggle) {
		int value = 0;
		switch (toggle)
		{
			// Wifi
			case 0:
				value = preferences.getInt("wifiOn", 0);
				break;
			// Bluetooth
			case 1:
				value = preferences.getInt("blueOn", 0);
				break;
			// Sound
			case 2:
				value = preferences.getInt("ringerOn", 0);
				break;
			// Rotate
			case 3:
				value = preferences.getInt("rotateOn", 0);
				break;
			// Brightness
			case 4:
				value = preferences.getInt("brightOn", 0);
				break;
			// GPS
			case 5:
				value = preferences.getInt("gpsOn", 0);
				break;
			// Data
			case 6:
				value = preferences.getInt("dataOn", 0);
				break;
			// Flight Mode
			case 7:
				value = preferences.getInt("flightOn", 0);
				break;
			// Flashlight
			case 11:
				value = preferences.getInt("flashOn", 0);
				break;
				
			default:
				break;
		}
		
		return value;
	}
	
	/**
	 * Walks a fixed list of clock apps in order and returns the first whose package is installed
	 * and whose named activity resolves, also setting it as the intent's component; when none
	 * match, it returns null and leaves the intent untouched.
	 */
	private static ComponentName findAlarmClock(Context context, Intent intent)
	{
		String[][] ALARM_CLOCKS = {
				{
						"HTC Alarm Clock",
						"com.htc.android.worldclock",
						"com.htc.android.worldclock.WorldClockTabControl"
				},
				{
						"Standar Alarm Clock",
						"com.android.deskclock",
						"com.android.deskclock.AlarmClock"
				},
				{
						"Froyo Nexus Alarm Clock",
						"com.google.android.deskclock",
						"com.android.deskclock.DeskClock"
				},
				{
						"Moto Blur Alarm Clock",
						"com.motorola.blur.alarmclock",
						"com.motorola.blur.alarmclock.AlarmClock"
				},
				{
						"Samsung Galaxy Clock",
						"com.sec.android.app.clockpackage",
						"com.sec.android.app.clockpackage.ClockPackage"
				}
				};
		final PackageManager packageManager = context.getPackageManager();
		for (int i = 0; i < ALARM_CLOCKS.length; i++) {
			// isPackageInstalled fetches and scans the whole installed-application list, so each
			// entry checked here costs a full scan.
			if (QuickToggles.isPackageInstalled(context, ALARM_CLOCKS[i][1])) {
				@SuppressWarnings("unused")
				String desc = ALARM_CLOCKS[i][0];
				String pkg = ALARM_CLOCKS[i][1];
				String cls = ALARM_CLOCKS[i][2];

				ComponentName cn = new ComponentName(pkg, cls);

				try {
					// A package can be installed without the listed activity class;
					// getActivityInfo then throws NameNotFoundException and the loop moves on to
					// the next entry.
					packageManager.getActivityInfo(cn,
							PackageManager.GET_META_DATA);
					intent.setComponent(cn);
					return cn;
				} catch (PackageManager.NameNotFoundException e) {
				}

			}
		}
		return null;
	}
	
	@SuppressLint("NewApi")
	public static void performToggle(Context context, SharedPreferences preferences, SharedPreferences.Editor editor, int toggle)
	{
		// Increment
		updateToggleState(preferences, editor, toggle);
		// The counter has already been incremented and committed at this point, even when the
		// action below fails or is swallowed by a catch. An id with no case here, such as 15, only
		// runs updateToggleState, and for such an id that method does nothing but commit.
		switch (toggle)
		{
		// Cycle Wifi
			case 0:
				WifiManager wifiManager = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				// Flips the live Wi-Fi state; the stored wifiOn counter plays no part in the
				// choice.
				wifiManager
						.setWifiEnabled(wifiManager.isWifiEnabled() ? false : true);
				break;
			// Cycle Bluetooth
			case 1:
				final BluetoothAdapter bluetoothAdapter = BluetoothAdapter
						.getDefaultAdapter();
				// getDefaultAdapter() returns null on devices without Bluetooth: nothing to switch.
				if (bluetoothAdapter == null)
					break;
				if (!bluetoothAdapter.isEnabled()) {
					bluetoothAdapter.enable();
				} else {
					bluetoothAdapter.disable();
				}
				break;
			// Cycle Silent: -> Normal -> Vibrate -> Silent
			case 2:
				AudioManager audioManager = (AudioManager) context
						.getSystemService(Context.AUDIO_SERVICE);
				// Depending on current state, change to next
				switch (audioManager.getRingerMode())
				{
					// Silent: -> Normal
					case AudioManager.RINGER_MODE_SILENT:
						// Restores the volume saved on the Normal-to-Vibrate step; if nothing was
						// saved yet, volume 1 is used.
						audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
						audioManager.setStreamVolume(AudioManager.STREAM_RING,
								preferences.getInt("ringerVol", 1),
								AudioManager.FLAG_PLAY_SOUND);
						break;
					// Vibrate: -> Silent
					case AudioManager.RINGER_MODE_VIBRATE:
						audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
						break;
					// Normal: -> Vibrate
					case AudioManager.RINGER_MODE_NORMAL:
						// Save ringer volume
						editor.putInt("ringerVol",
								audioManager.getStreamVolume(AudioManager.STREAM_RING));
						editor.commit();
						// The ring volume is saved before switching to vibrate because the
						// Silent-to-Normal branch reads it back.
						audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
						final Vibrator vibe = (Vibrator) context
								.getSystemService(Context.VIBRATOR_SERVICE);
						// A 200 ms vibration confirms the switch to vibrate.
						vibe.vibrate(200);
						break;
				}
				break;
			// Cycle Auto-Rotation
			case 3:
				// Check if Auto-Rotation is ON
				try {
					// If the key has no value, getInt throws SettingNotFoundException and rotation
					// is left unchanged.
					if (android.provider.Settings.System.getInt(
							context.getContentResolver(),
							Settings.System.ACCELEROMETER_ROTATION) == 0) {
						Settings.System.putInt(context.getContentResolver(),
								Settings.System.ACCELEROMETER_ROTATION, 1);
					} else {
						Settings.System.putInt(context.getContentResolver(),
								Settings.System.ACCELEROMETER_ROTATION, 0);
					}
				} catch (Settings.SettingNotFoundException e) {
				}
				break;
			// Brightness
			case 4:
				// Brightness is handled by a separate activity: HelperBrightness
				Intent tappedBrightness = new Intent(context, HelperBrightness.class);
				// FLAG_ACTIVITY_NEW_TASK is needed whenever context is not an activity, and every
				// launch below sets it for the same reason.
				tappedBrightness.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(tappedBrightness);
				break;
			// Open location settings
			case 5:
				Intent gps = new Intent(
						android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				gps.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(gps);
				break;
			// Cycle Data through hidden ConnectivityManager methods
			case 6:
				ConnectivityManager connectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				try
				{
					// The mobile-data getter on the manager class, and the setter on the object
					// held in its mService field, are looked up by name through reflection. Any
					// missing member or access failure lands in the catch below, which leaves data
					// unchanged and leaves dataOn at the value already incremented.
					final Class<?> conmanClass = Class.forName(connectivityManager
							.getClass().getName());
					final Method iMobileDataMethod = conmanClass
							.getDeclaredMethod("getMobileDataEnabled");
					iMobileDataMethod.setAccessible(true);
					boolean mobileDataEnabled = (Boolean) iMobileDataMethod
							.invoke(connectivityManager);
				
					ConnectivityManager conman = (ConnectivityManager) context
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					Class<?> conmanClass2 = Class.forName(conman.getClass()
							.getName());
					Field iConnectivityManagerField = conmanClass2
							.getDeclaredField("mService");
					iConnectivityManagerField.setAccessible(true);
					Object iConnectivityManager = iConnectivityManagerField
							.get(conman);
					Class<?> iConnectivityManagerClass = Class
							.forName(iConnectivityManager.getClass().getName());
					Method setMobileDataEnabledMethod = iConnectivityManagerClass
							.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
					setMobileDataEnabledMethod.setAccessible(true);

					// Make the method call
					setMobileDataEnabledMethod.invoke(iConnectivityManager,
							!mobileDataEnabled);
					// Replaces the counter that updateToggleState just advanced with the real new
					// state: 1 for on, 0 for off.
					editor.putInt("dataOn", !mobileDataEnabled ? 1 : 0);
					editor.commit();
				}
				catch (Exception e)
				{
					// Do nothing
				}
				break;
			// Cycle Airplane Mode
			case 7:
				// Below API 16 write the setting directly, otherwise open the wireless settings
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
					// An unset flag reads as 0 (off), so the first toggle writes 1.
					boolean airplaneMode = Settings.System.getInt(context.getContentResolver(),
							Settings.System.AIRPLANE_MODE_ON, 0) == 1;
					Settings.System.putInt(
							context.getContentResolver(),
							Settings.System.AIRPLANE_MODE_ON, airplaneMode ? 0 : 1);
					// Broadcast the change
					Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
					intent.putExtra("state", !airplaneMode);
					context.sendBroadcast(intent);
				} else {
					// The flightOn counter has still advanced, although the user may change
					// nothing on this screen.
					Intent airplaneMode = new Intent(
							Settings.ACTION_WIRELESS_SETTINGS);
					airplaneMode.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(airplaneMode);
				}
				break;
			// Launch Google Voice Assistant
			case 8:
				Intent googleSearch = new Intent(
						"android.speech.action.WEB_SEARCH");
				googleSearch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(googleSearch);
				break;
			// Launch Settings
			case 9:
				Intent settingsIntent = new Intent(
						android.provider.Settings.ACTION_SETTINGS);
				settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(settingsIntent);
				break;
			// Launch Camera
			case 10:
				Intent camera = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
				camera.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(camera);
				break;
			// Launch Flashlight
			case 11:
				Intent fl = new Intent(context, HelperFlashlight.class);
				fl.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(fl);
				break;
			// Launch Contact List
			case 12:
			Intent contacts = new Intent();
			contacts.setAction(Intent.ACTION_VIEW);
			contacts.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			contacts.setData(Uri.parse("content://contacts/people/"));
			context.startActivity(contacts);
			break;
			// Launch Alarm Clock
			case 13:
				Intent alarmIntent = new Intent(Intent.ACTION_MAIN);
				alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// On a match, findAlarmClock has already set the component on alarmIntent;
				// otherwise the same intent gets ACTION_SHOW_ALARMS and is resolved by whichever
				// app handles that action.
				if (findAlarmClock(context, alarmIntent) != null) {
							context.startActivity(alarmIntent);
				} else {
					alarmIntent.setAction(AlarmClock.ACTION_SHOW_ALARMS);
					context.startActivity(alarmIntent);
						}
				break;
			// Launch Calendar
			case 14:
				Intent calendarIntent = new Intent();
				// Tries the Google Calendar package first, then the CalendarContract time URI on
				// API 14 and up, and otherwise the stock calendar component.
				if (isPackageInstalled(context, "com.google.android.calendar")) {
					calendarIntent.setComponent(new ComponentName(
							"com.google.android.calendar",
							"com.android.calendar.LaunchActivity"));
				} else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					Calendar beginTime = new GregorianCalendar();
					beginTime.setTime(new Date());
					beginTime.add(Calendar.MONTH, 0);
					long startMillis = beginTime.getTime().getTime();
					Uri.Builder builder = CalendarContract.CONTENT_URI.buildUpon();
					builder.appendPath("time");
					builder.appendPath(Long.toString(startMillis));
					// Replaces the intent object, so the flags set after the if-chain apply to
					// whichever intent was chosen.
					calendarIntent = new Intent(Intent.ACTION_VIEW,
							builder.build());
				} else {
					calendarIntent.setComponent(new ComponentName(
							"com.android.calendar",
							"com.android.calendar.LaunchActivity"));
					}
				calendarIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(calendarIntent);
				break;
			// Check only Battery stats
			case 16:
				// Targets the settings app's battery usage screen by explicit class name; if that
				// class is absent, startActivity throws ActivityNotFoundException.
				Intent batteryIntent = new Intent(Intent.ACTION_MAIN);
				batteryIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				batteryIntent.setComponent(new ComponentName("com.android.settings",
						"com.android.settings.fuelgauge.PowerUsageSummary"));
				batteryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(batteryIntent);
				break;
		}
	}

	/**
	 * Adds one to the stored counter and wraps it: the two-state ids cycle 0, 1, 0, and sound
	 * cycles 0, 1, 2, 0. Brightness takes the increment back off, so a stored 2 stays 2 and only a
	 * value above 3 resets to 0. An unset key starts from 0, so the first call stores 1 for every
	 * id except brightness.
	 */
	public static void updateToggleState(SharedPreferences preferences, SharedPreferences.Editor editor, int toggle) {
		int currentValue = getToggleState(preferences, toggle);
		int newValue = 0;

		currentValue += 1;
		switch (toggle)
		{
			// Wifi
			case 0:
				newValue = currentValue <= 1 ? currentValue : 0;
				editor.putInt("wifiOn", newValue);
				break;
			// Bluetooth
			case 1:
				newValue = currentValue <= 1 ? currentValue : 0;
				editor.putInt("blueOn", newValue);
				break;
			// Sound
			case 2:
				newValue = currentValue <= 2 ? currentValue : 0;
				editor.putInt("ringerOn", newValue);
				break;
			// Rotate
			case 3:
				newValue = currentValue <= 1 ? currentValue : 0;
				editor.putInt("rotateOn", newValue);
				break;
			// Brightness
			case 4:
				newValue = currentValue -= 1;
				newValue = newValue <= 3 ? newValue : 0;
				editor.putInt("brightOn", newValue);
				break;
			// GPS
			case 5:
				newValue = currentValue <= 1 ? currentValue : 0;
				editor.putInt("gpsOn", newValue);
				break;
			// Data
			case 6:
				newValue = currentValue <= 1 ? currentValue : 0;
				editor.putInt("dataOn", newValue);
				break;
			// Flight Mode
			case 7:
				newValue = currentValue <= 1 ? currentValue : 0;
				editor.putInt("flightOn", newValue);
				break;
			// Flashlight
			case 11:
				newValue = currentValue <= 1 ? currentValue : 0;
				editor.putInt("flashOn", newValue);
				break;
		}
		editor.commit();
	}
	
	/**
	 * Compares exact package names against the full installed list.
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {
		// A name that matches no installed package, including null, returns false.
		boolean installed = false;
		PackageManager pm = context.getPackageManager();
		List<ApplicationInfo> packages = pm.getInstalledApplications(0);
		for (ApplicationInfo packageInfo : packages) {
			if (packageInfo.packageName.equals(packageName)) {
				installed = true;
				break;
			}
		}
		return installed;
	}
	
	static Camera camera = null;
	
}
