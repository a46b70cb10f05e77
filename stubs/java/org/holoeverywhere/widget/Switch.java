// Stand-in for the HoloEverywhere library (org.holoeverywhere.widget.Switch), written from the app's
// callers: the plain android.widget.Switch.
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Switch extends android.widget.Switch {

	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
