// Stand-in for the CardsUI library (com.fima.cardsui), written from the app's callers: an empty
// card that only leaves space.
package com.fima.cardsui.objects;

import android.content.Context;
import android.view.View;

public class SpacerCard extends Card {

	@Override
	public View getCardContent(Context context) {
		View space = new View(context);
		space.setMinimumHeight((int) (48 * context.getResources().getDisplayMetrics().density));
		return space;
	}
}
