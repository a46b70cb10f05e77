/*
 * Abstract yes/no card that shows a title, a description and a question line. Taps on the rlYes
 * and rlNo areas are routed to onPositive and onNegative, which each subclass supplies.
 */
package aw.widget.cards;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import aw.awesomewidgets.jointbuddy.R;

public abstract class RetryCard extends com.fima.cardsui.objects.Card
{

    public RetryCard(String title, String subtitle, String color, String titleColor, Boolean dividerVisible, Boolean footerVisible,
            Boolean hasOverflow)
    {
        super(title, subtitle, color, titleColor, dividerVisible, footerVisible, hasOverflow);
    }

    @Override
    public View getCardContent(final Context context)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.card_retry, null);
        ((TextView) view.findViewById(org.holoeverywhere.slider.R.id.title)).setText(title);
        ((TextView) view.findViewById(org.holoeverywhere.slider.R.id.title)).setTextColor(Color.parseColor(color));

        ((TextView) view.findViewById(R.id.description)).setText(desc);
        // The light face styles the description and the bold-italic question. The thin face below
        // styles the two answer labels in bold.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "roboto_light.ttf");
        ((TextView) view.findViewById(R.id.description)).setTypeface(tf);

        ((TextView) view.findViewById(R.id.tvQuestion)).setTypeface(tf, Typeface.BOLD_ITALIC);

        TextView tvNo = (TextView) view.findViewById(R.id.tvNo);
        TextView tvYes = (TextView) view.findViewById(R.id.tvYes);
        Typeface tf1 = Typeface.createFromAsset(context.getAssets(), "roboto_thin.ttf");
        tvNo.setTypeface(tf1, Typeface.BOLD);
        tvYes.setTypeface(tf1, Typeface.BOLD);

        // The listeners are set on rlYes and rlNo, not on the tvYes and tvNo labels styled above.
        view.findViewById(R.id.rlYes).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                onPositive();
            }
        });

        view.findViewById(R.id.rlNo).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                onNegative();
            }
        });

        return view;
    }

    /**
     * Called on the UI thread by the click listener each time the yes area is tapped; this class
     * keeps no state between calls.
     */
    public abstract void onPositive();

    /**
     * Same contract as onPositive, for taps on the no area.
     */
    public abstract void onNegative();
}
