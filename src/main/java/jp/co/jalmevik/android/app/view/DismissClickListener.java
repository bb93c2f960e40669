/*
 * Dialog button handler that closes the dialog and then asks the BillingManager to consume the
 * purchase for the ActionItem it was built with.
 */
package jp.co.jalmevik.android.app.view;

import android.content.DialogInterface;

import jp.co.jalmevik.android.billing.ActionItem;
import jp.co.jalmevik.android.billing.BillingManager;

class DismissClickListener implements DialogInterface.OnClickListener {

	final BillingDialogManager owner;
	final BillingManager handler;
	final ActionItem item;

	DismissClickListener(BillingDialogManager owner, BillingManager handler, final ActionItem item) {
		this.owner = owner;
		this.handler = handler;
		this.item = item;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// Runs after dismiss, whichever button was pressed, because which is ignored.
		handler.consumePurchase(item);
	}

}
