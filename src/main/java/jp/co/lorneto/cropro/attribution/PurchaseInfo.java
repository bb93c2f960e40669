/*
 * Immutable purchase record made of a device fingerprint, an amount that may be null and a
 * currency string. toJson serializes it to JSON, and buildQuery turns it into a request string
 * through RequestParams.buildPurchaseQuery. PurchaseInfoFactory supplies the fingerprint.
 */
package jp.co.lorneto.cropro.attribution;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseInfo {

    private final String fingerprint;
    private final Double purchase;
    private final String currency;

    PurchaseInfo(String fingerprint, Double purchase, String currency) {
        this.fingerprint = fingerprint;
        this.purchase = purchase;
        this.currency = currency;
    }

    public String toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("fingerprint", fingerprint);
            // A NaN or infinite amount makes put throw JSONException, so toJson returns null; a
            // null amount is simply left out of the JSON.
            obj.put("purchase", purchase);
            obj.put("currency", currency);
            return obj.toString();
        }
        catch (JSONException e) {
            // 変換できない値の場合は null を返す
        }
        return null;
    }

    public String buildQuery(String consumerKey) {
        return RequestParams.buildPurchaseQuery(consumerKey, fingerprint, purchase, currency);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (o instanceof PurchaseInfo) {
            PurchaseInfo otherObject = (PurchaseInfo)o;
            // Unlike fingerprint and currency, the amount may be null on both sides and still
            // match; two records with null purchase and the same non-null strings compare equal.
            if (fingerprint != null && fingerprint.equals(otherObject.fingerprint) &&
                    (purchase == null ? otherObject.purchase == null : purchase.equals(otherObject.purchase)) &&
                    currency != null && currency.equals(otherObject.currency)) {
                return true;
            } else {
                return false;
            }
        } else {
            return super.equals(o);
        }
    }

    @Override
    public int hashCode() {
        StringBuffer buf = new StringBuffer();
        // A null purchase appends "null"; for example "fp", 1.5, "JPY" hashes the string
        // "fp1.5JPY".
        buf.append(fingerprint).append(purchase).append(currency);
        return buf.toString().hashCode();
    }

}
