/*
 * Second tutorial page: inflates the tut2 layout and applies the Roboto Light font from assets to
 * its title and description. Unlike pages three to six, it sets no text in code, so both views
 * keep whatever the layout provides.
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

public class TutorialPage2Fragment extends Fragment {

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public TutorialPage2Fragment() {}

    /**
     * Used by the tutorial adapter for position 1; it passes no arguments.
     */
    public static TutorialPage2Fragment newInstance() {
        TutorialPage2Fragment fragment = new TutorialPage2Fragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tut2, null);

        TextView tvTitleText = (TextView) view.findViewById(R.id.tvTitleText);
        TextView tvDescText = (TextView) view.findViewById(R.id.tvDescText);

        // The typeface is loaded from the asset file every time the view is created; the file name
        // must match an asset or createFromAsset throws.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "roboto_light.ttf");
        tvTitleText.setTypeface(font);
        tvDescText.setTypeface(font);

        return view;
    }
}
