/*
 * Reacts to the end of a purchase flow. A success is handed to BillingManager.onPurchased. A
 * failure with a message may show an error dialog and always reloads the menu list, while a
 * failure with an empty message is dropped. Dialogs appear only when the manager's notifyUi flag
 * is set.
 */
package jp.co.jalmevik.android.billing;

import android.text.TextUtils;

import jp.co.jalmevik.android.app.view.BillingDialogManager;
import jp.co.jalmevik.android.security.Logger;

class PurchaseFinishListener implements PurchaseListener {

    final BillingManager owner;

    PurchaseFinishListener(final BillingManager billingManager) {
        this.owner = billingManager;
    }

    @Override
    public void onPurchaseFinished(BillingResult result, ActionItem purchase) {

        Logger.verbose(this, "Purchase finished: " + result + ", purchase: " + purchase);

        if (result.isFailure()) {
            Logger.error(this, "purchase result failure");

            // A failure without a message returns here, so no dialog is shown and the menu list is
            // not refreshed.
            if (TextUtils.isEmpty(result.getMessage())) {
                return;
            }

            // Failures are told apart by substring, so the result message text decides which
            // branch runs.
            if (result.getMessage().contains("Item Already Owned")) {

                if (owner.notifyUi) {

                    BillingDialogManager.getInstance(owner.context)
                            .showBuyOwnedErrorDialog(owner.self, true);
                }

            } else if (result.getMessage().contains("User canceled")) {
                // ユーザーキャンセル時は何もしない
            } else {
                // Any other message gets the same dialog with false instead of true as its second
                // argument.
                Logger.error(this, "Want to know the message =" + result.getMessage());

                if (owner.notifyUi) {
                    BillingDialogManager.getInstance(owner.context)
                            .showBuyOwnedErrorDialog(owner.self, false);
                }

            }

            // Reached for an owned item, a user cancel or any other messaged failure, so the
            // product list is requested again each time.
            owner.getPurchaseService().requestMenuList();
            return;
        }

        owner.onPurchased(purchase);
    }
}
