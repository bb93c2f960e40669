/*
 * OK button of the billing-not-supported dialog. Clicking it only dismisses the dialog, and
 * nothing else follows.
 */
package jp.co.jalmevik.android.app.view;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {

	final BillingDialogManager manager;

	DismissDialogListener(BillingDialogManager manager) {
		this.manager = manager;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
