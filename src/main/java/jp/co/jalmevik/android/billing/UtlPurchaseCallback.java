/*
 * Handles the reply to the payload request. When the reply's Type is "typeSn" and its Vals is
 * non-empty, Vals becomes the response type and is added to PurchaseService.consumedTokens. The
 * result is then posted as message 1, while transport and parse failures post message 2.
 */
package jp.co.jalmevik.android.billing;

import android.text.TextUtils;

import org.json.JSONObject;

import jp.co.jalmevik.android.app.json.JsonUtils;
import jp.co.jalmevik.android.security.Logger;

class UtlPurchaseCallback implements ResultCallback {

    final PurchaseService service;

    UtlPurchaseCallback(final PurchaseService service) {
        this.service = service;
    }

    @Override
    public void onError(PurchaseResponse result) {

        // Clears any type left on the response, so the error receiver never sees a stale value.
        result.setType(null);

        // 失敗
        service.postResult(2, result);

    }

    @Override
    public void onSuccess(PurchaseResponse result) {

        // JSONパース

        JSONObject json;

        try {
            json = new JSONObject(result.getResponse());

        } catch (Exception ex) {
            Logger.error(this, "error--can't change string to JSONObject:" + ex.getMessage());
            service.postResult(2, result);
            return;
        }

        // Stays empty unless the reply is typeSn with a non-empty Vals, as the PurchaseResponse
        // field comment states.
        String type = "";

        if (JsonUtils.getString(json, "Type").equals("typeSn")) {

            String Vals = JsonUtils.getString(json, "Vals");

            if (!TextUtils.isEmpty(Vals)) {
                type = Vals;
                // Recorded in the static set, so the value stays available to every
                // PurchaseService instance.
                PurchaseService.consumedTokens.add(type);
            }

        }

        result.setType(type);

        // 成功
        service.postResult(1, result);
    }

}
