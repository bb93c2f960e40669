/*
 * Defers a plain fetch until the connector's service is bound. run reads connector.service when it
 * runs, so that field must be set first.
 */
package jp.co.jalmevik.android.app.net;

class FetchRunnable implements Runnable {
	final HttpServiceConnector connector;
	final String url;
	final ResponseCallback listener;
	FetchRunnable(HttpServiceConnector connector, String url, ResponseCallback listener) {
		this.connector = connector;
		this.url = url;
		this.listener = listener;
	}
	@Override
	public void run() {
		connector.service.fetch(url, listener);
	}
}
