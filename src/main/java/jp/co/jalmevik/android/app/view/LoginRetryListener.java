/*
 * Reconnect button of the login error dialog. It dismisses the dialog and calls login on the
 * manager's context, which must be a MainActivity.
 */
package jp.co.jalmevik.android.app.view;

import android.content.DialogInterface;

import jp.co.jalmevik.android.app.MainActivity;

class LoginRetryListener implements DialogInterface.OnClickListener {

	final BillingDialogManager manager;

	LoginRetryListener(BillingDialogManager manager) {
		this.manager = manager;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		((MainActivity) this.manager.context).login();
	}
}
