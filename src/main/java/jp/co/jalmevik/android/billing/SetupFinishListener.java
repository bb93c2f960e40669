package jp.co.jalmevik.android.billing;

import jp.co.jalmevik.android.security.Logger;

/**
 * Callback for setup process.
 */
class SetupFinishListener implements SetupListener {

    final BillingManager owner;

    SetupFinishListener(final BillingManager manager) {
        owner = manager;
    }

    @Override
    public void onSetupFinished(BillingResult result) {
        // billingReady follows the latest setup result; the inventory is queried only after a
        // successful setup.
        if (!result.isSuccess()) {
            // Oh noes, there was a problem.
            owner.billingReady = false;
            Logger.error(this, "Problem setting up in-app billing:" + result);
            return;
        } else {
            // Hooray, IAB is fully set up.
            owner.billingReady = true;
            owner.queryInventory();

        }
    }
}
