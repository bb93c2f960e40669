/*
 * Retry button of the owned-items error dialog. It dismisses the dialog, then calls loadInventory
 * on the BillingManager it was built with.
 */
package jp.co.jalmevik.android.app.view;

import android.content.DialogInterface;

import jp.co.jalmevik.android.billing.BillingManager;

class BuyOwnedRetryListener implements DialogInterface.OnClickListener {

	final BillingDialogManager manager;
	final BillingManager item;

	BuyOwnedRetryListener(BillingDialogManager manager, BillingManager item) {
		this.manager = manager;
		this.item = item;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		this.item.loadInventory();
	}
}
