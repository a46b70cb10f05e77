// Stand-in for the HoloEverywhere library (org.holoeverywhere), written from the app's callers:
// the inflater its Activity hands out. Short tag names are looked up among the framework widgets
// (android.widget, android.webkit, then android.view); full names such as
// org.holoeverywhere.widget.TextView are created as given.
package org.holoeverywhere;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class LayoutInflater extends android.view.LayoutInflater {

	private static final String[] PREFIXES = {"android.widget.", "android.webkit."};

	public LayoutInflater(android.view.LayoutInflater original, Context context) {
		super(original, context);
	}

	@Override
	public android.view.LayoutInflater cloneInContext(Context context) {
		return new LayoutInflater(this, context);
	}

	@Override
	protected View onCreateView(String name, AttributeSet attrs) throws ClassNotFoundException {
		for (String prefix : PREFIXES) {
			try {
				View view = createView(name, prefix, attrs);
				if (view != null) {
					return view;
				}
			} catch (ClassNotFoundException e) {
				// not in this package, try the next one
			}
		}
		return super.onCreateView(name, attrs);
	}
}
