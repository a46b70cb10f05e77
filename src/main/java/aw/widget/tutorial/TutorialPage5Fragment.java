/*
 * Fifth tutorial page: inflates tut5, applies Roboto Light to the title and description, and sets
 * text about unlocking premium features through purchase or free app downloads. The tutorial
 * adapter builds it through newInstance for position 4.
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

public class TutorialPage5Fragment extends Fragment {

    /**
     * Public and empty so the framework can recreate the page.
     */
    public TutorialPage5Fragment() {}

    public static TutorialPage5Fragment newInstance() {
        TutorialPage5Fragment fragment = new TutorialPage5Fragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tut5, null);

        ImageView ivImage = (ImageView) view.findViewById(R.id.ivImage);
        TextView tvTitleText = (TextView) view.findViewById(R.id.tvTitleText);
        TextView tvDescText = (TextView) view.findViewById(R.id.tvDescText);

        // Same asset font as every other tutorial page, loaded again for this view.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "roboto_light.ttf");
        tvTitleText.setTypeface(font);
        tvDescText.setTypeface(font);

        tvTitleText.setText("Unlock New Features");
        // The text refers to the Upgrades section; the space before the newline is kept at the end
        // of the first line.
        tvDescText.setText(
                "Awesome Widgets come with premium features easily unlockable with " +
                "a one-time in-app purchase or by downloading other free applications. \n" +
                "For more information, check out the Upgrades section."
        );

        return view;
    }
}
