package jp.co.jalmevik.android.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import jp.co.jalmevik.android.sangoku.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import stubserver.StubServer;

/**
 * The start command (see README): runs the app in its host, Robolectric, against the stand-in
 * servers until startup settles, and prints what a person would see.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    private static String shown(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE ? "shown" : "hidden";
    }

    @Test
    public void run() throws Exception {
        MainActivity activity = AppRun.started();
        AppRun.waitFor("splash", () -> activity.findViewById(R.id.background).getVisibility() == View.GONE);
        AppRun.waitFor("first page", () -> shadowOf(AppRun.webView(activity)).getLastLoadDataWithBaseURL() != null);
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(AppRun.webView(activity)).getLastLoadDataWithBaseURL();
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("== " + activity.getString(R.string.appName) + " started");
        System.out.println("splash: " + shown(activity, R.id.background));
        System.out.println("header: " + shown(activity, R.id.main_header) + ", footer: " + shown(activity, R.id.main_footer));
        System.out.println("dialog: " + (dialog != null && dialog.isShowing() ? dialog.getClass().getSimpleName() : "none"));
        System.out.println("page: " + page.baseUrl + "\n" + page.data);
        System.out.println("requests the servers saw:");
        for (String request : StubServer.REQUESTS) {
            System.out.println("  " + (request.length() > 160 ? request.substring(0, 160) + "..." : request));
        }
    }
}
