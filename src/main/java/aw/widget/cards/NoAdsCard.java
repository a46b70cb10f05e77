/*
 * Shows an image card and a DirectTap icon view added to the llIcon container. A tap on the image
 * reopens the home activity with a startFragment extra.
 */
package aw.widget.cards;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import aw.awesomewidgets.jointbuddy.R;
import aw.awesomewidgets.jointbuddy.WidgetsHome;
import aw.awesomewidgets.utils.jointbuddy.ActivityHelper;

import com.directtap.DirectTap;

public class NoAdsCard extends com.fima.cardsui.objects.Card
{

    public NoAdsCard(String title, String subtitle, String color, String titleColor, Boolean dividerVisible, Boolean footerVisible,
            Boolean hasOverflow)
    {
        // The subtitle argument is ignored, and "none" is passed in its place.
        super(title, "none", color, titleColor, dividerVisible, footerVisible, hasOverflow);
    }

    @Override
    public View getCardContent(final Context context)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.card_directtap, null);
        ImageView ads = (ImageView) view.findViewById(R.id.ivNoAds);
        ads.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(context, WidgetsHome.class);
                // For this card, startFragment is always 2.
                intent.putExtra("startFragment", 2);
                context.startActivity(intent);
            }
        });

        LinearLayout ll = (LinearLayout) view.findViewById(R.id.llIcon);
        // The icon is built from ActivityHelper.getActivity() rather than the context argument.
        // Each render adds a new icon to the freshly inflated layout.
        ll.addView(new DirectTap.Icon(ActivityHelper.getActivity()).setIconNumber(4).setIconSize(80).build());

        return view;
    }

}
