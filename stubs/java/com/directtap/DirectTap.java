// Stand-in for the DirectTap ad SDK: no DirectTap service is reached and no ad is loaded. The icon
// ad is a row of plain grey squares where the ad icons would be.
package com.directtap;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

public class DirectTap {

	/** Starts the SDK for the application. */
	public static class Starter {

		public Starter(Activity activity, String appId) {
		}

		public Starter setTestMode(boolean testMode) {
			return this;
		}

		public void start() {
			// no ad service to register with
		}
	}

	/** Builds the icon ad view. */
	public static class Icon {

		private final Activity activity;
		private int number = 1;
		private int size = 48;

		public Icon(Activity activity) {
			this.activity = activity;
		}

		public Icon setIconNumber(int number) {
			this.number = number;
			return this;
		}

		/** @param size side of one icon in dp */
		public Icon setIconSize(int size) {
			this.size = size;
			return this;
		}

		public View build() {
			LinearLayout row = new LinearLayout(activity);
			int side = (int) (size * activity.getResources().getDisplayMetrics().density);
			for (int i = 0; i < number; i++) {
				View icon = new View(activity);
				icon.setBackgroundColor(Color.LTGRAY);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(side, side);
				params.setMargins(4, 4, 4, 4);
				row.addView(icon, params);
			}
			return row;
		}
	}
}
