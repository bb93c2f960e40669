/*
 * Stores the queried inventory on the owning BillingManager after a successful query. It asks the
 * manager to load it only when at least one "inapp" purchase is present.
 */
package jp.co.jalmevik.android.billing;

import jp.co.jalmevik.android.security.Logger;

/**
 * Listener that's called when we finish querying the items and subscriptions we
 * own
 */
class InventoryFinishListener implements InventoryListener {

    final BillingManager owner;

    InventoryFinishListener(final BillingManager manager) {
        owner = manager;
    }

    @Override
    public void onInventoryQueried(BillingResult result, Inventory inventory) {
        Logger.error(this, "Query inventory finished.");

        // On failure the manager's previous inventory is kept and loadInventory is not called.
        if (result.isFailure()) {
            Logger.error(this, "queryInventory result failure");
            return;
        }

        Logger.verbose(this, "Query inventory was successful.");
        owner.inventory = inventory;

        // With no owned in-app purchases, there is nothing to load and only the log line below
        // runs.
        if (owner.inventory.getPurchases("inapp").size() > 0) {

            owner.loadInventory();

        }

        Logger.verbose(this, "Initial inventory query finished; enabling main UI.");
    }
}
