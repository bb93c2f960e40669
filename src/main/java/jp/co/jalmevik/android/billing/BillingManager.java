/*
 * Runs in-app purchases started from a WebView page. startPurchase asks PurchaseService for a
 * payload, and the reply comes back through the Handler and MessageHandler into requestPayload,
 * which records the payload-to-product mapping in productIds and launches the purchase flow. A
 * completed purchase reaches onPurchased, which checks the SKU against that mapping before
 * recording the item in inventory and asking the service to apply its effect. The service's answer
 * arrives as onPurchaseData, which caches prices and points and starts consumption.
 * ConsumeListener then reads the same productIds, inventory and flags, and reportLtvPurchase sends
 * the conversion from the cached price and point.
 */
package jp.co.jalmevik.android.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

import jp.appAdForce.android.AnalyticsManager;
import jp.appAdForce.android.LtvManager;
import jp.co.jalmevik.android.app.MainActivity;
import jp.co.jalmevik.android.app.json.JsonUtils;
import jp.co.jalmevik.android.app.view.BillingDialogManager;
import jp.co.jalmevik.android.security.Logger;
import jp.co.jalmevik.android.security.UserIdStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * multi purchase manager
 */
public class BillingManager {

    /**
     * Server side of the flow; it is built with this manager and the Handler below, so its replies
     * come back as messages.
     */
    private PurchaseService purchaseService;

    Context context;
    WebView webView;

    /**
     * Maps a developer payload to the product id it was issued for. requestPayload and
     * loadInventory fill it, and onPurchased and ConsumeListener use it to ignore items whose SKU
     * does not match.
     */
    HashMap productIds = new HashMap();
    /**
     * Price strings keyed as received from the server; reportLtvPurchase looks them up by product
     * id. A repeated key overwrites the earlier entry, and entries are never removed.
     */
    private HashMap prices = new HashMap();
    /**
     * Point strings filled the same way as prices; reportLtvPurchase sends the value as the _sku
     * parameter.
     */
    private HashMap points = new HashMap();
    public InAppBillingHelper helper;

    /**
     * When true, ConsumeListener sends an LTV report after a successful consumption.
     */
    public boolean autoConsume = false;
    /**
     * Gates the error dialogs shown for payload, apply-effect and consume failures.
     */
    boolean notifyUi = false;
    boolean billingReady;
    /**
     * Same object as this; listener classes that only hold the manager pass it on to the dialog
     * helpers.
     */
    BillingManager self;
    private String pendingProductId;
    /**
     * Set while a purchase started from the page is under way; cleared when the page moves on.
     */
    private boolean busy;

    /**
     * The Handler binds to the looper of the thread that builds this manager, so MessageHandler
     * handles service results on that thread.
     */
    private Handler handler = new Handler(new MessageHandler(this));
    private int ltvId;
    private LtvManager ltvManager;
    /**
     * Assigned outside the constructor. hasOwnedItems reports false while it is null;
     * loadInventory, onPurchased and ConsumeListener expect it to be set.
     */
    Inventory inventory;

    public BillingManager(Context context, WebView webView, boolean autoConsume, int ltvId) {

        this.context = context;
        this.helper = new InAppBillingHelper(context);
        // The context must be a MainActivity, since it is cast here and again when the purchase
        // flow is launched.
        this.purchaseService = new PurchaseService((MainActivity) context, this.helper, this);
        this.purchaseService.setHandler(this.handler);
        this.self = this;
        this.webView = webView;
        this.autoConsume = autoConsume;
        this.ltvId = ltvId;

    }

    void updateShopList(Object obj) {

        // The label holds comma-separated JSON values, and wrapping it in brackets makes one
        // array: {"id":1},{"id":2} becomes [{"id":1},{"id":2}].
        String result = ((PurchaseResponse) obj).getLabel();

        String args;
        try {
            args = new JSONArray("[" + result + "]").toString();
        } catch (JSONException e) {
            Logger.error(this, "Invalid shop list data: " + e.getMessage());
            // With invalid data the page is left untouched.
            return;
        }

        // jQuery's trigger passes each array element to the page handler as a separate argument
        // after the event.
        this.webView.loadUrl("javascript:jQuery('#shop-item-list').trigger('shopitemlist', " + args + ");");

    }

    void onPurchaseData(PurchaseResponse purchaseResponse) {

        String[] effectArray = purchaseResponse.getValues();

        JSONObject priceObj = purchaseResponse.getPrice();

        JSONObject pointObj = purchaseResponse.getPoint();

        this.cachePrices(priceObj);
        this.cachePoints(pointObj);

        Logger.verbose(this, "+++effect Array:" + effectArray.toString());

        // Consumption only starts when the service returned at least one effect; prices and points
        // are cached in either case.
        if (effectArray != null && effectArray.length > 0) {
            Logger.verbose(this, "Purchase is" + this.productIds.get(purchaseResponse.getPurchase().getDeveloperPayload()) + ". Starting consumption.");
            this.consumePurchase(purchaseResponse.getPurchase());
        }

    }

    /**
     * Copies every key of the price object into prices as a string; a null object is ignored.
     */
    private void cachePrices(JSONObject priceObj) {

        if (priceObj != null) {

            Iterator<String> priceIterator = priceObj.keys();

            while (priceIterator.hasNext()) {

                String key = priceIterator.next();

                this.prices.put(key, JsonUtils.getString(priceObj, key));

            }

        }
    }

    /**
     * Same as cachePrices, but into points.
     */
    private void cachePoints(JSONObject pointObj) {

        if (pointObj != null) {

            Iterator<String> pointIterator = pointObj.keys();

            while (pointIterator.hasNext()) {

                String key = pointIterator.next();

                this.points.put(key, JsonUtils.getString(pointObj, key));

            }

        }

    }

    /**
     * Runs for message 1. The response's type is the payload the server issued; it is stored
     * against the product chosen in startPurchase and passed to the purchase flow as the developer
     * payload.
     */
    void requestPayload(Object obj) {
        String productId = ((PurchaseResponse) obj).getType();

        Logger.verbose(this, "+++++get payload from server;paylaod:" + productId);

        this.productIds.put(productId, this.pendingProductId);

        // 10001 is the request code; the flow's result returns to the helper through
        // handleActivityResult.
        this.helper.launchPurchaseFlow((MainActivity) this.context, this.pendingProductId, 10001, new PurchaseFinishListener(this), productId);
    }

    public void init() {
        // The setup result is delivered to SetupFinishListener.
        this.helper.startSetup(new SetupFinishListener(this));
    }

    public void requestShopItemList(WebView webObject) {
        this.purchaseService.requestMenuList();
    }

    /**
     * If billing is not ready, only a dialog is shown. Otherwise the product id waits in
     * pendingProductId until the payload reply arrives, so a second call made before then replaces
     * it.
     */
    public void startPurchase(String productID) {

        if (!this.isBillingReady()) {
            BillingDialogManager.getInstance(this.context).showBillingSupportedDialog();
        } else {

            if (TextUtils.isEmpty(productID)) {
                // A null or empty id falls back to a fixed default product.
                productID = "android.test.purchased";
            }

            Logger.verbose(this, "+++++start main purchase; productID=" + productID);
            this.pendingProductId = productID;
            this.purchaseService.requestPayloadUid();


        }

    }

    public void setLtvManager(LtvManager ltv) {
        this.ltvManager = ltv;
    }

    /**
     * Looks up the price and point by product id and sends them with the URL-encoded encrypted
     * user id as an LTV conversion. It then sends an analytics purchase event carrying the point
     * value, the price as a number and a count of 1.
     */
    void reportLtvPurchase(String productid) {
        try {
            if (this.ltvManager != null && productid != null) {
                Logger.verbose(this, " LTV Get Product Price for :" + productid);

                String price = (String) this.prices.get(productid);
                String sku = (String) this.points.get(productid);

                Logger.verbose(this, " LTV Get Product Price Result: " + price);
                Logger.verbose(this, " LTV Get Product Point Result: " + sku);


                this.ltvManager.addParam("_sku", sku);
                this.ltvManager.addParam("_price", price);

                Logger.verbose(this, " <<LTV PROCESS START>> ");

                this.ltvManager.sendLtvConversion(this.ltvId, URLEncoder.encode(UserIdStore.getEncryptedUuid(this.context), "UTF-8"));

                // Double.valueOf throws on a missing or non-numeric price. The catch below logs
                // it, but by then the LTV conversion has already been sent.
                AnalyticsManager.sendEvent(
                        this.context
                        , "purchase"
                        , null
                        , sku
                        , null
                        , Double.valueOf(price)
                        , 1
                );

                Logger.verbose(this, " <<LTV PROCESS COMPLETE>> ");

            }
        } catch (Exception e) {
            Logger.error(this, "Set LTV Error: " + e.getMessage());
        }
    }

    /**
     * Accepts the purchase only when its SKU equals the product recorded for its developer
     * payload; any other purchase is ignored. An accepted item is added to inventory before the
     * service applies its effect, and the answer arrives as message 3 or 4.
     */
    public void onPurchased(ActionItem purchase) {
        Logger.verbose(this, "Purchase successful.");

        String productID = (String) productIds.get(purchase.getDeveloperPayload());

        Logger.verbose(this, "+++ProductID:" + productID + "++++purchase.getSku:" + purchase.getSku());

        if (purchase.getSku().equals(productID)) {
            this.inventory.addPurchase(purchase);
            this.purchaseService.applyEffect(purchase);
        }

    }

    public void setNotifyUi(boolean flag) {
        this.notifyUi = flag;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return this.helper.handleActivityResult(requestCode, resultCode, data);
    }


    public void queryInventory() {
        Logger.verbose(this, "Start queryInventoryAsync");
        this.helper.queryInventoryAsync(new InventoryFinishListener(this));
    }


    public void consumePurchase(ActionItem purchase) {
        // The result is handled by ConsumeListener.
        this.helper.consumeAsync(purchase, new ConsumeListener(this));
    }

    /**
     * Replays owned items. Each SKU's payload is first registered in productIds so that the SKU
     * check in onPurchased passes, and the item then goes through onPurchased as if it had just
     * been bought.
     */
    public void loadInventory() {

        if (this.inventory.getSkusByType("inapp").isEmpty()) {
            Logger.error(this, "++++inventory is empty");
        } else {

            int purchaseSize = this.inventory.getAllSkus().size();
            Logger.verbose(this, "++++inventory has skus size:" + purchaseSize);
            for (int i = 0; i < purchaseSize; ++i) {
                String sky = (String) this.inventory.getAllSkus().get(i);

                ActionItem purchase = this.inventory.getPurchase(sky);
                this.productIds.put(purchase.getDeveloperPayload(), sky);
                this.onPurchased(purchase);
            }
        }


    }


    public boolean hasOwnedItems() {
        // False while inventory is unset.
        return this.inventory != null && !this.inventory.getSkusByType("inapp").isEmpty();
    }


    public boolean isBusy() {
        return this.busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public boolean isBillingReady() {
        return this.billingReady;
    }

    public void dispose() {
        // helper becomes null afterwards, so this must be the last call on the manager.
        this.helper.dispose();
        this.helper = null;
    }


    public PurchaseService getPurchaseService() {
        return this.purchaseService;
    }


}
