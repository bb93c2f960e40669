/*
 * Holds the arguments of a fetchParsed call queued while HttpServiceConnector has no service. run
 * passes them on unchanged and reads connector.service at that moment, so it must only run after
 * that field is set.
 */
package jp.co.jalmevik.android.app.net;

class ParsedFetchRunnable implements Runnable {
	final HttpServiceConnector connector;
	final String url;
    final String entity;
    final Class parserClass;
	final ResponseCallback listener;
	ParsedFetchRunnable(HttpServiceConnector connector, String url, String entity, Class parserClass, ResponseCallback listener) {
		this.connector = connector;
		this.url = url;
        this.entity = entity;
        this.parserClass = parserClass;
		this.listener = listener;
	}
	@Override
	public void run() {
		connector.service.fetchParsed(url,entity,parserClass,listener);
	}
}
