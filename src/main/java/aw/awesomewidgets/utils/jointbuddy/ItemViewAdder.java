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

	public static void addBitmapView(Context context, View rootView, Bitmap image, boolean last) {
		LinearLayout container = (LinearLayout) rootView
				.findViewById(R.id.llSendEmail);
		container.addView(new WallpaperView(context, image, "none", last));
	}


	public static void addPointView(Context context, View rootView, String text, int neededPoints, int currentPoints) {
		LinearLayout pContainer = (LinearLayout) rootView
				.findViewById(R.id.llInsertPoint);
		pContainer.addView(new ProgressTextView(context, "roboto_thin.ttf",
				text, neededPoints, currentPoints));

	}

	public static void addEmailDetailView(Context context, View rootView, String label,
	                                        String description,
	                                        String prefName,
	                                        int unlockLevel,
	                                        String thumbnailName,
	                                        boolean last) {
		LinearLayout container = (LinearLayout) rootView.findViewById(R.id.llSendEmail);
		container
		.addView(new TextImageView(
				context,
				"roboto_thin.ttf",
				label,
				description,
				prefName,
				unlockLevel, thumbnailName, last));
	}
	
	public static void addEmailCardView(Context context, View rootView, String label,
			String description,
			String prefName,
			String t1,
			String t2, boolean first) {
		LinearLayout container = (LinearLayout) rootView.findViewById(R.id.llSendEmail);
		container
		.addView(new PreferenceSwitchView(
				context,
				"roboto_thin.ttf",
				label,
				description,
				prefName,
				t1,
				t2, first));
		
	}
	
	public static void addEmailSimpleView(Context context, View rootView, String label,
            String description,
            String prefName, boolean last) {
		LinearLayout container = (LinearLayout) rootView.findViewById(R.id.llSendEmail);
		container
				.addView(new TextLayoutView(
						context,
						"roboto_thin.ttf",
						label,
						description,
						prefName,
						last));
		
	}


}
