/*
 * Explains that a feature is locked and opens WidgetsHome on its Upgrades page when the user taps
 * Upgrade.
 */
package aw.widget.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import aw.awesomewidgets.jointbuddy.WidgetsHome;

/**
 * Tells that a feature is locked and offers the Upgrades page (WidgetsHome page 2).
 */
public class UpgradeDialog extends DialogFragment {

	public static UpgradeDialog newInstance() {
		return new UpgradeDialog();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Cancel has no listener, so it only dismisses the dialog and stores nothing.
		return new AlertDialog.Builder(getActivity())
				.setTitle("Premium Feature")
				.setMessage("This feature is locked. Unlock it instantly or for free in the Upgrades section.")
				.setPositiveButton("Upgrade", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(getActivity(), WidgetsHome.class);
						// The 2 selects the Upgrades page, the same index AdManagerTest passes to
						// showFragment before tapping the upgrade buttons.
						intent.putExtra("startFragment", 2);
						startActivity(intent);
					}
				})
				.setNegativeButton("Cancel", null)
				.create();
	}
}
