/*
 * Builds the global settings screen as a non-swipeable, two-column card list. It inflates the
 * settings layout, finds its CardUI, adds one card per setting group, then adds three spacer cards
 * and refreshes. The ads card is added only when the "l1" boolean in the default shared
 * preferences is false or missing, so there are five content cards or four before the spacers.
 */
package aw.widget.settings;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import aw.awesomewidgets.jointbuddy.R;
import aw.widget.cards.GeneralSettingsCard;
import aw.widget.cards.NoAdsCard;
import aw.widget.cards.NotificationsCard;
import aw.widget.cards.UnitsCard;
import aw.widget.cards.SimpleCard;

import com.fima.cardsui.views.CardUI;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;

public class SettingsFragment extends Fragment {

    private CardUI cardsView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // inflate the layout
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        // init CardView
        cardsView = (CardUI) rootView.findViewById(R.id.cardsview);

        cardsView.setSwipeable(false);
        cardsView.setColumnCount(2);

        // add some cards
        String l_color = getActivity().getResources().getString(R.color.afw_lighter);
        cardsView.addCard(new UnitsCard("Global Units", "None", l_color, l_color, false, false, false));

        // hide the ads card if the user already has Ad Free
        if (!PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("l1", false)) {
            cardsView.addCard(new NoAdsCard("Show Ads", "Unlock Ad Free to remove this ad.", l_color, l_color, false, false, true));
        }

        cardsView.addCard(new NotificationsCard("Statusbar Notifications", "None", l_color, l_color, false, false, false));
        cardsView.addCard(new SimpleCard("Matching Wallpaper", "None", l_color, l_color, false, false, true));
        cardsView.addCard(new GeneralSettingsCard("Advanced Widget Settings", "Refresh", l_color, l_color, false, false, true));

        // The trailing spacer cards must come after every conditional card so the ordering holds
        // whether or not the ads card is present.
        cardsView.addCard(new com.fima.cardsui.objects.SpacerCard());
        cardsView.addCard(new com.fima.cardsui.objects.SpacerCard());
        cardsView.addCard(new com.fima.cardsui.objects.SpacerCard());
        // Called once after all cards are added so the view draws the finished list.
        cardsView.refresh();

        return rootView;
    }
}
