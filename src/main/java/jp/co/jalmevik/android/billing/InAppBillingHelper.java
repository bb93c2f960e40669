/*
 * Connects to the billing service through startSetup, and every later call uses the stored
 * service, so setup must have connected first. A purchase is split across two calls:
 * launchPurchaseFlow stores the request code and listener, and handleActivityResult later takes
 * them back out. The inventory query and consumption each run on a new thread and post their
 * result through mainHandler. dispose ends the binding.
 */
package jp.co.jalmevik.android.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import jp.co.jalmevik.android.security.Logger;

/**
 * Talks to the Play billing service (in-app billing API version 3): setup, the purchase flow,
 * the owned-items query and consumption. Listeners are called on the main thread.
 */
public class InAppBillingHelper implements ServiceConnection {

    /**
     * These codes index RESPONSE_MESSAGES; for example, 3 reads "Billing Unavailable".
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final String ITEM_TYPE_INAPP = "inapp";

    /**
     * Indexed by response code 0 to 8; result builds "Unknown response N" for any other value.
     */
    private static final String[] RESPONSE_MESSAGES = {
            "OK", "User canceled", "Service Unavailable", "Billing Unavailable",
            "Item unavailable", "Developer Error", "Error", "Item Already Owned", "Item not owned" };

    public boolean debug = false;

    private Context context;
    private IInAppBillingService service;
    private SetupListener setupListener;
    private PurchaseListener purchaseListener;
    private int requestCode;
    /**
     * Bound to the main looper whatever thread builds the helper, so posted results run on the UI
     * thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public InAppBillingHelper(Context context) {
        // The application context is used, so binding and unbinding go through one context and no
        // activity is held.
        this.context = context.getApplicationContext();
    }

    /**
     * Message is code plus text; for example, 7 gives "7:Item Already Owned" and -1 gives
     * "-1:Unknown response -1".
     */
    static BillingResult result(int response) {
        String message = response >= 0 && response < RESPONSE_MESSAGES.length
                ? RESPONSE_MESSAGES[response] : "Unknown response " + response;
        return new BillingResult(response, response + ":" + message);
    }

    public void startSetup(SetupListener listener) {
        setupListener = listener;
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // If the bind is refused, the listener hears code 3 at once on the calling thread;
        // otherwise it hears from onServiceConnected.
        if (!context.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
            listener.onSetupFinished(result(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE));
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = IInAppBillingService.Stub.asInterface(binder);
        // Starts as unavailable, so an exception from isBillingSupported reports code 3.
        int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
        try {
            response = service.isBillingSupported(3, context.getPackageName(), ITEM_TYPE_INAPP);
        } catch (Exception e) {
            Logger.error(this, "isBillingSupported Exception : " + e.getMessage());
        }
        // Guarded because startSetup may have stored a null listener.
        if (setupListener != null) {
            setupListener.onSetupFinished(result(response));
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // After this, calls that use the service throw on null, and their catch blocks report code
        // 6.
        service = null;
    }

    /**
     * Asks the service for the buy screen and starts it; its answer comes back through the
     * activity's onActivityResult, to be handed to handleActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            PurchaseListener listener, String developerPayload) {
        try {
            Bundle buy = service.getBuyIntent(3, context.getPackageName(), sku, ITEM_TYPE_INAPP, developerPayload);
            // A non-zero code, such as 7 for an item already owned, ends the flow before any state
            // is stored.
            int response = buy.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onPurchaseFinished(result(response), null);
                return;
            }
            // Stored only once the service has agreed, so handleActivityResult matches only this
            // request code.
            this.requestCode = requestCode;
            this.purchaseListener = listener;
            PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode,
                    new Intent(), 0, 0, 0);
        } catch (Exception e) {
            // Any failure here, including a missing BUY_INTENT or a null service, reports code 6
            // with no purchase.
            Logger.error(this, "launchPurchaseFlow Exception : " + e.getMessage());
            listener.onPurchaseFinished(result(BILLING_RESPONSE_RESULT_ERROR), null);
        }
    }

    /**
     * Returns false for a request code that is not the pending purchase's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A different request code, or no pending purchase, is left for the activity's own
        // handling.
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        // The listener is cleared before it is called, so a second result for the same code
        // returns false.
        PurchaseListener listener = purchaseListener;
        purchaseListener = null;
        // A cancelled screen or missing data is reported as code 1, user canceled.
        if (resultCode == Activity.RESULT_CANCELED || data == null) {
            listener.onPurchaseFinished(result(BILLING_RESPONSE_RESULT_USER_CANCELED), null);
            return true;
        }
        // A missing RESPONSE_CODE extra counts as OK, so the purchase data decides the outcome.
        int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        // OK without purchase data becomes code 6; an error code passes through, so 7 stays 7.
        if (response != BILLING_RESPONSE_RESULT_OK || purchaseData == null) {
            listener.onPurchaseFinished(result(response == BILLING_RESPONSE_RESULT_OK
                    ? BILLING_RESPONSE_RESULT_ERROR : response), null);
            return true;
        }
        // Purchase JSON that cannot be parsed makes ActionItem throw, and that is reported as code
        // 6.
        try {
            listener.onPurchaseFinished(result(BILLING_RESPONSE_RESULT_OK),
                    new ActionItem(ITEM_TYPE_INAPP, purchaseData, signature));
        } catch (Exception e) {
            Logger.error(this, "purchase data Exception : " + e.getMessage());
            listener.onPurchaseFinished(result(BILLING_RESPONSE_RESULT_ERROR), null);
        }
        return true;
    }

    public void queryInventoryAsync(final InventoryListener listener) {
        // The service call runs on its own thread, off the caller's thread.
        new Thread(new Runnable() {
            public void run() {
                final Inventory inventory = new Inventory();
                int response;
                try {
                    // A null continuation token asks the service for the first batch of owned
                    // items.
                    Bundle owned = service.getPurchases(3, context.getPackageName(), ITEM_TYPE_INAPP, null);
                    response = owned.getInt("RESPONSE_CODE");
                    ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                    // Items are added only when the code is 0, and the i-th signature pairs with
                    // the i-th data entry. A null list or a parse failure jumps to the catch,
                    // reports 6, and keeps the items already added.
                    for (int i = 0; response == BILLING_RESPONSE_RESULT_OK && i < data.size(); i++) {
                        inventory.addPurchase(new ActionItem(ITEM_TYPE_INAPP, data.get(i), signatures.get(i)));
                    }
                } catch (Exception e) {
                    Logger.error(InAppBillingHelper.this, "queryInventory Exception : " + e.getMessage());
                    response = BILLING_RESPONSE_RESULT_ERROR;
                }
                // Final locals let the posted runnable read the result and inventory on the main
                // thread.
                final BillingResult result = result(response);
                mainHandler.post(new Runnable() {
                    public void run() {
                        listener.onInventoryQueried(result, inventory);
                    }
                });
            }
        }).start();
    }

    public void consumeAsync(final ActionItem purchase, final ConsumeCallback listener) {
        new Thread(new Runnable() {
            public void run() {
                int response;
                try {
                    // The token read from the purchase JSON tells the service which purchase to
                    // consume.
                    response = service.consumePurchase(3, context.getPackageName(), purchase.getToken());
                } catch (Exception e) {
                    Logger.error(InAppBillingHelper.this, "consume Exception : " + e.getMessage());
                    response = BILLING_RESPONSE_RESULT_ERROR;
                }
                final BillingResult result = result(response);
                mainHandler.post(new Runnable() {
                    public void run() {
                        // The same ActionItem is handed back, so the caller knows which purchase
                        // the result belongs to.
                        listener.onConsumeFinished(purchase, result);
                    }
                });
            }
        }).start();
    }

    public void dispose() {
        // Guarded by service, so a second dispose does nothing.
        if (service != null) {
            context.unbindService(this);
            service = null;
        }
    }
}
