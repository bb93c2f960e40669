/*
 * Retry button of the apply-effect error dialog. It adds one to the manager's retryCount,
 * dismisses the dialog, and passes the stored response's purchase back to
 * BillingManager.onPurchased.
 */
package jp.co.jalmevik.android.app.view;

import android.content.DialogInterface;

import jp.co.jalmevik.android.billing.BillingManager;
import jp.co.jalmevik.android.billing.PurchaseResponse;

class RetryApplyEffectListener implements DialogInterface.OnClickListener {

	final BillingDialogManager manager;
	final Object data;
	final BillingManager item;

	RetryApplyEffectListener(BillingDialogManager manager, Object data, BillingManager item) {
		this.manager = manager;
		this.data = data;
		this.item = item;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.manager.retryCount += 1;
		dialog.dismiss();
        // data must be a PurchaseResponse, or this cast throws ClassCastException inside the
        // click.
        PurchaseResponse response =  (PurchaseResponse)this.data;
		this.item.onPurchased(response.getPurchase());
	}
}
