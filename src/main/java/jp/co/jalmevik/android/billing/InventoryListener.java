package jp.co.jalmevik.android.billing;

/**
 * Called on the main thread when the billing call finishes.
 */
public interface InventoryListener {
    void onInventoryQueried(BillingResult result, Inventory inventory);
}
