// Stand-in for the HoloEverywhere library (org.holoeverywhere.widget.DrawerLayout), written from the app's
// callers: the plain android.support.v4.widget.DrawerLayout.
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

public class DrawerLayout extends android.support.v4.widget.DrawerLayout {

	public DrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
