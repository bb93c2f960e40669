/*
 * Checked exception that wraps a BillingResult, so callers can read the response code and message
 * after catching it.
 */
package jp.co.jalmevik.android.billing;

public class BillingException extends Exception {

	BillingResult result;

	public BillingException(int response, String message) {
		this(new BillingResult(response, message));
	}

	public BillingException(int response, String message, Exception cause) {
		this(new BillingResult(response, message), cause);
	}

	public BillingException(BillingResult r) {
		this(r, null);
	}

	public BillingException(BillingResult r, Exception cause) {
		// The exception message is taken from the result, so getMessage matches
		// getResult().getMessage().
		super(r.getMessage(), cause);
		result = r;
	}

	public BillingResult getResult() {
		return result;
	}
}
