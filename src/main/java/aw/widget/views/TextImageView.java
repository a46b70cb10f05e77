/*
 * Builds a tappable row with a title, a description and an icon that ThemeLoader loads from a path
 * built from index. While enabled, a tap passes feature and extra to ActivityHelper.handleAction.
 * While disabled, a tap runs the "upgrade" action. The constructor stores its arguments and then
 * calls setupViews, which inflates the layout, fills the views, attaches the listener and finally
 * calls updateEnabled. Because the listener reads enabled at click time, a later updateEnabled
 * call changes both the background and what a tap does.
 */
package aw.widget.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import aw.awesomewidgets.jointbuddy.R;

import aw.awesomewidgets.utils.jointbuddy.ActivityHelper;
import aw.awesomewidgets.utils.jointbuddy.ThemeLoader;
import aw.awesomewidgets.utils.jointbuddy.WidgetConstants;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.LinearLayout;

public class TextImageView extends LinearLayout {
	View rootView;
	TextView titleView;
	TextView descriptionView;
	String title;
	String description;
	String fontName = "roboto_thin.ttf";
	int index;
	String feature;
	String extra;
	boolean enabled = true;
	Context context;

	public TextImageView(Context _c, String _fontName, String _feature, String _title,
			String _desc, int ind, String _extra, boolean _enabled) {
		super(_c);
		context = _c;
		fontName = _fontName;
		feature = _feature;
		title = _title;
		description = _desc;
		index = ind;
		extra = _extra;
		enabled = _enabled;
		setupViews();
	}

	private void setupViews() {
		LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = mLayoutInflater.inflate(R.layout.afwlineartextimage, this, true);
		titleView = (TextView)rootView.findViewById(R.id.tvTVTitle);
		Typeface tf = Typeface.createFromAsset(context.getAssets(), fontName);
		titleView.setText(title);
		titleView.setTypeface(tf, Typeface.BOLD);
		
		descriptionView = (TextView)rootView.findViewById(R.id.tvTVDescription);
		descriptionView.setText(description);
		descriptionView.setTypeface(tf);
		
		iconView = (ImageView)rootView.findViewById(R.id.ivToggle);
		// The path is togglesLabel, then the index, then "0.png". For example, index 3 gives
		// togglesLabel + "/3/0.png".
		String fullPath = WidgetConstants.togglesLabel + "/" 
				+ index + "/";
		String iconPath = fullPath + "0.png";
		Bitmap icon = ThemeLoader.getInstance(context).loadBitmap(iconPath);
		iconView.setImageBitmap(icon);
		
		rootView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (enabled) {
					
					// enabled is read when the click happens, not when the listener is created.
					ActivityHelper.handleAction(feature, extra);
					

				} else {
					ActivityHelper.handleAction("upgrade", null);
				}

			}

		});
		
		
		updateEnabled(enabled);
	}
	
	/**
	 * Assigned in setupViews from the inflated layout, and holds the bitmap loaded from the theme.
	 */
	ImageView iconView;
	

	public void updateEnabled(boolean _e) {
		enabled = _e;
		if (enabled) {
			// Resource 0 clears the background. Disabled rows get the holo switch background
			// drawable. No child is disabled here, so the row stays clickable and a tap while
			// disabled still reaches the upgrade branch.
			rootView.setBackgroundResource(0);
		} else {
			rootView.setBackgroundResource(org.holoeverywhere.R.drawable.switch_bg_holo_light);
		}
		invalidate();
		requestLayout();
	}

}
