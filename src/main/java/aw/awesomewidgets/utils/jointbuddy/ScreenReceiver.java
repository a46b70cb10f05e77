/*
 * Records in the default shared preferences whether the screen is on whenever a screen-on or
 * screen-off broadcast arrives. On screen-on it also asks AwesomeService for a refresh when the
 * refreshAuto preference is true.
 */
package aw.awesomewidgets.utils.jointbuddy;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.preference.PreferenceManager;

public class ScreenReceiver extends BroadcastReceiver {

    @SuppressLint("NewApi")
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Get preferences
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();

        // When the screen is on
        if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            editor.putBoolean("screenOn", true);
            PowerManager powerManager = (PowerManager) context
                    .getSystemService(Context.POWER_SERVICE);
            // The refresh is requested only if the power manager still reports the screen on when
            // the broadcast is handled.
            if (powerManager.isScreenOn()) {
                if (preferences.getBoolean("refreshAuto", false)) {
                    // Send refresh click
                    AwesomeService.requestRefresh(context, 0);
                }
            }
            // When the screen is off
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            editor.putBoolean("screenOn", false);
        }
        // A single commit covers both branches and writes synchronously on the receiver's thread.
        editor.commit();
    }
}
