/*
 * Shows the units settings card with three switch rows for temperature, wind speed and time
 * format. They are bound to tempU, windU and timeU and labeled with their two unit choices.
 */
package aw.widget.cards;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import aw.awesomewidgets.jointbuddy.R;
import aw.awesomewidgets.utils.jointbuddy.ItemViewAdder;

public class UnitsCard extends com.fima.cardsui.objects.Card
{

    public UnitsCard(String title, String subtitle, String color, String titleColor, Boolean dividerVisible, Boolean footerVisible, Boolean hasOverflow)
    {
        super(title, subtitle, color, titleColor, dividerVisible, footerVisible, hasOverflow);
    }

    @Override
    public View getCardContent(Context context)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.card_universal, null);
        ((TextView) view.findViewById(org.holoeverywhere.slider.R.id.title)).setText(title);
        // Unlike the other cards, this one accepts a null color: the call is skipped and the title
        // keeps the layout's own color.
        if(color != null)
            ((TextView) view.findViewById(org.holoeverywhere.slider.R.id.title)).setTextColor(Color.parseColor(color));

        // The fourth and fifth arguments are the two choices shown, here °F and °C padded with
        // spaces. The last argument is true for all three rows.
        ItemViewAdder.addSwitchView(context, view, "tempU", "Temperature", "Your weather forecast can be displayed in \u00b0F or \u00b0C", " \u00b0F ", " \u00b0C ", true);
        ItemViewAdder.addSwitchView(context, view, "windU", "Wind Speed", "The wind speed can be displayed in mph or km/h", "mi", "km", true);
        ItemViewAdder.addSwitchView(context, view, "timeU", "Time Format", "The clock's time can be displayed as AM/PM or 24-Hour", "12h", "24h", true);

        return view;
    }

}
