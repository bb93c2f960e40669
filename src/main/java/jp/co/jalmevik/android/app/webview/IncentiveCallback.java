/*
 * Receives the result of the incentive share request started by AppWebChromeClient and forwards
 * the code to the page. onResult posts a CallbackRunnable to the handler given at construction, so
 * the WebView is touched on that handler's thread, and then logs the outcome.
 */
package jp.co.jalmevik.android.app.webview;

import android.os.Handler;
import android.webkit.WebView;

import jp.co.lorneto.cropro.ResultListener;
import jp.co.jalmevik.android.security.Logger;

final class IncentiveCallback implements ResultListener {
	final AppWebChromeClient parent;
	final Handler handler;
	final WebView webView;
	IncentiveCallback(final AppWebChromeClient parent, final Handler handler, final WebView webView) {
		this.parent = parent;
		this.handler = handler;
		this.webView = webView;
	}

	/**{@inheritDoc}*/
	@Override
	public void onResult(final int code, final String message) {
		// The code is posted for every value, including values outside 0 to 7, which are simply
		// not logged.
		handler.post(new CallbackRunnable(this, code));
		// 0 is logged as success, and 1 to 7 are logged as failures together with the message.
		if (code == 0) {
			//成功
			Logger.info("incentivecorabo", "SUCCESS: code = " + code);
		} else if (code == 1) {
			Logger.info("incentivecorabo", "FAILURE: code = " + code + ", massage = "
					+ message);
		} else if (code == 2) {
			Logger.info("incentivecorabo", "FAILURE: code = " + code + ", massage = "
					+ message);
		} else if (code == 3) {
			Logger.info("incentivecorabo", "FAILURE: code = " + code + ", massage = "
					+ message);
		} else if (code == 4) {
			Logger.info("incentivecorabo", "FAILURE: code = " + code + ", massage = "
					+ message);
		} else if (code == 5) {
			Logger.info("incentivecorabo", "FAILURE: code = " + code + ", massage = "
					+ message);
		} else if (code == 6) {
			Logger.info("incentivecorabo", "FAILURE: code = " + code + ", massage = "
					+ message);
		} else if (code == 7) {
			Logger.info("incentivecorabo", "FAILURE: code = " + code + ", massage = "
					+ message);
		}
	}
}
