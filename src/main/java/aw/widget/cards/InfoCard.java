/*
 * Renders a plain text card: the title in the card color, and the inherited desc text as the
 * description in the light Roboto face loaded from assets.
 */
package aw.widget.cards;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import aw.awesomewidgets.jointbuddy.R;

/**
 * Text card. The overflow icon is shown or hidden according to hasOverflow.
 */
public class InfoCard extends com.fima.cardsui.objects.Card
{

    public InfoCard(String title, String subtitle, String color, String titleColor, Boolean dividerVisible, Boolean footerVisible, Boolean hasOverflow)
    {
        super(title, subtitle, color, titleColor, dividerVisible, footerVisible, hasOverflow);
    }

    @Override
    public View getCardContent(Context context)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.card_info, null);
        ((TextView) view.findViewById(org.holoeverywhere.slider.R.id.title)).setText(title);
        ((TextView) view.findViewById(org.holoeverywhere.slider.R.id.title)).setTextColor(Color.parseColor(color));

        ((TextView) view.findViewById(R.id.description)).setText(desc);
        // The face is loaded from the assets folder on every render, and the font file must exist
        // there or createFromAsset fails.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "roboto_light.ttf");
        ((TextView) view.findViewById(R.id.description)).setTypeface(tf);

        // hasOverflow must be non-null, because it is unboxed here.
        if (hasOverflow)
            view.findViewById(R.id.overflow).setVisibility(View.VISIBLE);
        else
            view.findViewById(R.id.overflow).setVisibility(View.GONE);

        return view;
    }
}
