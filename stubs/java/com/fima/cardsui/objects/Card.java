// Stand-in for the CardsUI library (com.fima.cardsui), written from the app's callers: the card
// that CardUI lists. A subclass builds the card's view in getCardContent(Context).
package com.fima.cardsui.objects;

import android.content.Context;
import android.view.View;

public abstract class Card {

	/** Title. */
	protected String title;
	/** Text under the title. */
	protected String desc;
	/** Colour, as "#aarrggbb". */
	protected String color;
	/** Whether the card shows its overflow control. */
	protected boolean hasOverflow;

	protected Card() {
	}

	/**
	 * The title colour and the divider and footer flags are taken as the callers pass them; no card reads
	 * them.
	 */
	protected Card(String title, String desc, String color, String titleColor, Boolean dividerVisible, Boolean footerVisible, Boolean hasOverflow) {
		this.title = title;
		this.desc = desc;
		this.color = color;
		this.hasOverflow = hasOverflow;
	}

	public abstract View getCardContent(Context context);
}
