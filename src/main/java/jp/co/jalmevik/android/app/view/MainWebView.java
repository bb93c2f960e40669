/*
 * Hosts the app's web content, fetching pages through the injected HTTP connector and keeping a
 * deque history whose last entry is the current page. Navigation goes through loadPage, which
 * shows the loading dialog and hands the fetch to a RedirectCallback. postLoadUrl moves a load
 * onto the handler's thread. addPageHistory, removePageHistory, goBack and reload all read or
 * change the same deque. loadLogin builds a signed login URL from the encrypted user id and app
 * details and loads it directly.
 */
package jp.co.jalmevik.android.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.net.URLEncoder;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import jp.co.jalmevik.android.app.AppConfig;
import jp.co.jalmevik.android.app.MainActivity;
import jp.co.jalmevik.android.app.OAuthSigner;
import jp.co.jalmevik.android.app.animation.LayoutHelper;
import jp.co.jalmevik.android.app.appInfo.PageHistoryElement;
import jp.co.jalmevik.android.app.net.HttpServiceConnector;
import jp.co.jalmevik.android.app.webview.AppWebChromeClient;
import jp.co.jalmevik.android.app.webview.AppWebViewClient;
import jp.co.jalmevik.android.sangoku.R;
import jp.co.jalmevik.android.security.Logger;
import jp.co.jalmevik.android.security.ResponseHeaderParser;
import jp.co.jalmevik.android.security.UrlParser;
import jp.co.jalmevik.android.security.UserIdStore;

/**
 * WebView that keeps its own page history. Back and reload replay entries through loadPage, not
 * through the WebView's own back stack. init must run before any load, since the dialog, handler
 * and HTTP client stay null until then.
 */
public class MainWebView extends WebView implements View.OnLongClickListener {

    /**
     * Set only by init; loadPage uses it for every fetch except tweet links.
     */
    private HttpServiceConnector httpClient;
    private LoadingDialog loadingDialog;
    private Handler handler;
    /**
     * Ordered oldest first; getLast is the page now shown, and goBack and reload load from it.
     */
    private Deque<PageHistoryElement> pageHistory = new LinkedList<PageHistoryElement>();

    public MainWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void postLoadUrl(String url, String html) {
        // Runs the LoadDataRunnable on the handler given to init, so init must have run first.
        this.handler.post(new LoadDataRunnable(this, url, html));
    }

    final void showErrorPage() {
        loadingDialog.dismiss();
        BillingDialogManager dialogMgr = BillingDialogManager.getInstance(getContext());
        dialogMgr.showRetryDialog(this, R.string.err_connection, R.string.err_connection_message);
    }

    private void setWebSetting(Context ctx) {
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Pages are always fetched fresh; loadLogin sets the same mode again before its load.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(false);
        // The test is strictly greater, so on API 16 itself these two settings are left at their
        // defaults.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN){
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
    }

    @SuppressLint("NewApi")
	private void setWebView(Context ctx) {
        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
        // The client gets the same dialog and handler as this view, so init must assign both
        // before calling this.
        setWebViewClient(new AppWebViewClient(ctx, loadingDialog, this.handler));
        setWebChromeClient(new AppWebChromeClient(ctx, loadingDialog));
        setOnLongClickListener(this);
        setHorizontalScrollBarEnabled(false);

        // The layer type is reset to none only when the app-wide hardware acceleration flag is
        // set; a failure there is logged and setup carries on.
        if(MainActivity.useHardwareAcceleration) {
            try {
                setLayerType(View.LAYER_TYPE_NONE, null);
            } catch(Exception e) {
                Logger.error(this, "setWebView error : "+e);
            }
        }
    }

    public void loadLogin() {
        try {
            Context c = getContext();
            // Read only for versionName, which goes into the app_version parameter.
            PackageInfo pinfo = c.getPackageManager().getPackageInfo("jp.co.jalmevik.android.sangoku", PackageManager.GET_META_DATA);
            // The id and the path are URL-encoded, e.g. "login/login" becomes "login%2Flogin" in
            // urlpara.
            String social_id = URLEncoder.encode(UserIdStore.getEncryptedUuid(c.getApplicationContext()), "UTF-8");
            String path = "login/login";
            String encodepath = URLEncoder.encode(path, "UTF-8");
            String base = AppConfig.baseUrl;
            String requestUrl = base+"/login/login/?social_id="+social_id
                    +"&app_version="+pinfo.versionName+"&urlpara="+encodepath + "&densitydpi="+LayoutHelper.densityDpi + "&system_ui_height="+MainActivity.systemUiHeight + "&is_rooted="+MainActivity.rootedStatus;
            Map<String, String> headerMap = new HashMap<String, String>();
            // The header is signed over the full request URL, so it must be built after every
            // query parameter is appended.
            String auth = OAuthSigner.buildAuthorization(requestUrl);
            headerMap.put("Authorization", auth);

            getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            loadUrl(requestUrl, headerMap);
        } catch (Exception e) {
            // Any failure, such as the package name not being found, is only logged, so nothing
            // loads.
            Logger.error(this, e.getMessage());
        }
    }

    @SuppressLint("NewApi")
	public void setBounds(Rect r) {
        // Needs RelativeLayout params from the parent; the rect is applied as margins.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)getLayoutParams();
        setLayoutParams(LayoutHelper.applyMargins(layoutParams, r));

    }
    public void addPageHistory(String url) {
        Logger.verbose(this, "add history url: " + url);
        // Only URLs starting with http, which includes https, are kept. A URL equal to the current
        // last entry is not added again: A then A leaves one A, while A, B, A leaves three
        // entries.
        if ((url.startsWith("http")) && (pageHistory.isEmpty() || !pageHistory.getLast().url.equals(url))) {
            final MainActivity activity = (MainActivity)getContext();
            // Also skipped when the URL matches the login info's no-history list or when history
            // is off in ResponseHeaderParser. The context must be the MainActivity.
            if(!UrlParser.urlMatches(url, activity.getLoginInfo().noHistoryList) && ResponseHeaderParser.historyEnabled){
                pageHistory.addLast(new PageHistoryElement(url));
            }
        }
    }

    public void loadPage(String url, boolean isAddHistory) {
        Logger.verbose(this, "load url : "+url);
        Logger.verbose(this, "load url isAddHistory : "+isAddHistory);

        if (url.startsWith("https://twitter.com/intent/tweet")) {
            //ツイート画面は外部ブラウザで開く
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            getContext().startActivity(browserIntent);
            loadingDialog.dismiss();
        } else {
            // The dialog is shown before the fetch; the callback keeps the URL and whether to add
            // it to history.
            loadingDialog.show();
            httpClient.fetch(url, new RedirectCallback(this, url, isAddHistory));

        }
    }

    public void init(HttpServiceConnector httpClient, LoadingDialog loadingDialog, Handler handler) {
        this.loadingDialog = loadingDialog;
        this.handler = handler;
        this.httpClient = httpClient;
        Context ctx = this.getContext();
        setWebSetting(ctx);
        setWebView(ctx);
        // The start page is loaded as soon as the clients are set, with history on.
        loadPage(AppConfig.baseUrl+"/", true);
    }

    public void removePageHistory(String url) {
        Logger.verbose(this, "removeLastPageHistory url = " + url);
        // A history of one entry is never shortened, so the current page stays. Otherwise only the
        // first entry equal to url is removed, and the method returns at once so iteration never
        // continues after the removal.
        if (pageHistory.size() > 1) {
            for (Iterator<PageHistoryElement> i = pageHistory.iterator(); i.hasNext();) {
                PageHistoryElement e = i.next();
                if (e.url.equals(url)) {
                    pageHistory.remove(e);
                    return;
                }
            }
        }
    }

    @Override
    public void goBack() {
        // Pops the current page and loads the previous one without adding it again, e.g. [A, B, C]
        // becomes [A, B] and B loads. With one entry or none, nothing happens, and the WebView's
        // own back stack is not used.
        if (pageHistory.size() > 1) {
           pageHistory.removeLast();
           loadPage(pageHistory.getLast().url, false);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes every long click, so the WebView's default long-press handling
        // does not run.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the page's updateUIParts script in the current page after each resume.
        loadUrl("javascript:updateUIParts();");
    }

    @Override
    public void reload() {
        // Fetches the current entry again through loadPage without adding a second history entry;
        // with an empty history nothing happens.
        if (!pageHistory.isEmpty()) {
            Logger.verbose(this, "reload url: " + pageHistory.getLast().url);
            loadPage(pageHistory.getLast().url, false);
        }
    }
}
