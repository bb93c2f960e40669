package jp.co.jalmevik.android.billing;

/**
 * Called on the main thread when the billing call finishes.
 */
public interface ConsumeCallback {
    void onConsumeFinished(ActionItem purchase, BillingResult result);
}
