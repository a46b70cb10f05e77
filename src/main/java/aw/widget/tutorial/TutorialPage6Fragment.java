/*
 * Last tutorial page: inflates tut6, applies Roboto Light to the title and description, and sets
 * text pointing the user to the side drawer. The tutorial adapter builds it through newInstance
 * for position 5. Unlike pages three to five, it looks up only the two text views.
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

public class TutorialPage6Fragment extends Fragment {

    /**
     * Public and empty so the framework can rebuild the fragment.
     */
    public TutorialPage6Fragment() {}

    public static TutorialPage6Fragment newInstance() {
        TutorialPage6Fragment fragment = new TutorialPage6Fragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tut6, null);

        TextView tvTitleText = (TextView) view.findViewById(R.id.tvTitleText);
        TextView tvDescText = (TextView) view.findViewById(R.id.tvDescText);

        // Loaded from the same asset as the other pages; a missing file makes createFromAsset
        // throw here.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "roboto_light.ttf");
        tvTitleText.setTypeface(font);
        tvDescText.setTypeface(font);

        // As the final page, its text tells the user the tutorial is over and where to go next.
        tvTitleText.setText("The Side Drawer");
        tvDescText.setText(
                "The Side Drawer provides access to global widget Settings, Upgrades and " +
                "Contact Us sections. \nYou can open it by tapping the top-left corner of " +
                "your screen now that you're done with this tutorial."
        );

        return view;
    }
}
