/*
 * Cancel button of the payload error dialog. It sets the manager's retryCount back to zero before
 * dismissing.
 */
package jp.co.jalmevik.android.app.view;

import android.content.DialogInterface;

class ResetRetryCountListener implements DialogInterface.OnClickListener {

	final BillingDialogManager manager;

	ResetRetryCountListener(BillingDialogManager manager) {
		this.manager = manager;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.manager.retryCount = 0;
		dialog.dismiss();
	}
}
