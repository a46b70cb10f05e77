// Stand-in for the Cyvenor offer-wall SDK's logger: writes to the Android log.
package net.cyvenor.sdk;

import android.util.Log;

public class SdkLog {

	private static final String TAG = "CyvenorSDK";

	public static void debug(String message) {
		Log.d(TAG, message);
	}

	public static void debugTagged(String tag, String message) {
		Log.d(TAG, "[" + tag + "] " + message);
	}

	public static void error(String message) {
		Log.e(TAG, message);
	}
}
