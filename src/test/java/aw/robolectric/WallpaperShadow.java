package aw.robolectric;

import android.app.WallpaperManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric 4.18.1's own WallpaperManager shadow names an SDK 36 class and fails to load on
 * SDK 35; this one records the resource set as wallpaper instead.
 */
@Implements(WallpaperManager.class)
public class WallpaperShadow {

	/**
	 * Static, so it keeps its value across tests. Set it to 0 before checking.
	 */
	public static int lastResource;

	@Implementation
	protected void setResource(int resid) {
		lastResource = resid;
	}
}
