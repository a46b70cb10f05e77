/*
 * Renders a text card with a sign-in button. The title takes the card color and the description
 * uses the light Roboto face. A tap on the button delegates to ActivityHelper.signIn, and the card
 * keeps no state of its own.
 */
package aw.widget.cards;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import aw.awesomewidgets.jointbuddy.R;
import aw.awesomewidgets.utils.jointbuddy.ActivityHelper;

public class SignInCard extends com.fima.cardsui.objects.Card
{

    public SignInCard(String title, String subtitle, String color, String titleColor, Boolean dividerVisible, Boolean footerVisible,
            Boolean hasOverflow)
    {
        super(title, subtitle, color, titleColor, dividerVisible, footerVisible, hasOverflow);
    }

    @Override
    public View getCardContent(Context context)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.card_signin, null);
        ((TextView) view.findViewById(org.holoeverywhere.slider.R.id.title)).setText(title);
        ((TextView) view.findViewById(org.holoeverywhere.slider.R.id.title)).setTextColor(Color.parseColor(color));

        ((TextView) view.findViewById(R.id.description)).setText(desc);
        // The font is loaded from assets on every render.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "roboto_light.ttf");
        ((TextView) view.findViewById(R.id.description)).setTypeface(tf);

        // Only the button has a listener; the title and description are not clickable.
        view.findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                ActivityHelper.signIn();
            }
        });

        return view;
    }
}
