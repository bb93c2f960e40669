/*
 * Holds purchases in a LinkedHashMap keyed by sku, so the lists it returns follow insertion order.
 * InAppBillingHelper's inventory query fills it.
 */
package jp.co.jalmevik.android.billing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The purchases the user owns, by sku, in the order the service listed them.
 */
public class Inventory {

    Map<String, ActionItem> purchases = new LinkedHashMap<String, ActionItem>();

    public ActionItem getPurchase(String sku) {
        return purchases.get(sku);
    }

    public void addPurchase(ActionItem purchase) {
        // A second purchase with the same sku replaces the first and keeps the first one's
        // position.
        purchases.put(purchase.getSku(), purchase);
    }

    public void removePurchase(ActionItem purchase) {
        purchases.remove(purchase.getSku());
    }

    public List<String> getAllSkus() {
        // Returns a copy, so changing the list leaves the map unchanged.
        return new ArrayList<String>(purchases.keySet());
    }

    public List<String> getSkusByType(String itemType) {
        List<String> skus = new ArrayList<String>();
        for (ActionItem p : getPurchases(itemType)) {
            skus.add(p.getSku());
        }
        return skus;
    }

    public List<ActionItem> getPurchases(String itemType) {
        List<ActionItem> result = new ArrayList<ActionItem>();
        for (ActionItem p : purchases.values()) {
            // The match is exact and case-sensitive; "inapp" selects the items the helper's query
            // adds.
            if (p.getItemType().equals(itemType)) {
                result.add(p);
            }
        }
        return result;
    }
}
