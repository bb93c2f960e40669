/*
 * Builds a purchase that is already owned before MainActivity starts. The test asks the StubServer
 * for a payload with utl=1 and hands an owned gem_550 carrying that payload to PlayBillingStandIn.
 * Starting the activity must then apply the purchase with no page alert at all. It ends with the
 * 'purchase-finished', 'completed' trigger and an empty owned list.
 */
package jp.co.jalmevik.android.app;

import static org.junit.Assert.assertEquals;

import com.android.vending.billing.PlayBillingStandIn;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BillingRestoreJobTest {

    @Test
    public void ownedPurchaseLeftFromAnEarlierRunIsAppliedAtSetup() throws Exception {
        // An earlier run got a payload and paid, but never had the effect applied.
        StubServer.start();
        HttpURLConnection c = (HttpURLConnection) new URL("http://app.game.example/purchase/andutl").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write("social_id=x&utl=1".getBytes("UTF-8"));
        }
        // The payload is the Vals field of the JSON answer. Fetching it from the server means the
        // owned purchase carries a payload the server really issued for a purchase.
        String payload = new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getString("Vals");
        PlayBillingStandIn.givePurchase("gem_550", payload);

        MainActivity activity = AppRun.started();
        AppRun.waitFor("restored", () -> AppRun.lastScript(activity).contains("'purchase-finished', 'completed'"));
        // Once the purchase has been applied at setup it is consumed, so nothing is left owned.
        assertEquals(0, PlayBillingStandIn.INSTANCE.getPurchases(3, "", "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_DATA_LIST").size());
    }
}
