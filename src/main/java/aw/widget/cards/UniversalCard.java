/*
 * Builds the card that lists one setup row per toggle slot of a widget. For each slot from 1 to
 * toggleCount it reads the chosen toggle index from preferences and shows its name from
 * WidgetConstants.toggleNames. It also passes the slot's preference key so the row can edit that
 * slot. A toggleCount of zero or less yields a card with no rows.
 */
package aw.widget.cards;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import aw.awesomewidgets.jointbuddy.R;
import aw.awesomewidgets.utils.jointbuddy.ItemViewAdder;
import aw.awesomewidgets.utils.jointbuddy.WidgetConstants;

public class UniversalCard extends com.fima.cardsui.objects.Card{
	int widgetId;
	int toggleCount;
	
	public UniversalCard(String title, int widgetId, int toggleCount, String color, String titleColor, Boolean dividerVisible, Boolean footerVisible, Boolean hasOverflow) {
		super(title, "none", color, titleColor, dividerVisible, footerVisible, hasOverflow);
		this.widgetId = widgetId;
		this.toggleCount = toggleCount;
	}

	@Override
	public View getCardContent(final Context context) {
		
		View mainView = LayoutInflater.from(context).inflate(R.layout.card_universal, null);
		((TextView) mainView.findViewById(org.holoeverywhere.slider.R.id.title)).setText(title);
		((TextView) mainView.findViewById(org.holoeverywhere.slider.R.id.title)).setTextColor(Color.parseColor(color));
		Log.e("Toggle Count", "Count "+toggleCount);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		for(int i = 1 ; i <= toggleCount; i++){
			// The key is "w"+widgetId+"t"+slot, and with nothing saved, slot i defaults to index
			// i-1. For example, widget 7 slot 3 reads "w7t3" and falls back to index 2 of
			// toggleNames.
			int val = prefs.getInt("w"+widgetId+"t"+i, i-1);
			// The first toggle is always editable, the others only when unlocked
			if(i==1)ItemViewAdder.addTextImageView(context,mainView,"toggle","Setup Toggle #"+i,"Selected: "+WidgetConstants.toggleNames[val]+" Toggle",val, "w"+widgetId+"t"+i,true);
			else ItemViewAdder.addTextImageView(context, mainView,"toggle","Setup Toggle #"+i,"Selected: "+WidgetConstants.toggleNames[val]+" Toggle",val, "w"+widgetId+"t"+i, prefs.getBoolean("l3", false));
		}
		
		return mainView;
	}

}
