// Stand-in for the CardsUI library (com.fima.cardsui), written from the app's callers under the
// names they use: the card that CardUI lists. A subclass builds the card's view in a(Context).
package com.fima.cardsui.a;

import android.content.Context;
import android.view.View;

public abstract class b {

	/** Title. */
	protected String f_2;
	/** Text under the title. */
	protected String c_3;
	/** Colour, as "#aarrggbb". */
	protected String e;
	/** Flag a card may show an extra control by. */
	protected boolean g_2;

	protected b() {
	}

	/**
	 * The fourth text and the first two flags are taken as the callers pass them; no card reads
	 * them.
	 */
	protected b(String title, String text, String color, String footer, Boolean first, Boolean second, Boolean flag) {
		f_2 = title;
		c_3 = text;
		e = color;
		g_2 = flag;
	}

	public abstract View a(Context context);
}
