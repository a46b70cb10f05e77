package aw.awesomewidgets.utils.jointbuddy;

import android.app.Activity;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import aw.awesomewidgets.jointbuddy.R;

import java.io.IOException;

public class HelperFlashlight extends Activity implements SurfaceHolder.Callback {
	Camera camera;
	SurfaceHolder surfaceHolder;
	boolean openedHere = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.flashlight);
		SurfaceView preview = (SurfaceView) findViewById(R.id.surfaceView);
		surfaceHolder = preview.getHolder();
		surfaceHolder.addCallback(this);
		// A camera stored in WidgetUtils means the torch is on, so this launch turns it off;
		// otherwise it opens the camera and turns the torch on.
		camera = WidgetUtils.getInstance().getCamera(getBaseContext());
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		SharedPreferences.Editor editor = sp.edit();
		if (camera == null) {
			try {
				openedHere = true;
				camera = Camera.open();
				WidgetUtils.getInstance().setCamera(camera);
				// The surface may not exist yet; surfaceCreated sets the preview display again
				// once it does.
				camera.setPreviewDisplay(surfaceHolder);
				Camera.Parameters cp = camera.getParameters();
				cp.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				camera.setParameters(cp);
				camera.startPreview();
				editor.putInt("flashOn", 1);
				editor.commit();
				AwesomeService.requestRefresh(getBaseContext(), 0);
			}
			catch (Exception e) {
				// The camera is busy, missing (open returns null) or refuses torch mode: the torch
				// stays off, so the camera is let go and the icon shows it off.
				openedHere = false;
				turnOff(editor);
			}
		}
		else {
			Camera.Parameters cp = camera.getParameters();
			cp.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(cp);
			camera.stopPreview();
			turnOff(editor);
		}

		super.onCreate(savedInstanceState);
	}

	/**
	 * Releases the camera (if one was opened) and clears the shared reference so the next launch
	 * opens it again, stores the torch as off, redraws the widgets and closes.
	 */
	private void turnOff(SharedPreferences.Editor editor) {
		if (camera != null)
			camera.release();
		editor.putInt("flashOn", 0);
		editor.commit();
		AwesomeService.requestRefresh(getBaseContext(), 0);
		WidgetUtils.getInstance().setCamera(null);
		HelperFlashlight.this.finish();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (openedHere) {
			surfaceHolder = holder;
			try {
				camera.setPreviewDisplay(surfaceHolder);
				// The activity closes once the preview is attached; the camera stays open through
				// the shared WidgetUtils reference.
				HelperFlashlight.this.finish();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		HelperFlashlight.this.finish();
	}

}
