/*
 * Third tutorial page: inflates tut3, sets the Roboto Light font on the title and description, and
 * fills them in code with instructions for adding a widget to the home screen. The tutorial
 * adapter creates it through newInstance for position 2.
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

public class TutorialPage3Fragment extends Fragment {

    /**
     * A public no-argument constructor lets the framework rebuild this page after it is destroyed.
     */
    public TutorialPage3Fragment() {}

    public static TutorialPage3Fragment newInstance() {
        TutorialPage3Fragment fragment = new TutorialPage3Fragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tut3, null);
        ImageView ivImage = (ImageView) view.findViewById(R.id.ivImage);
        TextView tvTitleText = (TextView) view.findViewById(R.id.tvTitleText);
        TextView tvDescText = (TextView) view.findViewById(R.id.tvDescText);

        // Applying the font before setting the text has no effect on the result; the typeface
        // stays on the view when the text changes.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "roboto_light.ttf");
        tvTitleText.setTypeface(font);
        tvDescText.setTypeface(font);

        // Text set here replaces whatever the tut3 layout holds for these two views.
        tvTitleText.setText("Adding Widgets");
        tvDescText.setText(
                "To add a widget to your home screen, simply open your app drawer and tap the Widget tab. " +
                "Select a widget you'd like to add, press and hold on the widget you selected and drag it to " +
                "a home screen of your choice."
        );

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();


    }
}
