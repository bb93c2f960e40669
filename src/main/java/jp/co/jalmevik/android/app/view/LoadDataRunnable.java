/*
 * Deferred call that loads an HTML string into the web view as UTF-8 text, resolving relative
 * links against the given base URL, whenever the runnable is run.
 */
package jp.co.jalmevik.android.app.view;

class LoadDataRunnable implements Runnable {

	final MainWebView webView;
	final String baseUrl;
	final String data;
	
	LoadDataRunnable(MainWebView webView, String baseUrl, String data) {
		this.webView = webView;
		this.baseUrl = baseUrl;
		this.data = data;
	}
	
	@Override
	public void run() {
		webView.loadDataWithBaseURL(baseUrl, data, "text/html", "UTF-8", null);
	}
}
