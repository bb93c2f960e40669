/*
 * A Runnable posted by ResponseHeaderParser that parses a parts header value as a URI and passes
 * it to PartsManager with the shared context.
 */
package jp.co.jalmevik.android.security;

import android.net.Uri;

import jp.co.jalmevik.android.app.animation.PartsManager;

final class UiPartsTask implements Runnable {

	final String partsUri;

	UiPartsTask(String partsUri) {
		this.partsUri = partsUri;
	}

	@Override
	public void run() {
		PartsManager.getInstance(ResponseHeaderParser.context).handleUri(Uri.parse(partsUri));
	}
}
