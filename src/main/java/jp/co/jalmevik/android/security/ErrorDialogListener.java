package jp.co.jalmevik.android.security;

import android.content.DialogInterface;

import jp.co.jalmevik.android.app.MainActivity;

/**
 * The error dialog's button restarts the app. The manager's context must be a MainActivity.
 */
class ErrorDialogListener implements DialogInterface.OnClickListener {

	final UuidManager manager;

	ErrorDialogListener(UuidManager manager) {
		this.manager = manager;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		((MainActivity) UuidManager.context).restartApp();
	}
}
