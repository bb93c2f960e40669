/*
 * Holds one server reply as it moves from ServerRequestTask to a ResultCallback and then, inside a
 * Handler message, to the UI. The task fills in the raw body, URL and purchase, and each callback
 * then adds its own parsed fields.
 */
package jp.co.jalmevik.android.billing;

import org.json.JSONObject;

public class PurchaseResponse {

	// type=typeSnのときだけ空以外が入る
	String type;

	/**
	 * Raw HTTP body. An empty or null value sends the task down the onError path.
	 */
	String response;

	/**
	 * Request URL joined to the form parameters with "?".
	 */
	String url;

	String label;

	/**
	 * Tokens from the server's Vals field, set by ApplyEffectCallback.
	 */
	String[] values;

	boolean available;

	ActionItem purchase;

	/**
	 * Set from the "Price" and "Point" objects of an apply-effect reply.
	 */
	JSONObject price;

	JSONObject point;

	public JSONObject getPoint() {
		return point;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setPurchase(ActionItem purchase) {
		this.purchase = purchase;
	}

	public void setPoint(JSONObject point) {
		this.point = point;
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}

	public void setValues(String[] values) {
		this.values = values;
	}

	public JSONObject getPrice() {
		return price;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public void setPrice(JSONObject price) {
		this.price = price;
	}

	public String getLabel() {
		return label;
	}

	public void setType(String result) {
		this.type = result;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String[] getValues() {
		return values;
	}

	public ActionItem getPurchase() {
		return purchase;
	}

	public String getResponse() {
		return response;
	}

	public String getType() {
		return type;
	}

}
