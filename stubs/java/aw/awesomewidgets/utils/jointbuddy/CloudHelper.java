// Stand-in for the cloud sign-in helper: no sign-in service is reached and the user is never
// signed in.
package aw.awesomewidgets.utils.jointbuddy;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class CloudHelper {

	/** Told of the sign-in; there is none to tell of here. */
	public interface CloudCallback {
	}

	private boolean debugLog = false;
	private String logTag = "CloudHelper";

	public CloudHelper(Activity activity) {
	}

	public void enableDebugLog(boolean enabled, String tag) {
		debugLog = enabled;
		logTag = tag;
	}

	public void setup(CloudCallback callback, int clientFlags, String[] scopes) {
		if (debugLog) {
			Log.d(logTag, "no sign-in service: the user stays signed out");
		}
	}

	public void onStart(Activity activity) {
	}

	public void onStop() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
