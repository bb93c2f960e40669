package jp.co.jalmevik.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import jp.co.lorneto.cropro.CroproPrefs;
import jp.co.lorneto.cropro.activity.DialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CroproJobTest {

    @Test
    public void configAttendanceRetryPurchaseAndIncentiveReachTheApi() throws Exception {
        // With the API down, attendance at the first resume is queued, then sent by the retry.
        StubServer.start().setCroproDown(true);
        MainActivity activity = AppRun.started();
        // While the API is down, the config request still goes out exactly once before the event
        // is queued.
        AppRun.waitFor("queued", () -> CroproPrefs.getString("unsent_events", null) != null);
        assertEquals(1, AppRun.count("POST api.cropro.jp /config/receive"));
        StubServer.start().setCroproDown(false);
        // Two attendance posts are counted: the one that failed and the one the retry sent, which
        // also empties the queue.
        AppRun.waitFor("retried", () -> CroproPrefs.getString("unsent_events", null) == null);
        assertEquals(2, AppRun.count("POST api.cropro.jp /attendance/receive"));

        AppRun.alert(activity, "purchasesuccess://?price=120&currency=JPY");
        AppRun.waitFor("purchase", () -> AppRun.count("POST api.cropro.jp /purchase/receive") == 1);
        // The price 120 from the alert is sent as 120.0.
        assertTrue(AppRun.seen("purchase=120.0"));
        // Each request carries the manifest's consumer key, and the API accepts its signature.
        assertTrue(StubServer.REQUESTS.stream().filter(r -> r.contains("api.cropro.jp /config/receive")
                || r.contains("api.cropro.jp /attendance/receive")).allMatch(r -> r.contains("consumer_key=7101")));
        AppRun.waitFor("accepted", () -> ShadowLog.getLogsForTag("cropro").stream()
                .anyMatch(log -> log.msg.equals("postPurchaseInfo Succeed")));

        // Without the permission nothing is sent; the dialog asks for it when the page wants one.
        AppRun.alert(activity, "incentivecorabo://?pid=7&cpn=spring&visibleDialog=true");
        // The permission dialog is the DialogActivity started with the extra "DialogActivity" set
        // to 1. peekNextStartedActivity reads the intent without removing it from the queue.
        AppRun.waitFor("permission asked", () -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && DialogActivity.class.getName().equals(next.getComponent().getClassName())
                    && next.getIntExtra("DialogActivity", 0) == 1;
        });
        assertEquals(0, AppRun.count("POST api.cropro.jp /shares/create/cropro"));

        // Grants the permission on the application's shadow. The following alert, with
        // visibleDialog=false, must then send the share.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AppRun.alert(activity, "incentivecorabo://?pid=7&cpn=spring&visibleDialog=false");
        AppRun.waitFor("result on the page", () -> AppRun.lastScript(activity)
                .equals("javascript:window.jQuery && jQuery(document).trigger('incentivecorabo', { code: 0 });"));
        // Exactly one share post goes out in total, so the earlier alert made while the permission
        // was missing sent none.
        assertEquals(1, AppRun.count("POST api.cropro.jp /shares/create/cropro"));
    }
}
