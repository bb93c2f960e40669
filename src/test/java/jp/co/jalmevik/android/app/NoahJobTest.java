package jp.co.jalmevik.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import jp.co.jalmevik.android.security.UserIdStore;
import jp.noahapps.sdk.l;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoahJobTest {

    @Test
    public void noahConnectsWithTheUserAndAnswersThePage() throws Exception {
        MainActivity activity = AppRun.started();
        String guid = UserIdStore.getEncryptedUuid(activity);
        assertTrue(l.CALLS.contains("guid " + guid));

        AppRun.alert(activity, "noahbanner://?noahbanner=1&type=2");
        // The banner is searched from the root view, since findViewWithTag on the WebView alone
        // would only look inside the WebView.
        assertNotNull(AppRun.webView(activity).getRootView().findViewWithTag("banner"));
        AppRun.alert(activity, "noahbanner://?noahbanner=0");
        assertNull(AppRun.webView(activity).getRootView().findViewWithTag("banner"));

        AppRun.alert(activity, "noahoffer://?noahoffer=1");
        AppRun.alert(activity, "noahreview://");
        AppRun.alert(activity, "noahcommit://?offer_id=55");
        // Only the last three entries are compared, so entries from startup or earlier tests do
        // not matter; the offer entry carries the same guid as startup.
        assertEquals("[offer " + guid + ", review, commit 55]",
                l.CALLS.subList(l.CALLS.size() - 3, l.CALLS.size()).toString());

        AppRun.alert(activity, "getnoahstatuses://");
        assertTrue(AppRun.lastScript(activity).startsWith("javascript:window.jQuery && jQuery(document).trigger('getnoahstatuses', {"));
        assertTrue(AppRun.lastScript(activity).contains("\"ShopFlag\":false"));
        assertTrue(AppRun.lastScript(activity).contains("\"BannerFlag\":true"));
    }

    @Test
    public void aGuidThatKeepsFailingIsSentAgainThreeTimesAtMost() throws Exception {
        int before = l.CALLS.size();
        // guidStatus is a static field, so it is put back to l.SUCCESS in finally; otherwise the
        // 901 would stay set for later tests in the same JVM.
        l.guidStatus = 901;
        try {
            MainActivity activity = AppRun.started();
            // Counting only from before keeps out entries made by earlier runs. The expected 4 is
            // the first send plus three more.
            assertEquals(4, Collections.frequency(l.CALLS.subList(before, l.CALLS.size()),
                    "guid " + UserIdStore.getEncryptedUuid(activity)));
        } finally {
            l.guidStatus = l.SUCCESS;
        }
    }
}
