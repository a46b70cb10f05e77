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

/**
 * Card with two on/off rows for what appears in the notification bar.
 */
public class NotificationsCard extends com.fima.cardsui.a.b
{

    public NotificationsCard(String title, String subtitle, String thumbnailUrl, String text, Boolean dividerVisible, Boolean footerVisible, Boolean titleVisible)
    {
        super(title, subtitle, thumbnailUrl, text, dividerVisible, footerVisible, titleVisible);
    }

    @Override
    public View a(Context context)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.card_universal, null);
        ((TextView) view.findViewById(org.holoeverywhere.slider.R.id.title)).setText(f_2);
        ((TextView) view.findViewById(org.holoeverywhere.slider.R.id.title)).setTextColor(Color.parseColor(e));

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        // Both rows are gated by the same preference "l2", which defaults to false. The last
        // argument is taken as the rows' enabled flag.
        ItemViewAdder.addSwitchView(context, view, "nBattery", "Battery Status", "Show your battery level in the notification bar?", "On", "Off", sp.getBoolean("l2", false));
        ItemViewAdder.addSwitchView(context, view, "nWeather", "Temperature", "Show the current temperature in the notification bar?", "On", "Off", sp.getBoolean("l2", false));

        return view;
    }

}
