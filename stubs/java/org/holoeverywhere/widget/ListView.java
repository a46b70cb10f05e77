// Stand-in for the HoloEverywhere library (org.holoeverywhere.widget.ListView), written from the app's
// callers: the plain android.widget.ListView.
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ListView extends android.widget.ListView {

	public ListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
