package jp.co.jalmevik.android.billing;

/**
 * Called on the main thread when the billing call finishes.
 */
public interface PurchaseListener {
    void onPurchaseFinished(BillingResult result, ActionItem purchase);
}
