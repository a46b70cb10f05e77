/*
 * Base activity that ties a CloudHelper to the activity lifecycle. onCreate builds the helper,
 * turns on its debug log when debugLogging is set, and calls setup with clientFlags and scopes.
 * onStart, onStop and every onActivityResult are forwarded to it. Subclasses provide the
 * CloudCallback methods and can change the protected fields before calling super.onCreate, since
 * onCreate reads them.
 */
package aw.awesomewidgets.utils.jointbuddy;

import android.content.Intent;
import android.os.Bundle;

import org.holoeverywhere.app.Activity;

public abstract class CloudActivity extends Activity implements CloudHelper.CloudCallback {

	protected CloudActivity() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		this.cloudHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.cloudHelper = new CloudHelper(this);
		if (debugLogging)
			this.cloudHelper.enableDebugLog(debugLogging, logTag);
		this.cloudHelper.setup(this, clientFlags, scopes);
	}

	@Override
	protected void onStart() {
		super.onStart();
		this.cloudHelper.onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		this.cloudHelper.onStop();
	}

	protected int clientFlags = 1;
	/**
	 * Replaced by a new helper in onCreate, so the helper used by the lifecycle calls is always
	 * the one built there.
	 */
	protected CloudHelper cloudHelper = new CloudHelper(this);
	protected boolean debugLogging = false;
	private String[] scopes;
	protected String logTag = "BaseGameActivity";

	

}
