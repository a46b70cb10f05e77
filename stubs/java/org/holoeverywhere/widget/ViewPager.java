// Stand-in for the HoloEverywhere library (org.holoeverywhere.widget.ViewPager), written from the app's
// callers: the plain android.support.v4.view.ViewPager.
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ViewPager extends android.support.v4.view.ViewPager {

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
