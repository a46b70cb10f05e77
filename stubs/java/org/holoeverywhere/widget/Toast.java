// Stand-in for the HoloEverywhere library (org.holoeverywhere.widget.Toast), written from the
// app's callers: shows a framework text toast.
package org.holoeverywhere.widget;

import android.content.Context;

public class Toast {

	public static final int LENGTH_SHORT = android.widget.Toast.LENGTH_SHORT;
	public static final int LENGTH_LONG = android.widget.Toast.LENGTH_LONG;

	private final android.widget.Toast toast;

	private Toast(android.widget.Toast toast) {
		this.toast = toast;
	}

	public static Toast makeText(Context context, CharSequence text, int duration) {
		return new Toast(android.widget.Toast.makeText(context, text, duration));
	}

	public void show() {
		toast.show();
	}
}
