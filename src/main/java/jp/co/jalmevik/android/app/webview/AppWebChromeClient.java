/*
 * Uses JavaScript alert() calls from the page as a command channel. onJsAlert receives the
 * message, and when the alerting page is an app page, handleScheme matches the message's scheme
 * prefix and runs the action: sound, billing, overlays, history, app launching or clipboard.
 * Results go back to the page by loading javascript: URLs that trigger jQuery events. Unmatched
 * schemes go to NoahBridge, and a message still not handled is loaded as a URL if it is
 * whitelisted.
 */
package jp.co.jalmevik.android.app.webview;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.lorneto.cropro.CroproFacade;
import jp.co.jalmevik.android.app.AppConfig;
import jp.co.jalmevik.android.app.MainActivity;
import jp.co.jalmevik.android.app.R;
import jp.co.jalmevik.android.app.animation.PartsManager;
import jp.co.jalmevik.android.app.media.SoundManager;
import jp.co.jalmevik.android.app.view.BillingDialogManager;
import jp.co.jalmevik.android.app.view.LoadingDialog;
import jp.co.jalmevik.android.app.view.MainWebView;
import jp.co.jalmevik.android.line.LineShareHelper;
import jp.co.jalmevik.android.security.Logger;
import jp.co.jalmevik.android.security.UrlParser;
import jp.co.jalmevik.android.settings.SoundSettings;

import org.json.JSONException;

public class AppWebChromeClient extends WebChromeClient {
	private Context context;
	/**
	 * Shown and dismissed by the page through the loading indicator schemes.
	 */
	private LoadingDialog loadingIndicator;
	/**
	 * Read and written by the config schemes; it is taken once in the constructor.
	 */
	private SoundSettings soundConfig;

	public AppWebChromeClient(Context ctx, LoadingDialog indicator) {
		this.context = ctx;
		this.loadingIndicator = indicator;
		this.soundConfig = SoundSettings.getInstance(context);
	}

	/**
	 * True when the required version is at most the installed one; for example, required 5 with
	 * installed 7 gives true, and the launch goes ahead.
	 */
	private boolean isAtMost(int serverVersion, int clientVersion) {
		return serverVersion <= clientVersion;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			JsResult result) {
		boolean success = false;
		Logger.verbose(this, "onJsAlert url : " + url);
		Logger.verbose(this, "onJsAlert message : " + message);
		try {

			// Because isAppPage is checked first, a non-app page never runs a command, though its
			// message can still load as a whitelisted URL; an exception from handleScheme skips
			// that load.
			success = this.isAppPage(url) && this.handleScheme(view, url, message);
			if (success) {
				return true;
			} else if (this.isWhitelisted(message)) {
				((MainWebView) view).loadUrl(message);
			}
		} catch (Exception e) {
			Logger.verbose(this, "onJsAlert Exception : " + e.getMessage());
		} finally {
			// Confirming in finally releases the alert so the page script resumes, and returning
			// true tells the WebView that no dialog is needed.
			result.confirm();
		}
		return true;
	}

	private boolean handleScheme(WebView view, String url, String data)
			throws UnsupportedEncodingException, JSONException {
		boolean success = false;
		// Every matched branch sets success to true, even when its action only logs a failure;
		// only the final fallback branch can return false.
		if (data.startsWith("sound://")) {
			SoundManager.getInstance(context).handleUri(Uri.parse(data));
			success = true;
		} else if (data.startsWith("voiceover://")) {
			SoundManager.getInstance(context).playVoice(Uri.parse(data));
			success = true;
		} else if (data.startsWith("movie://")) {
			this.playMovie(data);
			success = true;
		} else if (data.startsWith("clearpopup://")) {
			view.removeAllViewsInLayout();
			success = true;
		} else if (data.startsWith("distadpopup://")) {
			// Accepted with no action, so the message is consumed and does not reach the fallback.
			success = true;
		} else if (data.startsWith("purchaseitem://")) {
			String itemId = "";
			String regex = "itemid=(.*?)(&|$)";
			Pattern pattern;
			pattern = Pattern.compile(regex);
			Matcher matcher = pattern.matcher(data);
			while (matcher.find()) {
				itemId = matcher.group(1);
			}
			//アイテム購入 非同期処理へ
			((MainActivity) context).getBillingHelper().setBusy(true);
			((MainActivity) context).getBillingHelper().startPurchase(itemId);
			success = true;
		} else if (data.startsWith("purchase://")) {
			BillingDialogManager.getInstance(context).showMessageDialog(R.string.dialog_error_message);
			success = true;
		} else if (data.startsWith("shopitemlist://")) {
			((MainActivity) context).getBillingHelper().requestShopItemList(view);
			success = true;
		} else if (data.startsWith("config://")) {
			soundConfig.showDialog();
			success = true;
		} else if (data.startsWith("soundconfig://")) {
			soundConfig.applyUriSettings(Uri.parse(data));
			success = true;
		} else if (data.startsWith("getsoundconfig://")) {
			// Replies with the three current states through a jQuery event; the window.jQuery &&
			// guard stops the script from failing on pages without jQuery.
			view.loadUrl("javascript:window.jQuery && "
					+ "jQuery(document).trigger('getsoundconfig', { "
					+ "enable_bgm: " + soundConfig.getBgmState() + ", "
					+ "enable_se: " + soundConfig.getSeState() + ", "
					+ "enable_voice: " + soundConfig.getVoiceState() + "});");
			success = true;
		} else if (data.startsWith("browser://")) {
			Uri uri = Uri.parse(data);
			// The target comes from the url query parameter; if it is missing, Uri.parse throws,
			// and onJsAlert catches and logs it.
			uri = Uri.parse(uri.getQueryParameter("url"));
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(i);
			success = true;
		} else if (data.startsWith("mailto:")) {
			Uri uri = Uri.parse(data);
			Intent i = new Intent(Intent.ACTION_SENDTO, uri);
			context.startActivity(i);
			success = true;
		} else if (data.startsWith("paste://")) {
			// クリップボードにテキストをコピーする
			Uri uri = Uri.parse(data);
			String urlParame = uri.getQueryParameter("paste");
			// The value is decoded a second time, after the decoding getQueryParameter already
			// applied.
			urlParame = java.net.URLDecoder.decode(urlParame, "UTF-8");
			((ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE))
					.setText(urlParame);
			success = true;
		} else if (data.startsWith("linepaste://")) {
			// LINEにURLを送る
			LineShareHelper.getInstance(context).shareToLine(data);
			success = true;
		} else if (data.startsWith("uiparts://")) {
			// parts描画
			data = URLDecoder.decode(data, "UTF-8");
			PartsManager.getInstance(context).handleUri(Uri.parse(data));
			success = true;
		} else if (data.startsWith("uicontainer://")) {
			// コンテナ情報の取得
			Uri uri = Uri.parse(data);
			String json = uri.getQueryParameter("json");
			((MainActivity) context).applyHeaderFooter(java.net.URLDecoder
					.decode(json, "UTF-8"), url);
			success = true;
		} else if (data.startsWith("uicontainerlayout://")) {
			// コンテナ情報の取得
			Uri uri = Uri.parse(data);
			String json = uri.getQueryParameter("json");
			((MainActivity) context).parseLayouts(java.net.URLDecoder.decode(
					json, "UTF-8"));
			success = true;
		} else if (data.startsWith("showoverlay://")) {
			// オーバーレイ表示
			Uri uri = Uri.parse(data);
			String json = uri.getQueryParameter("json");
			PartsManager.getInstance(context).createOverlay(
					java.net.URLDecoder.decode(json, "UTF-8"));
			success = true;
		} else if (data.startsWith("updateoverlay://")) {
			// オーバーレイ更新
			Uri uri = Uri.parse(data);
			String json = uri.getQueryParameter("json");
			PartsManager.getInstance(context).createOverlay(java.net.URLDecoder
					.decode(json, "UTF-8"));
			success = true;
		} else if (data.startsWith("hideoverlay://")) {
			// オーバーレイ非表示
			PartsManager.getInstance(context).hideOverlay();
			success = true;
		} else if (data.startsWith("clearmemory://")) {
			// GCを促す
			System.gc();
			success = true;
		} else if (data.startsWith("showloadingindicator://")) {
			// インジケータ表示
			loadingIndicator.show();
			success = true;
		} else if (data.startsWith("hideloadingindicator://")) {
			// インジケータ非表示
			loadingIndicator.dismiss();
			success = true;
		} else if (data.startsWith("changecontainerlayout://")) {
			// コンテナレイアウトの変更
			Uri uri = Uri.parse(data);
			// The url parameter is a path joined to AppConfig.baseUrl, so "/layout/a" becomes
			// baseUrl + "/layout/a".
			String layoutUrl = AppConfig.baseUrl
					+ uri.getQueryParameter("url");
			PartsManager.getInstance(context).changeLayoutByUrl(layoutUrl);
			success = true;
		} else if (data.startsWith("addhistory://")) {
			// 履歴追加
			Uri uri = Uri.parse(data);
			String historyUrl = uri.getQueryParameter("url");
			// With no url parameter, the alerting page's own URL is recorded; otherwise the path
			// is joined to baseUrl.
			historyUrl = TextUtils.isEmpty(historyUrl) ? url
					: (AppConfig.baseUrl + historyUrl);
			((MainWebView) view).addPageHistory(historyUrl);
			success = true;
		} else if (data.startsWith("changeurl://")) {
			Uri uri = Uri.parse(data);
			// Boolean.valueOf is true only for "true" in any case, so a missing or other value
			// means no history entry.
			boolean addHistory = Boolean.valueOf(uri
					.getQueryParameter("add_history"));
			((MainWebView) view).loadPage(AppConfig.baseUrl
					+ Uri.parse(data).getQueryParameter("url"), addHistory);
			success = true;
		} else if (data.startsWith("removeurlhistory://")) {
			// 履歴削除
			String historyUrl = AppConfig.baseUrl
					+ Uri.parse(data).getQueryParameter("url");
			((MainWebView) view).removePageHistory(historyUrl);
			success = true;
		} else if (data.startsWith("login://")) {
			((MainWebView) view).loadLogin();
			success = true;
		} else if (data.startsWith("hideuicontainer://")) {
			Uri uri = Uri.parse(data);
			// A missing flag reads as false, so that bar stays visible.
			boolean hideHeader = Boolean.valueOf(uri
					.getQueryParameter("hideheader"));
			boolean hideFooter = Boolean.valueOf(uri
					.getQueryParameter("hidefooter"));
			PartsManager.getInstance(context).getHeaderBar().setHeaderBarVisible(!hideHeader);
			PartsManager.getInstance(context).getFooterBar().setFooterBarVisible(!hideFooter);
			success = true;
		} else if (data.startsWith("historyback://")) {
			((MainWebView) view).goBack();
			success = true;
		} else if (data.startsWith("reload://")) {
			((MainWebView) view).reload();
			success = true;
		} else if (data.startsWith("hasapp://")) {
			// 指定のアプリがインストールされているか
			try {
				// getApplicationInfo throws when the package is not installed, and that catch path
				// reports false to the page.
				PackageManager pm = context.getPackageManager();
				pm.getApplicationInfo(Uri.parse(data).getQueryParameter(
						"schema"), PackageManager.GET_META_DATA);
				view.loadUrl("javascript:window.jQuery && "
						+ "jQuery(document).trigger('hasapp', true);");
			} catch (Exception e) {
				Logger.error(this, "hasapp Exception : " + e.toString());
				view.loadUrl("javascript:window.jQuery && "
						+ "jQuery(document).trigger('hasapp', false);");
			}
			success = true;
		} else if (data.startsWith("callapp://")) {
			// 指定のアプリを起動する
			try {
				String packageName = Uri.parse(data).getQueryParameter(
						"packagename");
				// Codes sent to the page: 0 launched, 1 package not installed (outer catch), 2
				// installed version too old and the store page opened, 3 no package name or a
				// failure while launching.
				if (TextUtils.isEmpty(packageName)) {
					// packagenameがないので失敗
					view.loadUrl("javascript:window.jQuery && "
							+ "jQuery(document).trigger('callapp', "
							+ "{ status: 'error' , code: 3 });");
				} else {
					PackageManager pm = context.getPackageManager();
					// パッケージを取得
					PackageInfo pkgInfo;
					pkgInfo = pm.getPackageInfo(packageName,
							PackageManager.GET_META_DATA);
					try{
						String versionCode = Uri.parse(data).getQueryParameter(
								"vercode");
						// An empty vercode skips the version check; for example, vercode 12
						// against installed versionCode 10 fails isAtMost and opens the store.
						if(!TextUtils.isEmpty(versionCode) && !isAtMost(Integer.parseInt(versionCode) , pkgInfo.versionCode)){
							// バージョンが低いのでストアページを開く
		                    String marketPath = "https://play.google.com/store/apps/details?id=" +packageName;
		                    Uri uri = Uri.parse(marketPath);
		                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
		                    marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                    context.startActivity(marketIntent);
		                    view.loadUrl("javascript:window.jQuery && "
									+ "jQuery(document).trigger('callapp', "
									+ "{ status: 'error' , code: 2 });");

						}else{
		                    // 起動しようとしているAndroidアプリのPackage名を設定し、もしパラメータがあればそれも設定しておく
							String param = UrlParser.getStringQueryParameter(Uri.parse(
									java.net.URLDecoder.decode(data, "UTF-8")), "param");
							// getLaunchIntentForPackage returns null for a package with no
							// launcher entry; putExtra then throws, and the inner catch reports
							// code 3.
							Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
							intent.putExtra("param", param );
							// Androidアプリ起動
							context.startActivity(intent);
							view.loadUrl("javascript:window.jQuery && "
									+ "jQuery(document).trigger('callapp', "
									+ "{ status: 'success' , code: 0 });");
						}
					}catch (Exception e) {
						Logger.error(this, "callapp Exception : " + e.getMessage());
						view.loadUrl("javascript:window.jQuery && "
								+ "jQuery(document).trigger('callapp', "
								+ "{ status: 'error' , code: 3 });");
					}
				}
			} catch (Exception e) {
				// 指定のアプリが未インストールのため起動できない
				Logger.error(this, "callapp Exception : " + e.toString());
				view.loadUrl("javascript:window.jQuery && "
						+ "jQuery(document).trigger('callapp', "
						+ "{ status: 'error' , code: 1 });");
			}
			success = true;
		}else if(data.startsWith("incentivecorabo://")) {
        	//コラボアプリ
        	try {
        		Uri uri = Uri.parse(data);
        		String pid = uri.getQueryParameter("pid");
        		String cpn = uri.getQueryParameter("cpn");
        		boolean visibleDialog = Boolean.valueOf(uri.getQueryParameter("visibleDialog"));
        		// The Handler is created on the thread running this callback, so IncentiveCallback
        		// posts its result back to that thread.
        		Handler handler = new Handler();
        		//結果はIncentiveCallbackでWebViewへ通知する
        		CroproFacade.fetchShareInfo(context , pid , cpn , Boolean.valueOf(visibleDialog), new IncentiveCallback(this, handler, view));
            }catch (UnsupportedOperationException e) {
                // Only these two exceptions are caught here; the branch reports success either
                // way, and the page learns the outcome only through the callback.
                Logger.info("incentivecorabo", "FAILURE: UnsupportedOperationException:" + e.getMessage());
            } catch (NullPointerException e) {
                Logger.info("incentivecorabo", "FAILURE: NullPointerException:" + e.getMessage());
            }
        	success = true;
        }else{
        	if(data.startsWith("purchasesuccess://")) {
        		//購入完了を通知
        		try {
        			Uri uri = Uri.parse(data);
        			// A missing price makes parseDouble throw NullPointerException, which this
        			// catch does not cover; onJsAlert catches it instead.
        			double price = Double.parseDouble(uri.getQueryParameter("price"));
        			String currency = uri.getQueryParameter("currency");
        			CroproFacade.trackPurchase(price, currency);
        		} catch (NumberFormatException e) {
        			Logger.info("purchasesuccess", "FAILURE: NumberFormatException:" + e.getMessage());
        		}
        	}
			// Every unmatched message, including unknown schemes, goes to NoahBridge, and its
			// result becomes the return value.
			success = NoahBridge.getInstance().handleUrl(view, url, data);
		}

		return success;
	}

    private boolean isWhitelisted(String url) {
		// The whitelist comes from the login info held by MainActivity.
		return UrlParser.urlMatches(url, ((MainActivity) context).getLoginInfo().whiteList);
	}

    private boolean isAppPage(String url) {
		// A URL qualifies when it starts with baseUrl followed by "/" or matches the whitelist;
		// baseUrl + "/top" passes, baseUrl alone does not, and null never does.
		return url != null
				&& (url.startsWith(AppConfig.baseUrl + "/") || this.isWhitelisted(url));
	}

    private void playMovie(String data) {
    	((MainActivity) context).sendMessageWithObject(6, data);
	}

}
