// Stand-in for the HoloEverywhere library (org.holoeverywhere.widget.TextView), written from the app's
// callers: the plain android.widget.TextView.
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

public class TextView extends android.widget.TextView {

	public TextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
