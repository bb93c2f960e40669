/*
 * Reconnect button of the network retry dialog. It dismisses the dialog, then reloads the WebView
 * passed when the dialog was built.
 */
package jp.co.jalmevik.android.app.view;

import android.content.DialogInterface;
import android.webkit.WebView;

class ReloadWebViewListener implements DialogInterface.OnClickListener {

	final BillingDialogManager manager;
	final WebView webView;

	ReloadWebViewListener(BillingDialogManager manager, WebView webView) {
		this.manager = manager;
		this.webView = webView;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		this.webView.reload();
	}
}
