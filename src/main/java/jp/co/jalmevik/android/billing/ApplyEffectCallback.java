/*
 * Handles the server's reply to an apply-effect request made by PurchaseService.applyEffect. The
 * response body is parsed as JSON, and its "Price", "Point" and split "Vals" values are copied
 * onto the response. The result is then posted to the service handler as message 3 on success, or
 * as message 4 on a transport error, a parse failure or a "Vals" value of "exception".
 */
package jp.co.jalmevik.android.billing;

import java.util.ArrayList;

import org.json.JSONObject;

import jp.co.jalmevik.android.app.json.JsonUtils;
import jp.co.jalmevik.android.security.Logger;

class ApplyEffectCallback implements ResultCallback {

    final PurchaseService service;

    ApplyEffectCallback(final PurchaseService service) {
        this.service = service;
    }

    @Override
    public void onError(PurchaseResponse result) {
        // 失敗
        service.postResult(4, result);
    }

    @Override
    public void onSuccess(PurchaseResponse result) {

        if (service.helper.debug) {
            Logger.verbose(this, "onSuccess result : " + result.getResponse());

        }

        ArrayList callback = new ArrayList();

        JSONObject json, price, point;

        try {
            json = new JSONObject(result.getResponse());

            price = JsonUtils.getObject(json, "Price");
            point = JsonUtils.getObject(json, "Point");

        } catch (Exception ex) {
            Logger.error(this, "error--can't change string to JSONObject:" + ex.getMessage());
            // A body that cannot be parsed is reported with the same code 4 as an empty response.
            service.postResult(4, result);
            Logger.error(this, "error--sent message:MSG_APPLYEFFECT_NG");
            return;
        }

        String strVals = JsonUtils.getString(json, "Vals");

        // The server can report failure inside an otherwise valid body by sending the literal
        // "exception" as Vals.
        if ("exception".equals(strVals)) {

            service.postResult(4, result);

        } else {

            // Splits on line breaks and commas, so a Vals value of "a,b\nc" becomes the tokens a,
            // b and c.
            callback = service.splitTokens(strVals);

            result.setPrice(price);
            result.setPoint(point);
            result.setValues((String[]) callback.toArray(new String[callback.size()]));

            // 成功
            service.postResult(3, result);
        }

    }

}
