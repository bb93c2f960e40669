package jp.co.jalmevik.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;

import jp.co.jalmevik.android.app.view.MainScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PagesJobTest {

    /**
     * Counts GET requests for exactly one path. A request string either ends at the path or
     * continues after a space, so "/" does not also count "/mypage".
     */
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
    public void pagesLoadWithTouchupHistoryReloadBackLoginAndErrorRetry() throws Exception {
        MainActivity activity = AppRun.started();
        AppRun.waitFor("root page", () -> gets("/") == 1);

        // A touch that ends on the page sends it touchup with its y; with scrolling off, nothing.
        MainScrollView scroll = (MainScrollView) AppRun.webView(activity).getParent().getParent();
        long now = SystemClock.uptimeMillis();
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 120, 0));
        String touchup = AppRun.lastScript(activity);
        // Only the first argument, 120.0, is checked; the rest of the trigger's arguments are left
        // open.
        assertTrue(touchup, touchup.startsWith("javascript:window.jQuery && jQuery(document).trigger('touchup', [120.0, "));
        scroll.setScrollingEnabled(false);
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 200, 0));
        // An unchanged last script shows that no touchup went out for the touch at y 200.
        assertEquals(touchup, AppRun.lastScript(activity));
        scroll.setScrollingEnabled(true);

        AppRun.alert(activity, "changeurl://?url=/mypage&add_history=true");
        AppRun.waitFor("mypage", () -> gets("/mypage") == 1);
        // String.valueOf over an empty fallback lets the wait run before any data has been loaded.
        AppRun.waitFor("mypage shown", () -> String.valueOf(shadowOf(AppRun.webView(activity))
                .getLastLoadDataWithBaseURL() == null ? "" : shadowOf(AppRun.webView(activity)).getLastLoadDataWithBaseURL().data).contains("/mypage"));

        AppRun.alert(activity, "reload://");
        // The reload requests /mypage a second time.
        AppRun.waitFor("reload", () -> gets("/mypage") == 2);

        AppRun.pageFinished(activity, "http://app.game.example/mypage");
        // Back drops /mypage from the history and loads the root page again.
        activity.onBackPressed();
        // Back drops /mypage, so the root page is requested a second time.
        AppRun.waitFor("back", () -> gets("/") == 2);
        AppRun.alert(activity, "historyback://");
        AppRun.waitFor("nothing more", () -> true);
        // With only the root left, historyback requests nothing, and root GETs stay at two.
        assertEquals(2, gets("/"));

        AppRun.alert(activity, "login://");
        // Only the prefix up to social_id= is compared, so the identifier's value itself is not
        // checked.
        assertTrue(AppRun.lastScript(activity).startsWith("http://app.game.example/login/login/?social_id="));

        // A whitelisted address the page alerts is loaded; any other is not.
        AppRun.alert(activity, "http://www.example.com/event");
        assertEquals("http://www.example.com/event", AppRun.lastScript(activity));
        AppRun.alert(activity, "http://evil.example/");
        // The last script is still the whitelisted address, so the other address was not loaded.
        assertEquals("http://www.example.com/event", AppRun.lastScript(activity));

        // Reports ERROR_HOST_LOOKUP (-2) for /x. Clicking the error dialog's positive button must
        // request the root page a third time.
        shadowOf(AppRun.webView(activity)).getWebViewClient().onReceivedError(AppRun.webView(activity), -2, "down", "http://app.game.example/x");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.waitFor("retry", () -> gets("/") == 3);
    }
}
