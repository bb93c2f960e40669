/*
 * Restart button that the payload error dialog offers after four or more retries. It dismisses the
 * dialog, then calls restartApp on the context cast to MainActivity.
 */
package jp.co.jalmevik.android.app.view;

import android.content.DialogInterface;

import jp.co.jalmevik.android.app.MainActivity;

class MainActivityRestartListener implements DialogInterface.OnClickListener {

	final BillingDialogManager manager;

	MainActivityRestartListener(BillingDialogManager manager) {
		this.manager = manager;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		((MainActivity) this.manager.context).restartApp();
	}
}
