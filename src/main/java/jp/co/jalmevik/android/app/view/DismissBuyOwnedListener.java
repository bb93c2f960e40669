/*
 * Cancel button of the owned-items error dialog. It only dismisses the dialog and leaves the retry
 * counter unchanged.
 */
package jp.co.jalmevik.android.app.view;

import android.content.DialogInterface;

class DismissBuyOwnedListener implements DialogInterface.OnClickListener {

	final BillingDialogManager manager;

	DismissBuyOwnedListener(BillingDialogManager manager) {
		this.manager = manager;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
