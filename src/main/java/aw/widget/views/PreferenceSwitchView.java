/*
 * Builds a settings row from a layout resource, with a title, a description and a Switch whose
 * state mirrors a boolean stored under prefKey in the default SharedPreferences. The constructor
 * stores its arguments and then calls setupViews. setupViews loads the saved value into the switch
 * before it attaches any listeners. Tapping the row flips the switch while enabled, and the
 * switch's change listener commits each new value. When disabled, a tap runs the "upgrade" action
 * instead. updateEnabled applies the initial flag at the end of setup and can be called again
 * later.
 */
package aw.widget.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import aw.awesomewidgets.jointbuddy.R;

import aw.awesomewidgets.utils.jointbuddy.ActivityHelper;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.Switch;

/**
 * Row bound to a boolean in the default SharedPreferences under prefKey, drawn in the given font.
 */
public class PreferenceSwitchView extends LinearLayout {
	View rootView;
	TextView titleView;
	TextView descriptionView;
	Switch switchView;
	String title;
	String description;
	String fontName = "roboto_thin.ttf";
	String prefKey;
	String textOn;
	String textOff;
	boolean enabled = true;
	Context context;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;

	public PreferenceSwitchView(Context _c, String _fontName, String _prefKey, String _title,
			String _desc, String _textOn, String _textOff, boolean _enabled) {
		super(_c);
		context = _c;
		fontName = _fontName;
		prefKey = _prefKey;
		title = _title;
		description = _desc;
		textOn = _textOn;
		textOff = _textOff;
		enabled = _enabled;
		setupViews();
	}

	private void setupViews() {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		editor = prefs.edit();
		LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot set to true, the inflated children are added under this view.
		rootView = mLayoutInflater.inflate(R.layout.afwlinearswitch, this, true);
		titleView = (TextView)rootView.findViewById(R.id.tvTitle);
		// One typeface is loaded from assets by file name and shared by all three text views.
		Typeface tf = Typeface.createFromAsset(context.getAssets(), fontName);
		titleView.setText(title);
		titleView.setTypeface(tf, Typeface.BOLD);
		
		descriptionView = (TextView)rootView.findViewById(R.id.tvDescription);
		descriptionView.setText(description);
		descriptionView.setTypeface(tf);
		
		switchView = (Switch)rootView.findViewById(R.id.swSwitch);
		// A missing key reads as false. This is set before the change listener is attached, so
		// loading the value does not write it back.
		switchView.setChecked(prefs.getBoolean(prefKey, false));
		switchView.setTextOn(textOn);
		switchView.setTextOff(textOff);
		switchView.setTypeface(tf);
		
		switchView.setSwitchTypeface(tf);
		
		rootView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (enabled) {
					// Flipping through setChecked fires the change listener below, which persists
					// the new state.
					switchView.setChecked(!switchView.isChecked());

				} else {
					ActivityHelper.handleAction("upgrade", null);
				}

			}

		});
		
		switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
				editor.putBoolean(prefKey, checked);
				// commit writes synchronously, so each flip is saved before the handler returns.
				editor.commit();
				
			}
			
		});
		
		updateEnabled(enabled);
	}

	public void updateEnabled(boolean _e) {
		enabled = _e;
		if (enabled) {
			// Resource 0 removes the background. Disabled rows get the holo switch background
			// instead.
			rootView.setBackgroundResource(0);
		} else {
			rootView.setBackgroundResource(org.holoeverywhere.R.drawable.switch_bg_holo_light);
		}
		// Disabling the switch stops it from taking input itself. The enabled field still decides
		// what a row tap does.
		switchView.setEnabled(enabled);
		invalidate();
		requestLayout();
	}

}
