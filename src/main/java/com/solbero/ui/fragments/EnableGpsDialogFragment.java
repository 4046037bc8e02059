/*
 * Shows an alert asking the user to turn on location and, from its single Enable button, opens the
 * system location source settings screen.
 */
package com.solbero.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;

public class EnableGpsDialogFragment extends DialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder
				.setTitle("Please enable location")
				.setMessage(
						"Chatin needs to know your place in order to show you who is around!")
				.setPositiveButton("Enable",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								enableLocationSettings();
							}

						});
		// Create the AlertDialog object and return it
		return builder.create();
	}

	/**
	 * Launches the system screen; no result is read back, so the dialog does not learn whether
	 * location was enabled.
	 */
	private void enableLocationSettings() {
		Intent settingsIntent = new Intent(
				Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(settingsIntent);
	}
}
