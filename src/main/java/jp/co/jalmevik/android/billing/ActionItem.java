/*
 * Wraps one purchase record. The constructor parses the purchase JSON once and keeps the raw text
 * and signature unchanged. InAppBillingHelper builds these items, and Inventory keys them by the
 * sku read here.
 */
package jp.co.jalmevik.android.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it: its original JSON and signature, and the fields
 * read from that JSON.
 */
public class ActionItem {

    String itemType;
    String sku;
    String developerPayload;
    String token;
    String originalJson;
    String signature;

    public ActionItem(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        // Malformed JSON throws JSONException out of the constructor. optString gives "" for a
        // missing key, so a record without productId gets the sku "".
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        sku = o.optString("productId");
        developerPayload = o.optString("developerPayload");
        token = o.optString("purchaseToken");
    }

    public String getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "ActionItem(type:" + itemType + "):" + originalJson;
    }
}
