package jp.co.jalmevik.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.android.vending.billing.PlayBillingStandIn;

import jp.co.jalmevik.android.sangoku.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


@RunWith(RobolectricTestRunner.class)
public class BillingJobTest {

    @Test
    public void shopListReachesThePageAndAnUnpaidPurchaseBuysNothing() throws Exception {
        MainActivity activity = AppRun.started();
        // Every shop alert below waits on this readiness check.
        AppRun.waitFor("billing ready", () -> activity.getBillingHelper().isBillingReady());

        AppRun.alert(activity, "shopitemlist://");
        AppRun.waitFor("shop list", () -> AppRun.lastScript(activity).contains("'shopitemlist'"));
        assertTrue(AppRun.lastScript(activity).contains("\"Identifier\":\"gem_100\""));

        // The buy screen closes unpaid: no purchase, and the menu list is fetched again.
        AppRun.alert(activity, "purchaseitem://?itemid=gem_100");
        AppRun.waitFor("payload", () -> AppRun.count("utl=1") == 1);
        AppRun.waitFor("buy screen", () -> shadowOf(activity).getLastIntentSenderRequest() != null);
        // The count is taken before the result arrives, so the refetch is seen as exactly one
        // more; for example 3 before means 4 after.
        int menus = AppRun.count("menu_list");
        // Delivers the closed buy screen's result to the activity by hand, using the result that
        // PlayBillingStandIn.closeBuyScreen builds.
        activity.onActivityResult(10001, Activity.RESULT_OK, PlayBillingStandIn.closeBuyScreen());
        AppRun.waitFor("menu list again", () -> AppRun.count("menu_list") == menus + 1);
        assertEquals(0, AppRun.count("utl=3"));

        AppRun.alert(activity, "purchase://");
        assertEquals(activity.getString(R.string.dialog_error_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
