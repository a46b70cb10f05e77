/*
 * Lists the weather refresh intervals as single choices with the stored interval checked; a tap
 * stores the chosen interval in minutes and closes the list.
 */
package aw.widget.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import aw.awesomewidgets.utils.jointbuddy.ActivityHelper;

/**
 * Picks how often the weather is refreshed; the choice is stored in minutes under "refresh".
 */
public class RefreshDialog extends DialogFragment {

	static final String[] LABELS = {"30 Minutes", "1 Hour", "2 Hours", "3 Hours", "6 Hours",
			"12 Hours", "24 Hours"};
	/**
	 * Parallel to LABELS, index for index: the item at index 2, "2 Hours", stores 120.
	 */
	static final int[] MINUTES = {30, 60, 120, 180, 360, 720, 1440};

	public static RefreshDialog newInstance() {
		return new RefreshDialog();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int current = ActivityHelper.getPreferenceInt("refresh");
		// Stays -1, so no item is checked, when the stored minutes match none of MINUTES.
		int checked = -1;
		for (int i = 0; i < MINUTES.length; i++) {
			if (MINUTES[i] == current) checked = i;
		}
		return new AlertDialog.Builder(getActivity())
				.setTitle("Weather Refresh Frequency")
				.setSingleChoiceItems(LABELS, checked, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						ActivityHelper.putPreferenceInt("refresh", MINUTES[which]);
						dialog.dismiss();
					}
				})
				.create();
	}
}
