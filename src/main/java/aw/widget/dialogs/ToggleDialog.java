package aw.widget.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import aw.awesomewidgets.utils.jointbuddy.ActivityHelper;
import aw.awesomewidgets.utils.jointbuddy.WidgetConstants;

/**
 * Picks the toggle for one widget slot; the index into WidgetConstants.toggleNames, which is the
 * toggle's id, is stored under the slot's key, e.g. "w5t1".
 */
public class ToggleDialog extends DialogFragment {

	public static ToggleDialog newInstance(String part) {
		ToggleDialog dialog = new ToggleDialog();
		Bundle args = new Bundle();
		args.putString("part", part);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The slot's full preference key, e.g. "w5t1".
		final String part = getArguments().getString("part");
		return new AlertDialog.Builder(getActivity())
				.setTitle("Select Toggle")
				.setSingleChoiceItems(WidgetConstants.toggleNames, ActivityHelper.getPreferenceInt(part),
						new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						ActivityHelper.putPreferenceInt(part, which);
						dialog.dismiss();
						// Cards are redrawn so the slot shows its new toggle.
						ActivityHelper.refreshCards();
					}
				})
				.create();
	}
}
