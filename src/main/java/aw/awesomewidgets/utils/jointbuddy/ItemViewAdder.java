package aw.awesomewidgets.utils.jointbuddy;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;

import aw.awesomewidgets.jointbuddy.R;
import aw.widget.views.BitmapItemView;
import aw.widget.views.CardItemView;
import aw.widget.views.DetailItemView;
import aw.widget.views.PointItemView;
import aw.widget.views.SimpleItemView;

public class ItemViewAdder {

	public static void addBitmapView(Context context, View rootView, Bitmap image, boolean last) {
		LinearLayout container = (LinearLayout) rootView
				.findViewById(R.id.llSendEmail);
		container.addView(new BitmapItemView(context, image, "none", last));
	}


	public static void addPointView(Context context, View rootView, String text, int neededPoints, int currentPoints) {
		LinearLayout pContainer = (LinearLayout) rootView
				.findViewById(R.id.llInsertPoint);
		pContainer.addView(new PointItemView(context, "roboto_thin.ttf",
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
		.addView(new DetailItemView(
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
		.addView(new CardItemView(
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
				.addView(new SimpleItemView(
						context,
						"roboto_thin.ttf",
						label,
						description,
						prefName,
						last));
		
	}


}
