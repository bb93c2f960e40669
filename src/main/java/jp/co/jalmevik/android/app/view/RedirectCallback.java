/*
 * Response handler for a page request to MainWebView. onText records a redirect target, making it
 * absolute when needed. onSuccess loads the body under the redirect URL if one was recorded,
 * otherwise under the original URL. onFailure shows the error page. When reload is set, the URL
 * used, or the original one on failure, is added to the page history first.
 */
package jp.co.jalmevik.android.app.view;

import android.text.TextUtils;

import jp.co.jalmevik.android.app.AppConfig;
import jp.co.jalmevik.android.app.net.ResponseCallback;
import jp.co.jalmevik.android.security.Logger;

class RedirectCallback implements ResponseCallback {

	final MainWebView webView;
	final String originalUrl;
	private String redirectUrl;
	private String resolvedUrl;
	final boolean reload;

	RedirectCallback(final MainWebView webView, final String originalUrl, final boolean reload) {
		this.webView = webView;
		this.originalUrl = originalUrl;
		this.reload = reload;
	}

	@Override
	public void onFailure() {
		if (reload) {
			webView.addPageHistory(originalUrl);
		}
		webView.showErrorPage();
	}

	@Override
	public void onSuccess(Object data) {
		loadResolvedUrl((String) data);
	}

	@Override
	public void onText(String data) {
		String redirect = data;
		// Relative targets are joined to the base URL, e.g. "/top" becomes AppConfig.baseUrl +
		// "/top"; any value starting with "http", including "https", is kept as is.
		if (!redirect.startsWith("http")) {
			redirect = AppConfig.baseUrl + redirect;
		}
		redirectUrl = redirect;
		Logger.verbose(this, "onRedirect redireturl : " + redirectUrl);
	}

	public void loadResolvedUrl(final String data) {
		// Relies on onText having run before onSuccess; if no redirect was seen, the original URL
		// is used.
		if (TextUtils.isEmpty(redirectUrl)) {
			resolvedUrl = originalUrl;
		} else {
			resolvedUrl = redirectUrl;
		}
		if (reload) {
			webView.addPageHistory(resolvedUrl);
		}
		webView.postLoadUrl(resolvedUrl, data);
	}
}
