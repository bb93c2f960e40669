/*
 * Posted at each page start: scrolls the WebView to the top, then hides the overlay only if it has
 * been actioned and is currently shown.
 */
package jp.co.jalmevik.android.app.webview;

import android.webkit.WebView;

final class ScrollRunnable implements Runnable {
	private final AppWebViewClient owner;
	private final WebView webView;

	ScrollRunnable(final AppWebViewClient owner, final WebView webView) {
		this.owner = owner;
		this.webView = webView;
	}
	@Override
	public void run() {
		webView.scrollTo(0, 0);
		//クリックされていたら隠す
		if (owner.overlay.isActioned()) {
			if (owner.overlay.isShown()) {
				owner.overlay.setVisible(false);
			}
		}
	}
}
