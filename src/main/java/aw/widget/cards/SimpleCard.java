/*
 * Renders a card with a colored title and one bitmap row, added to the shared universal layout by
 * ItemViewAdder.addBitmapView.
 */
package aw.widget.cards;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import aw.awesomewidgets.jointbuddy.R;
import aw.awesomewidgets.utils.jointbuddy.ItemViewAdder;

public class SimpleCard extends com.fima.cardsui.objects.Card
{

    public SimpleCard(String title, String subtitle, String color, String titleColor, Boolean dividerVisible, Boolean footerVisible, Boolean hasOverflow)
    {
        super(title, subtitle, color, titleColor, dividerVisible, footerVisible, hasOverflow);
    }

    @Override
    public View getCardContent(Context context)
    {
        // Each call inflates a fresh view, so the row is never added twice to the same layout.
        View view = LayoutInflater.from(context).inflate(R.layout.card_universal, null);
        ((TextView) view.findViewById(org.holoeverywhere.slider.R.id.title)).setText(title);
        ((TextView) view.findViewById(org.holoeverywhere.slider.R.id.title)).setTextColor(Color.parseColor(color));

        // The only row this card adds; it passes null as the third argument and true as the last.
        ItemViewAdder.addBitmapView(context, view, null, true);

        return view;
    }

}
