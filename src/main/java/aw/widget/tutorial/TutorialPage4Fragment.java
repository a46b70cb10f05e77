/*
 * Fourth tutorial page: inflates tut4, applies Roboto Light to the title and description, and sets
 * text explaining widget configuration options and the confirming check mark. The tutorial adapter
 * builds it through newInstance for position 3.
 */
package aw.widget.tutorial;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import aw.awesomewidgets.jointbuddy.R;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;

public class TutorialPage4Fragment extends Fragment {

    /**
     * Kept public and empty so the framework can reinstantiate the fragment on recreation.
     */
    public TutorialPage4Fragment() {}

    public static TutorialPage4Fragment newInstance() {
        TutorialPage4Fragment fragment = new TutorialPage4Fragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tut4, null);

        ImageView ivImage = (ImageView) view.findViewById(R.id.ivImage);
        TextView tvTitleText = (TextView) view.findViewById(R.id.tvTitleText);
        TextView tvDescText = (TextView) view.findViewById(R.id.tvDescText);

        // Each page loads its own Typeface from the same asset file name; that name must exist
        // among the assets.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "roboto_light.ttf");
        tvTitleText.setTypeface(font);
        tvDescText.setTypeface(font);

        tvTitleText.setText("Configuring The Widgets");
        // The embedded newline splits the description into two lines of text inside the one
        // TextView.
        tvDescText.setText(
                "Some widgets offer additional customization options such as selecting custom " +
                "toggle buttons or another weather forecast location.\n" +
                "Once you're done, make sure to tap the check mark in the top-right corner to " +
                "add the widget to your home screen."
        );

        return view;
    }
}
