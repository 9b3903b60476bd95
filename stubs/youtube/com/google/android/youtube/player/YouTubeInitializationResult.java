/*
 * Stand-in for the YouTube standalone player API's result (see YouTubeStandalonePlayer).
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
	SUCCESS, SERVICE_MISSING, SERVICE_VERSION_UPDATE_REQUIRED, SERVICE_DISABLED, UNKNOWN_ERROR;

	/** The errors that installing, updating or enabling the YouTube app mends. */
	public boolean isUserRecoverableError() {
		return this == SERVICE_MISSING || this == SERVICE_VERSION_UPDATE_REQUIRED || this == SERVICE_DISABLED;
	}

	public Dialog getErrorDialog(Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity)
				.setMessage("The YouTube app is needed to play this video (" + this + ").")
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
