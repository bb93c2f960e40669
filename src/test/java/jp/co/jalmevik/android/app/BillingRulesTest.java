/*
 * Checks two billing rules on a started app with billing ready. First, a purchase whose
 * developerPayload the server never issued for that sku must not lead to a utl=3 request. Second,
 * the payload-error dialog must offer Retry on four showings in a row. On the fifth showing it
 * must offer Restart, with the will_miss_pokeball_on_next message.
 */
package jp.co.jalmevik.android.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import jp.co.jalmevik.android.app.view.BillingDialogManager;
import jp.co.jalmevik.android.billing.ActionItem;
import jp.co.jalmevik.android.sangoku.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BillingRulesTest {

    @Test
    public void unmatchedPayloadIsIgnoredAndRetriesEndInRestart() throws Exception {
        MainActivity activity = AppRun.started();
        AppRun.waitFor("billing ready", () -> activity.getBillingHelper().isBillingReady());

        // A purchase whose payload the server never issued for its sku is not sent.
        activity.getBillingHelper().onPurchased(new ActionItem("inapp",
                "{\"productId\":\"gem_100\",\"developerPayload\":\"forged\",\"purchaseToken\":\"t\"}", "sig"));
        // The condition is true from the start, so nothing waits on utl=3 itself, whose absence is
        // what the next line checks.
        AppRun.waitFor("idle", () -> true);
        assertEquals(false, AppRun.seen("utl=3"));

        // Four retries of the payload request, then the dialog offers a restart.
        BillingDialogManager dialogs = BillingDialogManager.getInstance(activity);
        // Each pass shows the dialog again, checks that its positive button reads Retry and clicks
        // it. Idling the main looper lets work the click queued on the main thread run before the
        // next pass.
        for (int retry = 0; retry < 4; retry++) {
            dialogs.showGetPayloadErrorDialog(activity.getBillingHelper());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(activity.getString(R.string.retry), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // This is the fifth showing, one past the four retries, where the button must change to
        // Restart.
        dialogs.showGetPayloadErrorDialog(activity.getBillingHelper());
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.restart), last.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        assertEquals(activity.getString(R.string.will_miss_pokeball_on_next), shadowOf(last).getMessage().toString());
    }
}
