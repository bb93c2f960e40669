/*
 * Receives a request's outcome: onSuccess with the parsed or raw result, onFailure, and onText,
 * which the redirect handler calls with each Location value.
 */
package jp.co.jalmevik.android.app.net;

public interface ResponseCallback {
    public void onFailure();
    public void onSuccess(Object parsedObject);
    public void onText(String text);
}
