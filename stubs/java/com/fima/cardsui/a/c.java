// Stand-in for the CardsUI library (com.fima.cardsui), written from the app's callers under the
// names they use: an empty card that only leaves space.
package com.fima.cardsui.a;

import android.content.Context;
import android.view.View;

public class c extends b {

	@Override
	public View a(Context context) {
		View space = new View(context);
		space.setMinimumHeight((int) (48 * context.getResources().getDisplayMetrics().density));
		return space;
	}
}
