package jp.co.jalmevik.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.android.vending.billing.PlayBillingStandIn;

import jp.appAdForce.android.AdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingPaidJobTest {

    @Test
    public void paidPurchaseIsAppliedByTheServerConsumedAndReported() throws Exception {
        MainActivity activity = AppRun.started();
        AppRun.waitFor("billing ready", () -> activity.getBillingHelper().isBillingReady());

        // This is set before the alert so that the buy screen opened by the alert returns a paid
        // purchase.
        PlayBillingStandIn.payNextPurchase();
        AppRun.alert(activity, "purchaseitem://?itemid=gem_100");
        AppRun.waitFor("buy screen", () -> shadowOf(activity).getLastIntentSenderRequest() != null);
        activity.onActivityResult(10001, Activity.RESULT_OK, PlayBillingStandIn.closeBuyScreen());

        AppRun.waitFor("consumed", () -> AppRun.lastScript(activity).contains("'purchase-finished', 'completed'"));
        assertTrue(AppRun.seen("utl=3"));
        // An empty INAPP_PURCHASE_DATA_LIST shows the purchase was consumed after it was applied.
        assertEquals(0, PlayBillingStandIn.INSTANCE.getPurchases(3, "", "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_DATA_LIST").size());
        assertTrue(AdManager.SENT.toString(), AdManager.SENT.stream().anyMatch(s -> s.startsWith("ltv 1754 ")
                && s.contains("_price=120")));
    }
}
