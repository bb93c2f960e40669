/*
 * Turns the server's product-list JSON array into display form and posts the result. Each product
 * object receives Identifier and Title copies, keeps its raw price as price2, and has price
 * replaced by a currency string. The rewritten array becomes the response label and is posted as
 * message 5, while any failure is posted as message 6.
 */
package jp.co.jalmevik.android.billing;

import java.text.NumberFormat;

import org.json.JSONArray;
import org.json.JSONObject;

import jp.co.jalmevik.android.app.json.JsonUtils;
import jp.co.jalmevik.android.security.Logger;

class ProductListCallback implements ResultCallback {

	final PurchaseService service;
	
	ProductListCallback(final PurchaseService service) {
		this.service = service;
	}
	@Override
	public void onError(PurchaseResponse result) {
		// 失敗
		service.postResult(6, result);

	}

	@Override
	public void onSuccess(PurchaseResponse result) {
		try{
			
			
			JSONArray jsonArray = new JSONArray(result.getResponse());
			
			NumberFormat format = NumberFormat.getCurrencyInstance();
			// Prices are shown as whole amounts, because fraction digits are limited to zero.
			format.setMaximumFractionDigits(0);
			
			for( int i = 0; i < jsonArray.length(); i++ ) {
				JSONObject json = JsonUtils.getObject(jsonArray, i);
				
				json.put("Identifier", JsonUtils.getString(json, "product_id"));			
				json.put("Title", JsonUtils.getString(json, "title"));				
				// The unformatted value must be saved before the next line overwrites "price".
				json.put("price2", JsonUtils.getString(json, "price"));
				// Price must parse as a whole number: "1200" formats as "$1,200" under a US
				// default locale, while "12.5" throws and the catch posts message 6.
				json.put("price", format.format(Long.valueOf(JsonUtils.getString( json, "price"))));
			}
			
			result.setLabel(jsonArray.toString());
			// 成功
			service.postResult(5, result);
		}catch (Exception ex){
			Logger.error(this, "getProductList NG---");
			service.postResult(6, result);

		}
	}
	
}
