/*
 * Shows a non-cancelable alert built from the title, message, button text and stamp passed as
 * intent extras. The button dismisses the dialog and finishes the activity. On destruction, the
 * stamp is reported through KickoutEventHandler's static callback so that the waiting listener can
 * complete.
 */
package com.pridalio.android.gamebase.serverpush.kickout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.pridalio.android.gamebase.base.log.Logger;

public class KickoutAlertActivity extends Activity {

	// Attributes
	private AlertDialog alertDialog;
	/**
	 * The stamp taken from the intent, handed back on destroy so the handler can find its pending
	 * listener.
	 */
	private String stamp;

	private void onDismissClicked(DialogInterface dialog, int which) {
		dialog.dismiss();
		finish();
	}

	private void notifyKickoutCallback() {
		if (KickoutEventHandler.getCallback() != null) {
			KickoutEventHandler.getCallback().accept(stamp);
		}
	}

	// ===== LifeCycle
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String title = intent.getStringExtra("alertTitle");
		String message = intent.getStringExtra("alertMessage");
		String buttonText = intent.getStringExtra("alertButtonText");
		stamp = intent.getStringExtra("stamp");

		// Build the Dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// setCancelable(false) together with the empty onBackPressed leaves the button as the only
		// way to close the alert.
		builder.setTitle(title).setMessage(message).setCancelable(false).setPositiveButton(buttonText, (dialog, which) -> KickoutAlertActivity.this.onDismissClicked(dialog, which));

		// Create the AlertDialog
		alertDialog = builder.create();
		alertDialog.show();
	}

	@Override
	protected void onDestroy() {
		Logger.d("KickoutAlertActivity", "Kickout Alert Activity is destroyed.");

		if (alertDialog != null) {
			alertDialog.dismiss();
		}

		// Runs on every destruction, not only after the button is pressed, and does nothing if no
		// callback has been registered yet.
		notifyKickoutCallback();

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back navigation is ignored while the kickout alert is shown.
	}
}
