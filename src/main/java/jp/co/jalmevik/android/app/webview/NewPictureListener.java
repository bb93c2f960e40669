/*
 * One-shot picture listener: on the first new picture it dismisses the owning client's loading
 * indicator and unregisters itself, so later redraws do nothing here.
 */
package jp.co.jalmevik.android.app.webview;

import android.graphics.Picture;
import android.webkit.WebView;

import jp.co.jalmevik.android.security.Logger;

final class NewPictureListener implements WebView.PictureListener {
	private final AppWebViewClient owner;

	NewPictureListener(final AppWebViewClient owner) {
		this.owner = owner;
	}

	@Override
	public void onNewPicture(WebView view, Picture picture) {
		owner.loadingIndicator.dismiss();
		view.setPictureListener(null);
		Logger.verbose(this, "onNewPicture");
	}
}
