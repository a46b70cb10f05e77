/*
 * Builds a yes/no prompt row from a layout resource, with bold-italic light text for the question
 * and bold thin text for the answers. Tapping the Yes area sets the device wallpaper from a
 * drawable bundled with the app through WallpaperManager, then shows a confirmation toast. Tapping
 * the No area only shows a toast. updateBackground is applied at the end of setup and switches the
 * row between a transparent and a grey background. In the code shown, the enabled flag affects
 * only that colour, not the click handlers.
 */
package aw.widget.views;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;

import aw.awesomewidgets.jointbuddy.R;

import java.io.IOException;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.TextView;
import org.holoeverywhere.widget.Toast;

public class WallpaperView extends LinearLayout {
	View rootView;
	TextView questionView;
	TextView yesView;
	TextView noView;
	boolean enabled = true;
	Bitmap image;
	String caption;
	Context context;

	public WallpaperView(Context _c, Bitmap _image, String _caption,
			boolean _enabled) {
		super(_c);
		context = _c;
		image = _image;
		enabled = _enabled;
		caption = _caption;
		setupViews();
	}

	private void setupViews() {
		LayoutInflater mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = mLayoutInflater.inflate(R.layout.afwimageview, this, true);
		questionView = (TextView) rootView.findViewById(R.id.tvQuestion);
		Typeface tf = Typeface.createFromAsset(context.getAssets(),
				"roboto_light.ttf");
		questionView.setTypeface(tf, Typeface.BOLD_ITALIC);
		noView = (TextView) rootView.findViewById(R.id.tvNo);
		yesView = (TextView) rootView.findViewById(R.id.tvYes);
		Typeface tf2 = Typeface.createFromAsset(context.getAssets(),
				"roboto_thin.ttf");
		noView.setTypeface(tf2, Typeface.BOLD);
		yesView.setTypeface(tf2, Typeface.BOLD);
		// The manager is fetched once and captured by the Yes listener.
		final WallpaperManager wallpaperManager = WallpaperManager
				.getInstance(context);
		rootView.findViewById(R.id.rlYes).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							// If setResource throws IOException, the toast below is skipped and
							// only the stack trace is printed.
							wallpaperManager.setResource(R.drawable.wallpaper);

							Toast.makeText(context, "Your wallpaper has been set!",
									Toast.LENGTH_SHORT).show();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
		rootView.findViewById(R.id.rlNo).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						
						Toast.makeText(context, "You're missing out!",
								Toast.LENGTH_SHORT).show();
					}
				});
		updateBackground(enabled);
	}

	public void updateBackground(boolean _e) {
		enabled = _e;
		if (enabled) {
			rootView.setBackgroundColor(Color.TRANSPARENT);
		} else {
			// The alpha byte is FF, so the grey is fully opaque and hides whatever is behind the
			// row.
			rootView.setBackgroundColor(0xFFCCCCCC);
		}
		invalidate();
		requestLayout();
	}

}
