/*
 * Parses a product-detail JSON string into its id, type, price, title and description. The raw
 * JSON and the sku are kept alongside the parsed fields.
 */
package jp.co.jalmevik.android.billing;

import org.json.JSONException;
import org.json.JSONObject;

// とにかくプロダクトIDと、その詳細がわかるだけのクラス
public class SkuDetails {

    /**
     * SKUとJSON文字列から商品詳細を読み込む
     * 
     * @param sku
     * @param json
     * @throws JSONException
     */
    public SkuDetails(String sku, String json) throws JSONException {
        super();
        this.sku = sku;
        this.json = json;

        // Malformed JSON throws JSONException from the constructor, so no half-filled object is
        // returned.
        JSONObject obj = new JSONObject(json);

        // optString yields an empty string for a missing key instead of throwing.
        productId = obj.optString("productId");
        type = obj.optString("type");
        price = obj.optString("price");
        title = obj.optString("title");
        description = obj.optString("description");

    }

    public String getProductId() {

        return productId;
    }

    /**
     * Kept as passed in, separate from the productId parsed from the JSON.
     */
    String sku;

    String productId;

    String type;

    String price;

    String title;

    String description;

    String json;

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
