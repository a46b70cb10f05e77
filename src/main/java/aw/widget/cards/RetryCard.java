package aw.widget.cards;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import aw.awesomewidgets.jointbuddy.R;

/**
 * Yes/no card. Subclasses decide what each answer does.
 */
public abstract class RetryCard extends com.fima.cardsui.a.b
{

    public RetryCard(String title, String subtitle, String thumbnailUrl, String text, Boolean dividerVisible, Boolean footerVisible,
            Boolean titleVisible)
    {
        super(title, subtitle, thumbnailUrl, text, dividerVisible, footerVisible, titleVisible);
    }

    @Override
    public View a(final Context context)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.card_retry, null);
        ((TextView) view.findViewById(org.holoeverywhere.slider.R.id.title)).setText(f_2);
        ((TextView) view.findViewById(org.holoeverywhere.slider.R.id.title)).setTextColor(Color.parseColor(e));

        ((TextView) view.findViewById(R.id.description)).setText(c_3);
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "roboto_light.ttf");
        ((TextView) view.findViewById(R.id.description)).setTypeface(tf);

        ((TextView) view.findViewById(R.id.tvQuestion)).setTypeface(tf, Typeface.BOLD_ITALIC);

        TextView tvNo = (TextView) view.findViewById(R.id.tvNo);
        TextView tvYes = (TextView) view.findViewById(R.id.tvYes);
        Typeface tf1 = Typeface.createFromAsset(context.getAssets(), "roboto_thin.ttf");
        tvNo.setTypeface(tf1, Typeface.BOLD);
        tvYes.setTypeface(tf1, Typeface.BOLD);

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
     * Called when rlYes is tapped. No state changes on the card itself.
     */
    public abstract void onPositive();

    public abstract void onNegative();
}
