// Stand-in for the HoloEverywhere library (org.holoeverywhere.widget.LinearLayout), written from the app's
// callers: the plain android.widget.LinearLayout.
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

public class LinearLayout extends android.widget.LinearLayout {

	public LinearLayout(Context context) {
		super(context);
	}

	public LinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
