/*
 * Handles the result of BillingManager.consumePurchase. An item whose SKU differs from the product
 * recorded for its developer payload is ignored. On success the item leaves the inventory, the
 * page gets a 'purchase-finished' event and, when autoConsume is set, an LTV report is sent. On
 * failure a dialog is offered if notifyUi is set.
 */
package jp.co.jalmevik.android.billing;

import jp.co.jalmevik.android.app.view.BillingDialogManager;
import jp.co.jalmevik.android.security.Logger;

// implement consume listener
class ConsumeListener implements ConsumeCallback {

    final BillingManager manager;

    ConsumeListener(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public void onConsumeFinished(ActionItem actionItem, BillingResult billingResult) {

        Logger.verbose(this, "Consumption finished. Purchase: " + actionItem + ", result: " + billingResult);

        String productID = (String) this.manager.productIds.get(actionItem.getDeveloperPayload());

        if (!actionItem.getSku().equals(productID)) {
            Logger.verbose(this, "consumed item is not the same as purchased Item");
            return;
        }

        if (billingResult.isSuccess()) {

            this.manager.inventory.removePurchase(actionItem);

            this.manager.webView.loadUrl("javascript:jQuery('#shop-item-list').trigger('purchase-finished', 'completed');");

            if (this.manager.autoConsume) {
                //ltv report
                this.manager.reportLtvPurchase(productID);
            }

            Logger.verbose(this, "Consumption successful. Provisioning.");

        } else {

            if (this.manager.notifyUi) {
                BillingDialogManager.getInstance(this.manager.context).showConsumeErrorDialog(this.manager.self, actionItem);
            }

            Logger.verbose(this, "consume result failure");
        }

        Logger.verbose(this, "end consume");

    }

}
