package aw.robolectric;

import android.view.View;
import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric's ZoomButtonsController shadow leaves the zoom controls null, which the osmdroid
 * MapView trips over; the controller has nothing to show under Robolectric anyway.
 */
@Implements(ZoomButtonsController.class)
public class ZoomButtonsShadow {

	/**
	 * Empty bodies: the real constructor and setters never run, so the null zoom controls are
	 * never touched.
	 */
	@Implementation
	protected void __constructor__(View ownerView) {
	}

	@Implementation
	protected void setZoomInEnabled(boolean enabled) {
	}

	@Implementation
	protected void setZoomOutEnabled(boolean enabled) {
	}
}
