package aw.widget.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import aw.awesomewidgets.utils.jointbuddy.ActivityHelper;
import aw.awesomewidgets.utils.jointbuddy.WidgetUtils;
import aw.weather.LocationTask;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

/**
 * Picks a widget's weather location: a typed city is looked up by LocationTask, which shows it on
 * the map and keeps it under the "tmp" keys; OK makes it the widget's location.
 */
public class LocationDialog extends DialogFragment {

	/**
	 * Where a found place is kept; all four are cleared when a new dialog opens and read on OK.
	 */
	static final String[] TMP_KEYS = {"tmpLoc", "tmpLocName", "tmpLat", "tmpLon"};

	public static LocationDialog newInstance(int widgetId) {
		LocationDialog dialog = new LocationDialog();
		Bundle args = new Bundle();
		args.putInt("widgetId", widgetId);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Context context = getActivity();
		// Widget settings live under "w" plus the id, e.g. "w5lat" for widget 5.
		final String keyPrefix = "w" + getArguments().getInt("widgetId");
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		// A search left from an earlier, cancelled dialog must not be applied by this one.
		if (savedInstanceState == null) {
			SharedPreferences.Editor editor = prefs.edit();
			for (String key : TMP_KEYS) editor.remove(key);
			// commit() writes synchronously, so the keys are gone before the user can start a
			// search.
			editor.commit();
		}

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText city = new EditText(context);
		city.setHint("City");
		city.setSingleLine(true);
		layout.addView(city);
		Button search = new Button(context);
		search.setText("Search");
		layout.addView(search);
		final MapView map = new MapView(context, 256);
		// 200 dp tall, e.g. 400 px at density 2.0.
		layout.addView(map, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (200 * context.getResources().getDisplayMetrics().density)));

		// Starts where the widget's location card does: its own place, else the device's.
		WidgetUtils.showLocationOnMap(context, map, new GeoPoint(prefs.getFloat(keyPrefix + "lat", prefs.getFloat("lat", 0.0f)),
				prefs.getFloat(keyPrefix + "lon", prefs.getFloat("lon", 0.0f))));

		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new LocationTask(context, map, 11).execute(new String[]{city.getText().toString()});
			}
		});

		return new AlertDialog.Builder(context)
				.setTitle("Weather Location")
				.setView(layout)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only a successful search stored a place; without one the location stays.
						if (prefs.contains("tmpLoc")) {
							// All four keys are copied; a missing name or coordinate is written as
							// null or 0.0.
							prefs.edit().putString(keyPrefix + "loc", prefs.getString("tmpLoc", null))
									.putString(keyPrefix + "locName", prefs.getString("tmpLocName", null))
									.putFloat(keyPrefix + "lat", prefs.getFloat("tmpLat", 0.0f))
									.putFloat(keyPrefix + "lon", prefs.getFloat("tmpLon", 0.0f))
									.commit();
						}
						// Runs on every OK, whether or not a new place was stored.
						ActivityHelper.refreshCards();
					}
				})
				.setNegativeButton("Cancel", null)
				.create();
	}
}
