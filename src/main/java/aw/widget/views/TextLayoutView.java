/*
 * Builds a tappable text row with a title and a description that runs an action when tapped. The
 * constructor stores its arguments and then calls setupViews, which inflates the layout, sets the
 * text and typeface, attaches the click listener and applies the enabled flag. While enabled, a
 * tap passes feature to ActivityHelper.handleAction with no extra. While disabled, a tap runs the
 * "upgrade" action.
 */
package aw.widget.views;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import aw.awesomewidgets.jointbuddy.R;

import aw.awesomewidgets.utils.jointbuddy.ActivityHelper;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.LinearLayout;

public class TextLayoutView extends LinearLayout {
	View rootView;
	TextView titleView;
	TextView descriptionView;
	String title;
	String description;
	String fontName = "roboto_thin.ttf";
	String feature;
	boolean enabled = true;
	Context context;

	public TextLayoutView(Context _c, String _fontName, String _feature, String _title,
			String _desc, boolean _enabled) {
		super(_c);
		context = _c;
		fontName = _fontName;
		feature = _feature;
		title = _title;
		description = _desc;
		enabled = _enabled;
		setupViews();
	}

	private void setupViews() {
		LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot set to true, the inflated children become children of this view.
		rootView = mLayoutInflater.inflate(R.layout.afwlineartextlayout, this, true);
		titleView = (TextView)rootView.findViewById(R.id.tvTVTitle);
		Typeface tf = Typeface.createFromAsset(context.getAssets(), fontName);
		titleView.setText(title);
		titleView.setTypeface(tf, Typeface.BOLD);
		
		descriptionView = (TextView)rootView.findViewById(R.id.tvTVDescription);
		descriptionView.setText(description);
		descriptionView.setTypeface(tf);
		
		rootView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// enabled is read at click time, so later updateEnabled calls change what the tap
				// does.
				if (enabled) {
					ActivityHelper.handleAction(feature, null);

				} else {
					ActivityHelper.handleAction("upgrade", null);
				}

			}

		});
		updateEnabled(enabled);
	}

	public void updateEnabled(boolean _e) {
		enabled = _e;
		if (enabled) {
			// Resource 0 clears the background. Disabled rows show the holo switch background, and
			// the row remains clickable.
			rootView.setBackgroundResource(0);
		} else {
			rootView.setBackgroundResource(org.holoeverywhere.R.drawable.switch_bg_holo_light);
		}
		invalidate();
		requestLayout();
	}

}
