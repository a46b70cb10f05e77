/*
 * Shows the general settings card: a title in the card color and four rows that ItemViewAdder adds
 * to the shared universal layout. Two are switch rows and two are text rows, bound to the
 * preference keys powerU, refreshAuto, scale and refresh.
 */
package aw.widget.cards;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import aw.awesomewidgets.jointbuddy.R;
import aw.awesomewidgets.utils.jointbuddy.ItemViewAdder;

public class GeneralSettingsCard extends com.fima.cardsui.objects.Card
{

    public GeneralSettingsCard(String title, String subtitle, String color, String titleColor, Boolean dividerVisible, Boolean footerVisible, Boolean hasOverflow)
    {
        super(title, subtitle, color, titleColor, dividerVisible, footerVisible, hasOverflow);
    }

    @Override
    public View getCardContent(Context context)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.card_universal, null);
        ((TextView) view.findViewById(org.holoeverywhere.slider.R.id.title)).setText(title);
        ((TextView) view.findViewById(org.holoeverywhere.slider.R.id.title)).setTextColor(Color.parseColor(color));

        // Read only to get the l1 flag for the last row.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        // For these three rows the last argument is the literal true. The switch rows also pass
        // "On" and "Off" as their two state labels.
        ItemViewAdder.addSwitchView(context, view, "powerU", "Power Mode", "Improves widget responsiveness on newer phones and tablets", "On", "Off", true);
        ItemViewAdder.addSwitchView(context, view, "refreshAuto", "Refresh On Wake", "Refresh all the widgets whenever the screen comes on", "On", "Off", true);
        ItemViewAdder.addTextLayoutView(context, view, "scale", "Manual Widget Scaling", "Are the widgets too small? Scale them up manually. (We recomend adding a widget to your homescreen before attempting to change this value.)", true);
        // Here the last argument comes from the stored l1 boolean, which is false when the key has
        // never been written.
        ItemViewAdder.addTextLayoutView(context, view, "refresh", "Weather Refresh Frequency", "How often would you like to refresh your weather forecast and location?", sp.getBoolean("l1", false));

        return view;
    }
}
