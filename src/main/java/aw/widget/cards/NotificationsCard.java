/*
 * Shows the notification settings card with two switch rows, battery level and temperature.
 * ItemViewAdder binds them to the keys nBattery and nWeather on the shared universal layout.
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

public class NotificationsCard extends com.fima.cardsui.objects.Card
{

    public NotificationsCard(String title, String subtitle, String color, String titleColor, Boolean dividerVisible, Boolean footerVisible, Boolean hasOverflow)
    {
        super(title, subtitle, color, titleColor, dividerVisible, footerVisible, hasOverflow);
    }

    @Override
    public View getCardContent(Context context)
    {
        // Same layout as the other settings cards; the rows below are appended to it by
        // ItemViewAdder.
        View view = LayoutInflater.from(context).inflate(R.layout.card_universal, null);
        ((TextView) view.findViewById(org.holoeverywhere.slider.R.id.title)).setText(title);
        ((TextView) view.findViewById(org.holoeverywhere.slider.R.id.title)).setTextColor(Color.parseColor(color));

        // Used only to read l2.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        // Both rows pass the same stored l2 boolean, default false, as their last argument, so the
        // two always receive the same value.
        ItemViewAdder.addSwitchView(context, view, "nBattery", "Battery Status", "Show your battery level in the notification bar?", "On", "Off", sp.getBoolean("l2", false));
        ItemViewAdder.addSwitchView(context, view, "nWeather", "Temperature", "Show the current temperature in the notification bar?", "On", "Off", sp.getBoolean("l2", false));

        return view;
    }

}
