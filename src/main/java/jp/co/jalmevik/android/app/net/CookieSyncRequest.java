/*
 * Sends a POST whose Authorization header is built by OAuthSigner from the request URL. When
 * cookies are saved, the client's cookie store becomes the shared store of both the HttpService
 * and HttpHelper. The first cookie for AppConfig.domain is then copied into the WebView cookie
 * jar.
 */
package jp.co.jalmevik.android.app.net;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.util.List;

import jp.co.jalmevik.android.app.AppConfig;
import jp.co.jalmevik.android.app.OAuthSigner;

import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Cookie連携処理
 */
class CookieSyncRequest extends HttpPostTask {
    final HttpService service;

    CookieSyncRequest(HttpService service, ResponseCallback nextRequest,
            Class classType, CookieStore cookieStore, String userAgent) {
        super(nextRequest, classType, cookieStore, userAgent);
        this.service = service;
    }

    /**
     * The header value is computed from the URL alone, so the same URL always goes through the
     * same signing call.
     */
    @Override
    protected void prepareRequest(HttpPost post, String url) {
        // 認証署名をセット
        String authorization = OAuthSigner.buildAuthorization(url);
        post.setHeader("Authorization", authorization);
    }

    @Override
    protected void saveCookies(DefaultHttpClient httpClient) {
        // WebView中で使うCookieも設定する
        CookieManager cookieManager = CookieManager.getInstance();

        // HttpClientで落としたCookieとの関連付けを行う
        service.cookieStore = httpClient.getCookieStore();
        // HttpHelper keeps a reference to the same store object as the service, so later requests
        // through either one see the cookies from this response.
        HttpHelper.cookieStore = service.cookieStore;

        // 対象ドメインのCookieのみ同期する
        List<Cookie> cookies = service.cookieStore.getCookies();
        for (Cookie cookie : cookies) {
            // The domain must equal AppConfig.domain exactly, so a cookie stored under a different
            // spelling of the host is not copied.
            if (AppConfig.domain.equals(cookie.getDomain())) {
                String value = cookie.getName() + "=" + cookie.getValue();
                cookieManager.setCookie(AppConfig.domain, value);
                // The sync runs right after the set, so the WebView sees the cookie without
                // waiting for a periodic flush.
                CookieSyncManager.getInstance().sync();
                // Only the first matching cookie is copied; any other cookies for the same domain
                // stay in the HttpClient store only.
                break;
            }
        }
    }
}
