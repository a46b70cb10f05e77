/*
 * Copies device state into the default shared preferences whenever a matching broadcast arrives,
 * then asks AwesomeService to redraw every widget of the app. onReceive chooses one branch by the
 * intent's action. That branch writes one or more int, boolean or string keys through a single
 * editor, which is committed at the end. batteryStatusText turns the battery status extra into the
 * label stored under "batteryStatus". Every action, including those with no branch, ends in the
 * same commit and a group 0 refresh request.
 */
package aw.awesomewidgets.utils.jointbuddy;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import java.lang.reflect.Method;

public class AwesomeReceiver extends BroadcastReceiver {

    /**
     * Maps a BatteryManager status constant to a label. Any other value gives "Unknown", including
     * the -1 passed when the status extra is missing.
     */
    private String batteryStatusText(int batteryStatus) {
        String status = "Unknown";
        switch (batteryStatus) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                status = "Plugged In";
                break;
            case BatteryManager.BATTERY_STATUS_FULL:
                status = "Full";
                break;
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                status = "Discharging";
                break;
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                status = "Not Charging";
                break;
        }
        return status;
    }

    @SuppressLint("NewApi")
    @Override
    public void onReceive(Context context, Intent intent) {
        // One editor collects whatever the chosen branch writes. The commit near the end of
        // onReceive stores it all at once.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Screen on/off
        if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            editor.putBoolean("screenOn", true);
        }
        else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            editor.putBoolean("screenOn", false);
        }
        // Bluetooth
        else if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            // Reads the adapter's current state instead of the state extra in the intent, and
            // stores it as an int, 1 for on and 0 for off.
            BluetoothAdapter bluth = BluetoothAdapter.getDefaultAdapter();
            boolean enabled = bluth.isEnabled();
            editor.putInt("blueOn", enabled ? 1 : 0);
        }
        // Silent
        else if (intent.getAction().equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
            AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Worked example: silent mode (0) stores 2, vibrate (1) stores 1, and normal (2)
            // stores 0.
            int ringer = audio.getRingerMode();
            // Stored as the sound toggle's step (0 normal, 1 vibrate, 2 silent), the reverse of
            // the ringer mode constants.
            editor.putInt("ringerOn", 2 - ringer);
        }
        // Wi-Fi/Data
        else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {

            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            ConnectivityManager con = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            android.net.NetworkInfo wifiNetInfo = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Three states: 2 when Wi-Fi is connected, 1 when it is enabled but not connected, and
            // 0 when it is off. Connected is tested first, so it wins over enabled.
            int wifiON = 0;
            if (wifiNetInfo.isConnected())
                wifiON = 2;
            else if (wifi.isWifiEnabled())
                wifiON = 1;
            else
                wifiON = 0;

            editor.putInt("wifiOn", wifiON);

            // Data on
            Method getMobileDataEnabledMethod;
            Class conmanClass;
            boolean mobileDataEnabled = false;
            try {
                // Looks up getMobileDataEnabled on the runtime class of the ConnectivityManager
                // instance. getDeclaredMethod only finds methods declared on that exact class.
                conmanClass = Class.forName(con.getClass().getName());
                getMobileDataEnabledMethod = conmanClass.getDeclaredMethod("getMobileDataEnabled");
                // Make the hidden method callable
                getMobileDataEnabledMethod.setAccessible(true);
                mobileDataEnabled = (Boolean) getMobileDataEnabledMethod.invoke(con);
            } catch (Exception e) {
                // Hidden API not accessible, mobile data is reported as off
            }
            // Stored as an int, 1 for on and 0 for off, to match the other toggle keys.
            int data = 0;
            if (mobileDataEnabled)
                data = 1;
            editor.putInt("dataOn", data);
        }
        // Battery
        else if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
            // Each extra falls back to -1 when the intent lacks it.
            editor.putInt("batteryLevel", intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1));
            editor.putInt("batteryScale", intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1));
            editor.putInt("batteryTemp",intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1));
            editor.putInt("batteryVoltage", intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1));
            editor.putString("batteryStatus", batteryStatusText(intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)));
            // Percent
            float batteryPct = (float) intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) / intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            batteryPct = batteryPct * 100;
            editor.putInt("batteryPercent", (int)batteryPct);
            // Commits here so the new battery values are stored before showBatteryNotification is
            // called. The commit at the end of onReceive then runs again with nothing new.
            editor.commit();
            WidgetUtils.showBatteryNotification(context);
        }
        // AirPlane
        else if (intent.getAction().equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
            int flightOn = 0;
            // Before Jelly Bean MR1 the airplane setting is read from Settings.System, and from
            // then on from Settings.Global. In both cases any nonzero value becomes 1.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                flightOn = android.provider.Settings.System.getInt(context.getContentResolver(), android.provider.Settings.System.AIRPLANE_MODE_ON, 0);
                flightOn = flightOn != 0 ? 1 : 0;
            }
            else {
                flightOn = android.provider.Settings.Global.getInt(context.getContentResolver(), android.provider.Settings.Global.AIRPLANE_MODE_ON, 0);
                flightOn = flightOn != 0 ? 1 : 0;
            }
            if (flightOn == 0)
                editor.putInt("flightOn", 0);
            else
                editor.putInt("flightOn", 1);
        }
        // GPS
        else if (intent.getAction().equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
            // Only the GPS provider is checked, so gpsOn ignores network-based location.
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            boolean gpsON = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!gpsON)
                editor.putInt("gpsOn", 0);
            else
                editor.putInt("gpsOn", 1);
        }
        // Time
        else if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {}
        else if (intent.getAction().equals(Intent.ACTION_TIME_CHANGED)) {}
        else if (intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)) {}

        // The time actions store nothing, but they still reach this commit and the refresh below.
        // Each clock tick therefore redraws every widget.
        editor.commit();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = pm.isScreenOn();
        if (isScreenOn) {
        }

        // Group 0 refreshes all of the app's widgets. The service then decides, from the "powerU"
        // preference, whether they are queued or rendered at once.
        AwesomeService.requestRefresh(context, 0);
    }

}
