/*
 * Turns push-messaging callbacks into a status-bar notification or a report to the app's server.
 * onMessage drops a message while MainActivity is resumed or when the "notification" preference is
 * off; that preference counts as on if it was never set. onRegistered and onUnregistered follow
 * the same steps. Each reads the stored uuid, requires an active network, and POSTs a form to a
 * /login endpoint under the secure base URL. The request carries an Authorization header signed
 * over the request path, and the status code is logged. Both requests share the static cookie
 * store.
 */
package jp.co.jalmevik.android.app.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.google.android.gcm.GCMBaseIntentService;

import java.net.URI;

import jp.co.jalmevik.android.app.AppConfig;
import jp.co.jalmevik.android.app.MainActivity;
import jp.co.jalmevik.android.app.OAuthSigner;
import jp.co.jalmevik.android.security.Logger;
import jp.co.jalmevik.android.security.UserIdStore;
import jp.co.jalmevik.android.settings.NotificationHelper;

import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class GCMIntentService extends GCMBaseIntentService{
    /**
     * Every new client in this class is given this one store, so cookies the server sets persist
     * as long as the same object is kept. This class only reads the field and never assigns it.
     */
    static CookieStore cookieStore;

    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }

    @Override
    public void onMessage(Context context, Intent extra) {
        // Messages that arrive while the main activity is resumed are discarded, not queued for
        // later.
        if (extra == null || MainActivity.isResumed) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("sangoku_jp", Context.MODE_PRIVATE);
        boolean push = prefs.getBoolean("notification", true);
        if (!push) {
            return;
        }

        Bundle bundle = extra.getExtras();
        if (bundle == null) {
            Logger.error(this, "extra not found. so Tamari becomes very angry!!");
            return;
        }
        // Each extra is cast to String, so a non-string value under one of these keys throws
        // ClassCastException. A missing key gives null, which is passed on unchanged.
        String title = (String) bundle.get("title");
        String ticker = (String) bundle.get("ticker");
        String text = (String) bundle.get("message");
        Logger.verbose(this, "Notification Start");
        Logger.verbose(this, "ticker : " + ticker);
        Logger.verbose(this, "title : " + title);
        Logger.verbose(this, "message : " + text);
        // Every message passes the same id, 1, together with two false flags.
        NotificationHelper.showNotification(context, MainActivity.class, title, text, ticker, 1, false, false);
    }

    @Override
    public void onError(Context context, String errorId) {
        Logger.error(this, "GCM ErrorCode : " + errorId);
    }

    @Override
    public void onRegistered(Context context, String deviceToken) {
        String uuid = UserIdStore.getUuid(context);
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service the method returns silently. With no active network it logs
        // and returns, and nothing here retries the registration.
        if(connectivityManager == null) {
            return;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            Logger.error(this, "TM Network Error");
            return;
        }
        try {
            URI uri = new URI(AppConfig.secureBaseUrl
                    + "/login/registnotify");
            // Form body, e.g. social_id=<uuid>&registration=<token>.
            String param = "social_id=" + uuid + "&registration=" + deviceToken;

            HttpPost httpPost = new HttpPost(uri);
            DefaultHttpClient client = new DefaultHttpClient();
            StringEntity stringEntity = new StringEntity(param);
            stringEntity.setChunked(false);
            stringEntity.setContentType("application/x-www-form-urlencoded");
            httpPost.setEntity(stringEntity);
            client.setCookieStore(GCMIntentService.cookieStore);
            // The signer is given only the URI path, not the form body.
            httpPost.setHeader("Authorization",
                    OAuthSigner.buildAuthorization(httpPost.getURI().getPath()));
            HttpResponse responseLogin = client.execute(httpPost);
            int statusCode = responseLogin.getStatusLine().getStatusCode();
            // Only status 200 counts as success. Any other code is logged and otherwise ignored.
            if (statusCode == 200) {
                Logger.verbose(this, "Get Wild DECADE RUN");//success
            } else {
                Logger.error(this, "Get Wild " + statusCode);
            }
        } catch (Exception e) {
            // A bad URI, an I/O error or a signing error is caught here and only its message is
            // logged, so request errors never leave this method.
            Logger.error(this, "金曜日の " + e.getMessage());
        }
    }

    @Override
    public void onUnregistered(Context context, String deviceToken) {
        // Follows the same flow as onRegistered, but the body carries only social_id and the
        // device token is not sent.
        String uuid = UserIdStore.getUuid(context);
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connectivityManager == null) {
            return;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            Logger.error(this, "TM Network Error");
            return;
        }
        try {
            URI uri = new URI(AppConfig.secureBaseUrl
                    + "/login/unregistnotify");
            String param = "social_id=" + uuid;

            HttpPost httpPost = new HttpPost(uri);
            DefaultHttpClient client = new DefaultHttpClient();
            StringEntity stringEntity = new StringEntity(param);
            stringEntity.setChunked(false);
            stringEntity.setContentType("application/x-www-form-urlencoded");
            httpPost.setEntity(stringEntity);
            client.setCookieStore(GCMIntentService.cookieStore);
            httpPost.setHeader("Authorization",
                    OAuthSigner.buildAuthorization(httpPost.getURI().getPath()));
            HttpResponse responseLogin = client.execute(httpPost);
            int statusCode = responseLogin.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                Logger.verbose(this, "Get Wild DECADE RUN");
            } else {
                Logger.error(this, "Get Wild " + statusCode);
            }
        } catch (Exception e) {
            Logger.error(this, "金曜日の " + e.getMessage());
        }
    }

}
