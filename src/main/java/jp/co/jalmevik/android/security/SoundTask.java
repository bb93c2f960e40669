/*
 * A Runnable that parses a sound header value as a URI and passes it to SoundManager, using the
 * context stored in ResponseHeaderParser.
 */
package jp.co.jalmevik.android.security;

import android.net.Uri;

import jp.co.jalmevik.android.app.media.SoundManager;

final class SoundTask implements Runnable {

	final String soundUrl;

	SoundTask(String soundUrl) {
		this.soundUrl = soundUrl;
	}

	@Override
	public void run() {
		SoundManager.getInstance(ResponseHeaderParser.context).handleUri(Uri.parse(soundUrl));
	}
}
