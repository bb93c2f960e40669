/*
 * Cancel button of the apply-effect error dialog. It zeroes the shared retryCount, then dismisses,
 * so the next failure offers retry again.
 */
package jp.co.jalmevik.android.app.view;

import android.content.DialogInterface;

class ResetApplyRetryListener implements DialogInterface.OnClickListener {

	final BillingDialogManager manager;

	ResetApplyRetryListener(BillingDialogManager manager) {
		this.manager = manager;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.manager.retryCount = 0;
		dialog.dismiss();
	}
}
