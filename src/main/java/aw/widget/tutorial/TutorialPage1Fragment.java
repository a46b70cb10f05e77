/*
 * Builds the first tutorial page from the tut1 layout, giving its title and description the light
 * Roboto font and a welcome text that tells the user to swipe left.
 */
package aw.widget.tutorial;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import aw.awesomewidgets.jointbuddy.R;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;

/**
 * First tutorial page: a welcome that points to swiping through the pages.
 */
public class TutorialPage1Fragment extends Fragment {

    /**
     * Android fragments need a public no-argument constructor so the system can recreate them.
     */
    public TutorialPage1Fragment() {}

    public static TutorialPage1Fragment newInstance() {
        TutorialPage1Fragment fragment = new TutorialPage1Fragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tut1, null);

        TextView tvTitleText = (TextView) view.findViewById(R.id.tvTitleText);
        TextView tvDescText = (TextView) view.findViewById(R.id.tvDescText);

        // Loaded from the app's assets each time the view is built and shared by both texts.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "roboto_light.ttf");
        tvTitleText.setTypeface(font);
        tvDescText.setTypeface(font);

        // WidgetsHomeTest looks for this "Welcome" text to tell that the tutorial is showing.
        tvTitleText.setText("Welcome");
        tvDescText.setText(
                "Thank you for choosing Awesome Widgets! This short tutorial shows how to add " +
                "and configure the widgets. \nSwipe left to continue."
        );

        return view;
    }
}
