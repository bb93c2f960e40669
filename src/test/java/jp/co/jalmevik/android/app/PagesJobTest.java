package jp.co.jalmevik.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PagesJobTest {

    private static int gets(String path) {
        int n = 0;
        for (String r : StubServer.REQUESTS) {
            if (r.startsWith("GET app.game.example " + path + " ") || r.equals("GET app.game.example " + path)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void pagesLoadWithHistoryReloadBackLoginAndErrorRetry() throws Exception {
        MainActivity activity = AppRun.started();
        AppRun.waitFor("root page", () -> gets("/") == 1);

        AppRun.alert(activity, "changeurl://?url=/mypage&add_history=true");
        AppRun.waitFor("mypage", () -> gets("/mypage") == 1);
        AppRun.waitFor("mypage shown", () -> String.valueOf(shadowOf(AppRun.webView(activity))
                .getLastLoadDataWithBaseURL() == null ? "" : shadowOf(AppRun.webView(activity)).getLastLoadDataWithBaseURL().data).contains("/mypage"));

        AppRun.alert(activity, "reload://");
        AppRun.waitFor("reload", () -> gets("/mypage") == 2);

        AppRun.pageFinished(activity, "http://app.game.example/mypage");
        // Back drops /mypage from the history and loads the root page again.
        activity.onBackPressed();
        AppRun.waitFor("back", () -> gets("/") == 2);
        AppRun.alert(activity, "historyback://");
        AppRun.waitFor("nothing more", () -> true);
        assertEquals(2, gets("/"));

        AppRun.alert(activity, "login://");
        assertTrue(AppRun.lastScript(activity).startsWith("http://app.game.example/login/login/?social_id="));

        // A whitelisted address the page alerts is loaded; any other is not.
        AppRun.alert(activity, "http://www.example.com/event");
        assertEquals("http://www.example.com/event", AppRun.lastScript(activity));
        AppRun.alert(activity, "http://evil.example/");
        assertEquals("http://www.example.com/event", AppRun.lastScript(activity));

        shadowOf(AppRun.webView(activity)).getWebViewClient().onReceivedError(AppRun.webView(activity), -2, "down", "http://app.game.example/x");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.waitFor("retry", () -> gets("/") == 3);
    }
}
