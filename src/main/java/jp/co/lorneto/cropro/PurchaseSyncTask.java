/*
 * Background job for one purchase: the constructor captures price and currency, and run builds a
 * PurchaseInfo from them plus the app context and hands it to the owner's postPurchaseInfo. Unlike
 * the config and event tasks it keeps no queue, sets no retry timer here, and does not read any
 * result of the post.
 */
package jp.co.lorneto.cropro;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import jp.co.lorneto.cropro.attribution.PurchaseInfo;
import jp.co.lorneto.cropro.attribution.PurchaseInfoFactory;
import jp.co.lorneto.cropro.util.Logger;

// just for background sending
class PurchaseSyncTask implements Runnable {
    final CroproSender owner;
    private final double price;
    private final String currency;

    PurchaseSyncTask(CroproSender sender, double price, String currency) {
        this.owner = sender;
        this.price = price;
        this.currency = currency;
    }

    public void run() {
        Logger.debug("background task started");

        int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(owner.appContext);
        // Without Google Play services the purchase is dropped, not stored for later.
        if (errorCode != ConnectionResult.SUCCESS) {
            Logger.debug("Google play is not avaiable");
            return;
        }

        PurchaseInfo newPurchase = PurchaseInfoFactory.createFromContext(owner.appContext, price,
                currency);
        if (newPurchase == null) {
            Logger.info("newPurchaseInfo is null");
            return;
        }
        Logger.info("newPurchaseInfo: " + newPurchase.toJson());

        owner.postPurchaseInfo(newPurchase);
    }
}
