/*
 * Renders a card with a colored title and two tappable areas, each starting one of the two intents
 * given to the constructor. The intents are kept in fields and read only when a tap happens, so
 * each tap starts whatever the field references at that moment.
 */
package aw.widget.cards;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import aw.awesomewidgets.jointbuddy.R;

public class DoubleImageCard extends com.fima.cardsui.objects.Card
{

    /**
     * Both are set once by the constructor; a tap on llfb starts the first and a tap on llgp
     * starts the second.
     */
    Intent facebookIntent, googlePlusIntent;

    public DoubleImageCard(String title, Intent fb, Intent gp, String color, String titleColor, Boolean dividerVisible, Boolean footerVisible,
            Boolean hasOverflow)
    {
        // The subtitle is always passed as "none", and getCardContent never reads it.
        super(title, "none", color, titleColor, dividerVisible, footerVisible, hasOverflow);
        facebookIntent = fb;
        googlePlusIntent = gp;
    }

    @Override
    public View getCardContent(final Context context)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.card_doubleimage, null);
        ((TextView) view.findViewById(org.holoeverywhere.slider.R.id.title)).setText(title);
        ((TextView) view.findViewById(org.holoeverywhere.slider.R.id.title)).setTextColor(Color.parseColor(color));

        view.findViewById(R.id.llfb).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The captured context must be able to start an activity; a context that is not an
                // Activity requires the intent to carry FLAG_ACTIVITY_NEW_TASK.
                context.startActivity(facebookIntent);
            }
        });

        view.findViewById(R.id.llgp).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                context.startActivity(googlePlusIntent);
            }
        });

        return view;
    }
}
