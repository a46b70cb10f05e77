/*
 * Activity that moves screen brightness up one level on each launch and closes itself about 100 ms
 * after resuming. It reads "brightOn" (0 to 3, written by the service's brightness observer),
 * advances it with wrap-around, writes the system brightness mode and value, and sets its own
 * window brightness so the change shows at once. Level 0 switches to automatic mode with value 0.
 * Levels 1 to 3 use manual mode with values 25, 150 and 250, which the observer buckets back to
 * the same levels.
 */
package aw.awesomewidgets.utils.jointbuddy;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.WindowManager;

public class HelperBrightness extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		int oldBright = prefs.getInt("brightOn", 0);
		// Example: a stored 3 becomes 4, which wraps to 0; a missing key reads as 0 and steps to
		// 1.
		int newBright = oldBright + 1;
		if (newBright > 3)
			newBright = 0;

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		switch (newBright) {
		case 0:
			android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE,
					android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
			android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, 0);
			break;
		case 1:
			android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE,
					android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
			android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, 25);
			// The window brightness applies to this activity's window right away. Level 0 sets
			// none and relies on automatic mode.
			lp.screenBrightness = 0.2f;
			getWindow().setAttributes(lp);
			break;
		case 2:
			android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE,
					android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
			android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, 150);
			lp.screenBrightness = 0.6f;
			getWindow().setAttributes(lp);
			break;
		case 3:
			android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE,
					android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
			android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, 250);
			lp.screenBrightness = 1f;
			getWindow().setAttributes(lp);
			break;
		}

	}

	@Override
	protected void onResume() {
		// A single 100 ms countdown whose onFinish closes the activity; onTick does nothing.
		CountDownTimer timer = new CountDownTimer(100, 100) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				finish();
			}
		};
		timer.start();
		super.onResume();
	}

}
