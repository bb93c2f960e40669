/*
 * Retry button of the payload error dialog. It adds one to retryCount, dismisses, and asks the
 * item's purchase service to request the payload uid again.
 */
package jp.co.jalmevik.android.app.view;

import android.content.DialogInterface;

import jp.co.jalmevik.android.billing.BillingManager;

class RetryPayloadListener implements DialogInterface.OnClickListener {

	final BillingDialogManager manager;
	final BillingManager item;

	RetryPayloadListener(BillingDialogManager manager, BillingManager item) {
		this.manager = manager;
		this.item = item;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.manager.retryCount += 1;
		dialog.dismiss();
		this.item.getPurchaseService().requestPayloadUid();
	}
}
