/*
 * Posted by IncentiveCallback to report a result code to the page by triggering the jQuery
 * incentivecorabo event on the owner's WebView.
 */
package jp.co.jalmevik.android.app.webview;

final class CallbackRunnable implements Runnable {
	private final IncentiveCallback owner;
	private final int code;
	CallbackRunnable(final IncentiveCallback owner, final int code) {
		this.owner = owner;
		this.code = code;
	}
	/**{@inheritDoc}*/
	@Override
	public void run() {
		owner.webView.loadUrl("javascript:window.jQuery && "
				+ "jQuery(document).trigger('incentivecorabo', "
				+ "{ code: " + code + " });");
	}

}
