/*
 * Stand-in for the app's host, Android, under Robolectric, for the start command and the tests:
 * starts the stand-in servers, binds the app's HttpService and emulates the device's media player
 * as Android would, starts MainActivity, runs the main looper while the app's background requests
 * finish, and plays the WebView's part (a page's alert, a page finished).
 */
package jp.co.jalmevik.android.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.webkit.JsResult;

import jp.co.jalmevik.android.app.view.MainWebView;

import java.util.function.BooleanSupplier;

import jp.co.jalmevik.android.app.net.HttpService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubserver.StubServer;

final class AppRun {

    /** Every media player the app made, oldest first. */
    static final java.util.List<android.media.MediaPlayer> PLAYERS = new java.util.ArrayList<>();

    private AppRun() {
    }

    static ActivityController<MainActivity> start() throws Exception {
        StubServer.start();
        // Robolectric's android-all carries a partial org.apache.http SSL layer that shadows the
        // client's, so the app's own HTTP client reaches the stand-in game server over plain HTTP.
        AppConfig.secureBaseUrl = "http://app.game.example";
        // The device's media player: any source plays for a second; a call in a wrong state
        // reports an error, as on a device, instead of failing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            PLAYERS.add(player);
        });
        // The system's part in binding: HttpService is created and its binder handed to the app.
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, HttpService.class);
        HttpService service = Robolectric.buildService(HttpService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, HttpService.class), service.onBind(bind));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller;
    }

    /** Starts the app and runs it until startup has finished. */
    static MainActivity started() throws Exception {
        MainActivity activity = start().get();
        waitFor("startup", () -> AppHandler.initialized);
        return activity;
    }

    static MainWebView webView(MainActivity activity) {
        return (MainWebView) activity.findViewById(jp.co.jalmevik.android.sangoku.R.id.web_view);
    }

    /** The page at AppConfig.baseUrl calls alert(message), as the WebView hands it on. */
    static void alert(MainActivity activity, String message) {
        MainWebView view = webView(activity);
        shadowOf(view).getWebChromeClient().onJsAlert(view, AppConfig.baseUrl + "/", message,
                new JsResult(result -> { }));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The WebView's part in showing a page: it reports the page started, then finished. */
    static void pageFinished(MainActivity activity, String url) {
        MainWebView view = AppRun.webView(activity);
        shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last script the app ran in the page. */
    static String lastScript(MainActivity activity) {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    static String encode(String json) throws Exception {
        return java.net.URLEncoder.encode(json, "UTF-8");
    }

    /** Runs the main looper until the condition holds; fails after 20 seconds. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** How many requests the servers saw that contain this text. */
    static int count(String request) {
        int n = 0;
        for (String r : StubServer.REQUESTS) {
            n += r.contains(request) ? 1 : 0;
        }
        return n;
    }

    static boolean seen(String request) {
        return count(request) > 0;
    }
}
