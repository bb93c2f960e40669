/*
 * Drives the page load lifecycle of the main WebView. It shows the loading indicator when a load
 * starts or a link is followed, and dismisses it when the page finishes, the first picture is
 * drawn, or a load fails. onPageStarted also stops sounds, schedules a scroll to the top, loads
 * the page's layout and clears a stale billing busy flag. Links are routed through
 * MainWebView.loadPage so they go into the app's own page history.
 */
package jp.co.jalmevik.android.app.webview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.jalmevik.android.app.AppConfig;
import jp.co.jalmevik.android.app.MainActivity;
import jp.co.jalmevik.android.app.R;
import jp.co.jalmevik.android.app.media.MovieController;
import jp.co.jalmevik.android.app.media.SoundManager;
import jp.co.jalmevik.android.app.view.BillingDialogManager;
import jp.co.jalmevik.android.app.view.LoadingDialog;
import jp.co.jalmevik.android.app.view.MainWebView;
import jp.co.jalmevik.android.app.view.OverlayView;
import jp.co.jalmevik.android.security.Logger;

public class AppWebViewClient extends WebViewClient {
	private Context context;
	/**
	 * Package-private so that NewPictureListener and ScrollRunnable can reach it; overlay below is
	 * package-private for the same reason.
	 */
	LoadingDialog loadingIndicator;
	private MovieController movieController;
	private Handler handler;
	OverlayView overlay;

	public AppWebViewClient(Context ctx, LoadingDialog indicator, Handler runnableHandler) {
		this.context = ctx;
		this.movieController = MovieController.getInstance(this.context);
		this.loadingIndicator = indicator;
		this.handler = runnableHandler;
		// The context must be an Activity whose layout contains the overlay view; the view is
		// looked up only once, here.
		overlay = (OverlayView)((Activity)context).findViewById(R.id.overlay_view);
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		Logger.verbose(this, "onLoadResource : " + url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		Logger.verbose(this, "onPageFinished : " + url);
		try {
			// A pending movie is flushed only after the page has loaded; failures are only logged,
			// so the indicator is still dismissed below.
			if (this.movieController.isPending()) {
				this.movieController.flush();
			}

		} catch(Exception e) {
			Logger.error(this, "onPageFinished Exception : " + e.getMessage());
		}

		//初回ロード後はキャッシュを使用する
		WebSettings settings = view.getSettings();
		// Once a page has finished loading, later loads use cached content when it is present and
		// go to the network otherwise.
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		view.invalidate();
		loadingIndicator.dismiss();
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		Logger.verbose(this, "onPageStarted : " + url);

		this.loadingIndicator.show();
		SoundManager.getInstance(context).stopAll();
		if (!MainActivity.useHardwareAcceleration) {
			// Without hardware acceleration, the first drawn picture dismisses the indicator
			// early, and the listener removes itself after that one call.
			view.setPictureListener(new NewPictureListener(this));
		}
		// 先頭へスクロールし、必要ならオーバーレイを隠す
		handler.post(new ScrollRunnable(this, view));

		((MainActivity) context).loadPageLayout(url);
		try{
			//課金処理中にトップ以外へ遷移した場合は処理中状態を解除する
			if(
					((MainActivity) context).getBillingHelper() != null
							&& ((MainActivity) context).getBillingHelper().isBusy()
							&& (!url.equals(AppConfig.baseUrl + "/"))
					){
				((MainActivity) context).getBillingHelper().setBusy(false);
				((MainActivity) context).getBillingHelper().queryInventory();

			}
		}catch(Exception e){
			Logger.error(this, e.getMessage());
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		Logger.verbose(this, "onReceivedError : " + failingUrl);
		try {
			this.loadingIndicator.dismiss();
			// Replaces the failed page with an empty document, then offers a retry dialog for the
			// same view.
			String html = "<!DOCTYPE html><html><head><title>webview error</title></head><body></body></html>";
			view.loadData(html, "text/html", "UTF-8");
		} catch (Exception e) {
			Logger.error(this, "onReceivedError Exception : " + e.getMessage());
		}
		BillingDialogManager.getInstance(context).showRetryDialog(view, R.string.dialog_webview_error_title, R.string.retry);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Logger.verbose(this, "shouldOverrideUrlLoading url : " + url);
		this.loadingIndicator.show();
		((MainWebView)view).loadPage(url, true);
		return true;
	}

}
