/*
 * Builds the upgrade screen from two flags in the default shared preferences, "pm" and "l1", and
 * from ActivityHelper.isReady(). A user who is not premium gets an optional sign-in card and the
 * two unlock cards, plus the ads card unless "l1" is set. A premium user gets no content cards,
 * and the premium image is made visible instead. In every case three spacer cards follow and the
 * list is refreshed. The CardUI is handed to ActivityHelper before any card is added, and it is
 * also exposed as a public field.
 */
package aw.widget.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import aw.awesomewidgets.jointbuddy.R;
import aw.awesomewidgets.utils.jointbuddy.ActivityHelper;
import aw.widget.cards.NoAdsCard;
import aw.widget.cards.PremiumCard;
import aw.widget.cards.SignInCard;
import aw.widget.cards.UpgradeCard;

import com.fima.cardsui.views.CardUI;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;

public class UpgradeFragment extends Fragment {

    public CardUI cardsView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        prefs.edit();

        // inflate the layout
        View rootView = inflater.inflate(R.layout.fragment_upgrade, container, false);

        // init CardsUI
        cardsView = (CardUI) rootView.findViewById(R.id.cardsview);
        // ActivityHelper now holds the same CardUI instance that the cards below are added to.
        ActivityHelper.setCardUI(cardsView);

        cardsView.setSwipeable(false);

        // add some cards
        String textColor = getActivity().getResources().getString(R.color.afw_lighter);

        // Both flags default to false, so with neither key stored the non-premium branch runs and
        // the ads card is shown.
        boolean premium = prefs.getBoolean("pm", false);
        boolean l1 = prefs.getBoolean("l1", false);

        if (!premium) {

            // Check if we even need to display the SignIn card
            if (!ActivityHelper.isReady()) {
                // Added before the unlock cards, so when it is present it is the top card.
                cardsView.addCard(new SignInCard("Sign In First!",
                        "Sign in With your Google+ account to experience the true beauty of Awesome Widgets.",
                        textColor, textColor, false, false, true));
            }

            cardsView.addCard(new PremiumCard("Unlock Instantly", "Unlock all the premium features and remove all ads" +
                    " with one tap of a button!", textColor, textColor, false, false, false));

            cardsView.addCard(new UpgradeCard("Unlock For Free", "Unlock premium features by " +
                    "downloading free applications and collecting Awesome Points!", textColor, textColor, false, false, false));

            // hide the ads card if the user already has Ad Free
            if (!l1) {
                // In this branch the order is: sign-in card (if any), instant unlock, free unlock,
                // ads, then spacers.
                cardsView.addCard(new NoAdsCard("Show Ads", "Unlock Ad Free to remove this ad.", textColor, textColor, false, false, true));
            }

        } else {
            // Premium users see only the premium image above the trailing spacer cards.
            rootView.findViewById(R.id.ivPremium).setVisibility(View.VISIBLE);
        }



        cardsView.addCard(new com.fima.cardsui.objects.SpacerCard());
        cardsView.addCard(new com.fima.cardsui.objects.SpacerCard());
        cardsView.addCard(new com.fima.cardsui.objects.SpacerCard());
        // A single refresh after both branches covers the premium case too, where only the spacers
        // were added.
        cardsView.refresh();

        return rootView;
    }


}
