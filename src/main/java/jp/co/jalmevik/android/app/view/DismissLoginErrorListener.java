/*
 * Close button of the network retry dialog. It only dismisses the dialog, so the WebView is not
 * reloaded.
 */
package jp.co.jalmevik.android.app.view;

import android.content.DialogInterface;

class DismissLoginErrorListener implements DialogInterface.OnClickListener {

	final BillingDialogManager manager;

	DismissLoginErrorListener(BillingDialogManager manager) {
		this.manager = manager;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
