/*
 * Receives a finished server request: onSuccess for a non-empty body, onError otherwise.
 */
package jp.co.jalmevik.android.billing;

public interface ResultCallback {

	public void onSuccess(PurchaseResponse result);

	public void onError(PurchaseResponse result);

}
