/*
 * Static helpers that each append one custom settings view to a LinearLayout found inside a given
 * root view, always passing the font file name "roboto_thin.ttf". addPointView targets
 * llInsertPoint and every other helper targets llSendEmail, so the order of the calls sets the
 * order in which rows appear.
 */
package aw.awesomewidgets.utils.jointbuddy;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;

import aw.awesomewidgets.jointbuddy.R;
import aw.widget.views.WallpaperView;
import aw.widget.views.PreferenceSwitchView;
import aw.widget.views.TextImageView;
import aw.widget.views.ProgressTextView;
import aw.widget.views.TextLayoutView;

public class ItemViewAdder {

	/**
	 * Each call appends and nothing is removed, so two calls show two views. If rootView has no
	 * llSendEmail, findViewById returns null and addView throws NullPointerException.
	 */
	public static void addBitmapView(Context context, View rootView, Bitmap image, boolean enabled) {
		LinearLayout container = (LinearLayout) rootView
				.findViewById(R.id.llSendEmail);
		container.addView(new WallpaperView(context, image, "none", enabled));
	}


	/**
	 * Passes current and needed points straight to ProgressTextView; this is the only helper that
	 * fills llInsertPoint.
	 */
	public static void addPointView(Context context, View rootView, String text, int currentPoints, int neededPoints) {
		LinearLayout pContainer = (LinearLayout) rootView
				.findViewById(R.id.llInsertPoint);
		pContainer.addView(new ProgressTextView(context, "roboto_thin.ttf",
				text, currentPoints, neededPoints));

	}

	/**
	 * toggle and extra are forwarded unchanged to TextImageView.
	 */
	public static void addTextImageView(Context context, View rootView, String feature,
	                                        String title,
	                                        String description,
	                                        int toggle,
	                                        String extra,
	                                        boolean enabled) {
		LinearLayout container = (LinearLayout) rootView.findViewById(R.id.llSendEmail);
		container
		.addView(new TextImageView(
				context,
				"roboto_thin.ttf",
				feature,
				title,
				description,
				toggle, extra, enabled));
	}
	
	/**
	 * prefKey is handed to PreferenceSwitchView along with its on and off labels.
	 */
	public static void addSwitchView(Context context, View rootView, String prefKey,
			String title,
			String description,
			String textOn,
			String textOff, boolean enabled) {
		LinearLayout container = (LinearLayout) rootView.findViewById(R.id.llSendEmail);
		container
		.addView(new PreferenceSwitchView(
				context,
				"roboto_thin.ttf",
				prefKey,
				title,
				description,
				textOn,
				textOff, enabled));
		
	}
	
	public static void addTextLayoutView(Context context, View rootView, String feature,
            String title,
            String description, boolean enabled) {
		LinearLayout container = (LinearLayout) rootView.findViewById(R.id.llSendEmail);
		container
				.addView(new TextLayoutView(
						context,
						"roboto_thin.ttf",
						feature,
						title,
						description,
						enabled));
		
	}


}
