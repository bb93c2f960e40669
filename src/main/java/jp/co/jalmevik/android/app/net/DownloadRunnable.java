/*
 * Defers a downloadResources call until HttpServiceConnector has a bound service. run reads
 * connector.service when it runs, so it must only run after that field is set.
 */
package jp.co.jalmevik.android.app.net;

import java.util.ArrayList;

class DownloadRunnable implements Runnable {
	final HttpServiceConnector connector;

	final ArrayList files;
	final DownloadListener listener;
	DownloadRunnable(HttpServiceConnector connector, ArrayList files, DownloadListener listener) {
		this.connector = connector;
		this.files =files;
		this.listener = listener;
	}
	@Override
	public void run() {
		connector.service.downloadResources(files, listener);
	}
}
