package aw.widget.settings;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import aw.awesomewidgets.jointbuddy.R;
import aw.widget.cards.DoubleImageCard;
import aw.widget.cards.EmailCard;
import aw.widget.cards.InfoCard;

import com.fima.cardsui.views.CardUI;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;

/**
 * Builds the Contact screen as a non-interactive list of cards: an intro, email, and
 * social-network links.
 */
public class ContactFragment extends Fragment {

    private CardUI cardsView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // inflate the layout
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        // init CardView
        cardsView = (CardUI) rootView.findViewById(R.id.cardsview);

        cardsView.setSwipeable(false);
        cardsView.setClickable(false);

        // add some cards
        String l_color = getActivity().getResources().getString(R.color.afw_lighter);

        String message = "Experiencing issues with your widgets? Having trouble setting them up? Have some suggestions? \n" +
                "Get in touch with us and we'll be sure to help!";
        cardsView.addCard(new InfoCard("Contact Us!", message, l_color, l_color, false, false, true));

        cardsView.addCard(new EmailCard("By Email", "none", l_color, l_color, false, false, false));

        // The Facebook page opens in its app; if no app handles the intent,
        // the page is loaded in the browser instead.
        Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
        // The fb scheme only resolves if an installed app registers it, so the package manager is
        // asked before the intent is handed to a card.
        facebookIntent.setData(Uri.parse("fb://page/000000000000000"));
        // Zero matching activities means nothing can open the fb link; the intent is rewritten to
        // the web URL so the card always has a target.
        if (getActivity().getPackageManager().queryIntentActivities(facebookIntent, PackageManager.MATCH_DEFAULT_ONLY).size() == 0)
            facebookIntent.setData(Uri.parse("https://www.facebook.com/example-page"));

        // No app check here, since an https link can always fall back to a browser.
        Intent googlePlusIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://plus.google.com/communities/000000000000000000000"));

        cardsView.addCard(new DoubleImageCard("On Social Networks", facebookIntent, googlePlusIntent, l_color, l_color, false, false, false));

        // Three extra spacer cards are added after the real ones, the same way in every settings
        // screen; keep them last so they stay after the content cards.
        cardsView.addCard(new com.fima.cardsui.objects.SpacerCard());
        cardsView.addCard(new com.fima.cardsui.objects.SpacerCard());
        cardsView.addCard(new com.fima.cardsui.objects.SpacerCard());
        // Called once after all cards are added; cards added after this call are not part of this
        // pass.
        cardsView.refresh();

        return rootView;
    }
}
