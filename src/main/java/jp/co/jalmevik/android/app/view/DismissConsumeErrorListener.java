/*
 * Cancel button of the consume-error dialog. It only dismisses the dialog and leaves the manager's
 * retryCount unchanged.
 */
package jp.co.jalmevik.android.app.view;

import android.content.DialogInterface;

class DismissConsumeErrorListener implements DialogInterface.OnClickListener {

	final BillingDialogManager manager;

	DismissConsumeErrorListener(BillingDialogManager manager) {
		this.manager = manager;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
