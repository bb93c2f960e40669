/*
 * Dispatches PurchaseService results posted to BillingManager's Handler, by message code. Code 1
 * starts the purchase flow with the returned payload, 2 and 4 report payload and apply-effect
 * failures, 3 passes effect data on toward consumption, and 5 sends the shop list to the page.
 */
package jp.co.jalmevik.android.billing;

import android.os.Handler;
import android.os.Message;

import jp.co.jalmevik.android.app.view.BillingDialogManager;
import jp.co.jalmevik.android.security.Logger;

class MessageHandler implements Handler.Callback {

    final BillingManager manager;

    MessageHandler(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean handleMessage(Message message) {
        Logger.verbose(this, "receive msg = " + message.what);

        switch (message.what) {
            case 1:
                this.manager.requestPayload(message.obj);
                break;
            case 2:
                if (this.manager.notifyUi) {
                    BillingDialogManager.getInstance(this.manager.context).showGetPayloadErrorDialog(this.manager.self);
                }
                break;
            case 3:
                PurchaseResponse purchaseResponse = (PurchaseResponse) message.obj;
                this.manager.onPurchaseData(purchaseResponse);
                break;
            case 4:
                PurchaseResponse response = (PurchaseResponse) message.obj;
                // The response is marked available before the error dialog, which receives the
                // same object.
                response.setAvailable(true);
                if (this.manager.notifyUi) {
                    BillingDialogManager.getInstance(this.manager.context).showApplyEffectErrorDialog(this.manager.self, message.obj);
                }
                break;
            case 5:
                this.manager.updateShopList(message.obj);
        }

        // Returning true tells Handler the message was handled, so its own handleMessage is not
        // called; unknown codes are only logged.
        return true;

    }
}
