// Stand-in for the CardsUI library (com.fima.cardsui.views.CardUI), written from the app's
// callers: a vertically scrolling list of cards, dealt in turn into one or more side-by-side
// columns. Cards are added with addCard(card) and shown, or built again after their data changed,
// with refresh().
package com.fima.cardsui.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.fima.cardsui.objects.Card;
import com.fima.cardsui.objects.SpacerCard;

import java.util.ArrayList;
import java.util.List;

public class CardUI extends ScrollView {

	private final List<Card> cards = new ArrayList<Card>();
	private final LinearLayout columns;
	private int columnCount = 1;

	public CardUI(Context context, AttributeSet attrs) {
		super(context, attrs);
		columns = new LinearLayout(context);
		addView(columns, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		if (getBackground() == null) {
			setBackgroundColor(0xFFE5E5E5);
		}
	}

	/**
	 * Whether cards may be swiped away. Every caller turns it off, and cards here stay put.
	 */
	public void setSwipeable(boolean swipeable) {
	}

	/**
	 * Number of columns the cards are dealt into, from the next refresh() on.
	 */
	public void setColumnCount(int count) {
		columnCount = Math.max(1, count);
	}

	public void addCard(Card card) {
		cards.add(card);
	}

	/**
	 * Builds every card's view again, in the order the cards were added.
	 */
	public void refresh() {
		Context context = getContext();
		int margin = dp(6);
		columns.removeAllViews();
		LinearLayout[] column = new LinearLayout[columnCount];
		for (int i = 0; i < columnCount; i++) {
			column[i] = new LinearLayout(context);
			column[i].setOrientation(LinearLayout.VERTICAL);
			columns.addView(column[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		for (int i = 0; i < cards.size(); i++) {
			Card card = cards.get(i);
			View view = card.getCardContent(context);
			if (!(card instanceof SpacerCard)) {
				FrameLayout frame = new FrameLayout(context);
				GradientDrawable shape = new GradientDrawable();
				shape.setColor(0xFFFFFFFF);
				shape.setStroke(Math.max(1, dp(1)), 0xFFC8C8C8);
				shape.setCornerRadius(dp(2));
				frame.setBackground(shape);
				frame.setPadding(margin, margin, margin, margin);
				frame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				view = frame;
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(margin, margin, margin, 0);
			column[i % columnCount].addView(view, params);
		}
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density);
	}
}
