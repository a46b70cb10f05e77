/*
 * Builds the card that advertises the paid upgrade. It fills the title in the card colour and the
 * description from the base card's desc field, then sets a bold italic thin font on the
 * description. Tapping the store image starts a purchase through the shared AdManager instance.
 */
package aw.widget.cards;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import aw.awesomewidgets.jointbuddy.R;
import aw.awesomewidgets.utils.jointbuddy.AdManager;

public class PremiumCard extends com.fima.cardsui.objects.Card {

	public PremiumCard(String title, String subtitle, String color, String titleColor, Boolean dividerVisible, 
			Boolean footerVisible, Boolean hasOverflow) {
		super(title, subtitle, color, titleColor,  dividerVisible, footerVisible, hasOverflow);
		
	}

	
	@Override
	public View getCardContent(final Context context) {
		View mainView = LayoutInflater.from(context).inflate(R.layout.card_premium, null);
		
		((TextView) mainView.findViewById(org.holoeverywhere.slider.R.id.title)).setText(title);
		((TextView) mainView.findViewById(org.holoeverywhere.slider.R.id.title)).setTextColor(Color.parseColor(color));
		((TextView) mainView.findViewById(R.id.description)).setText(desc);
		// The font is loaded from assets on every build of the view.
		Typeface roboto_thin = Typeface.createFromAsset(context.getAssets(), "roboto_thin.ttf");
		((TextView) mainView.findViewById(R.id.description)).setTypeface(roboto_thin, Typeface.BOLD_ITALIC);
		mainView.findViewById(R.id.ivGPlay).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The purchase is handed entirely to AdManager; this card keeps no record of
				// whether it succeeded.
				AdManager.getInstance().launchPurchase();
			
			}});
		return mainView;
	}
}
