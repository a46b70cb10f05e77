/*
 * Shows the upgrade card: a description and four feature rows, each drawn by
 * ItemViewAdder.addPointView from the stored acc points and a number for that feature. It also has
 * two images that open offers through AdManager when ActivityHelper reports ready, and start
 * sign-in otherwise.
 */
package aw.widget.cards;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import aw.awesomewidgets.jointbuddy.R;
import aw.awesomewidgets.utils.jointbuddy.ActivityHelper;
import aw.awesomewidgets.utils.jointbuddy.AdManager;
import aw.awesomewidgets.utils.jointbuddy.ItemViewAdder;

public class UpgradeCard extends com.fima.cardsui.objects.Card
{

    public UpgradeCard(String title, String subtitle, String color, String titleColor, Boolean dividerVisible, Boolean footerVisible, Boolean hasOverflow)
    {
        super(title, subtitle, color, titleColor, dividerVisible, footerVisible, hasOverflow);
    }

    @Override
    public View getCardContent(Context context)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.card_free, null);
        ((TextView) view.findViewById(org.holoeverywhere.slider.R.id.title)).setText(title);
        ((TextView) view.findViewById(org.holoeverywhere.slider.R.id.title)).setTextColor(Color.parseColor(color));

        ((TextView) view.findViewById(R.id.description)).setText(desc);
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "roboto_thin.ttf");
        ((TextView) view.findViewById(R.id.description)).setTypeface(tf, Typeface.BOLD_ITALIC);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Reads acc with a default of 5, while buildDeviceInfo in EmailCard reads the same key
        // with a default of 0.
        int points = preferences.getInt("acc", 5);

        // The numbers rise 20, 30, 50, 99 down the list, and every row receives the same points
        // value.
        ItemViewAdder.addPointView(context, view, "No Ads", points, 20);
        ItemViewAdder.addPointView(context, view, "Notifications", points, 30);
        ItemViewAdder.addPointView(context, view, "Custom Toggles", points, 50);
        ItemViewAdder.addPointView(context, view, "Multiple Locations", points, 99);

        view.findViewById(R.id.ivCyvenor).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Readiness is checked on each tap; when not ready, no offers are loaded and
                // sign-in starts instead.
                if(ActivityHelper.isReady()){
                AdManager.getInstance().loadCyvenorOffers();}
                else
                    ActivityHelper.signIn();
            }
        });

        view.findViewById(R.id.ivSponsor).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Same gate as the other image, but this one leads to openSponsorPayOffers.
                if(ActivityHelper.isReady()){
                AdManager.getInstance().openSponsorPayOffers();}
                else
                    ActivityHelper.signIn();
            }
        });

        return view;
    }
}
