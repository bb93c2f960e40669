/*
 * Builds and shows one non-cancelable alert dialog at a time for billing, login and network
 * errors. Each dialog's buttons go to a small listener class in this package, which dismisses the
 * dialog and may retry, restart or log in again. A single shared instance keeps the last dialog
 * and a retry counter. The payload and apply-effect retry listeners add one to that counter and
 * their cancel listeners set it to zero, so after four retries those two dialogs offer restart
 * instead of retry. Every show method does nothing while a dialog is up or MainActivity.isStopped
 * is set, and it logs instead of throwing if building or showing fails.
 */
package jp.co.jalmevik.android.app.view;

import android.app.AlertDialog;
import android.content.Context;
import android.webkit.WebView;

import jp.co.jalmevik.android.app.MainActivity;
import jp.co.jalmevik.android.app.R;
import jp.co.jalmevik.android.billing.ActionItem;
import jp.co.jalmevik.android.billing.BillingManager;
import jp.co.jalmevik.android.security.Logger;

public class BillingDialogManager {
	/**
	 * Set only by the first getInstance call, so the context passed then stays in use for every
	 * later caller.
	 */
	private static BillingDialogManager instance;
	private AlertDialog dialog;
	/**
	 * Shared by the payload and apply-effect dialogs. Starting at 0, four Retry taps bring it to
	 * 4, and the fifth dialog shows the restart button and warning in place of retry.
	 */
	int retryCount = 0;

	/**
	 * Package-visible so the listeners can reach it. The restart and login listeners cast it to
	 * MainActivity, so the first context passed to getInstance has to be one.
	 */
	Context context;

	private BillingDialogManager(Context context) {
		this.context = context;
	}

	/**
	 * Synchronized so two threads cannot each create an instance. Later calls ignore their context
	 * argument.
	 */
	public static synchronized BillingDialogManager getInstance(Context context) {
		if (instance == null) {
			instance = new BillingDialogManager(context);
		}
		return instance;
	}

	private boolean isDialogShowing() {
		// && binds tighter than ||, so a stopped activity blocks new dialogs even when none is
		// showing. A second error raised while a dialog is open is dropped, not queued.
		return dialog != null && dialog.isShowing() || MainActivity.isStopped ? true : false;
	}

	public void showBillingSupportedDialog() {
		if (!isDialogShowing()) {
			try {
				// Create an AlertDialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage(R.string.billing_not_supported_message);
				// The OK button only dismisses, through DismissDialogListener.
				builder.setPositiveButton(android.R.string.ok, new DismissDialogListener(this));
				builder.setCancelable(false);
				dialog = builder.create();
				dialog.show();
			} catch (Exception e) {
				Logger.error(this, "showBillingSupportedDialog Exception : " + e.getMessage());
			}
		}
	}

	/**
	 * Takes a string resource id. The OK button has no listener, so only the dialog's own button
	 * handling closes it.
	 */
	public void showMessageDialog(int messageId) {
		if (!isDialogShowing()) {
			try {
				// Create an AlertDialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage(messageId).setPositiveButton(android.R.string.ok, null);
				builder.setCancelable(false);
				dialog = builder.create();
				dialog.show();
			} catch (Exception e) {
				Logger.error(this, "showBillingSupportedDialog Exception : " + e.getMessage());
			}
		}
	}

	public void showRetryDialog(WebView webView, int i, int j) {
		if (!isDialogShowing()) {
			try {
				// Create an AlertDialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.login_error);
				builder.setMessage(R.string.network_unstable);
				builder.setNegativeButton(R.string.close, new DismissLoginErrorListener(this));
				// Reconnect reloads the given WebView, while close only dismisses.
				builder.setPositiveButton(R.string.reconnect, new ReloadWebViewListener(this, webView));
				builder.setCancelable(false);
				dialog = builder.create();
				dialog.show();
			} catch (Exception e) {
				Logger.error(this, "showRetryDialog Exception : " + e.getMessage());
			}
		}
	}

	public void showGetPayloadErrorDialog(BillingManager item) {
		if (!isDialogShowing()) {
			try {
				// Create an AlertDialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.item_purchase_failed);
				// Once four or more retries are counted, the message warns and the positive button
				// restarts the app instead of requesting the payload again.
				if (retryCount >= 4) {
					builder.setMessage(R.string.will_miss_pokeball_on_next);
				}
				else {
					builder.setMessage(R.string.network_unstable);
				}
				// Cancel sets retryCount back to zero, so the next failure starts a fresh series
				// of retries.
				builder.setNegativeButton(R.string.cancel, new ResetRetryCountListener(this));
				if (retryCount >= 4) {
					builder.setPositiveButton(R.string.restart, new MainActivityRestartListener(this));
				}
				else {
					builder.setPositiveButton(R.string.retry, new RetryPayloadListener(this, item));
				}
				builder.setCancelable(false);
				dialog = builder.create();
				dialog.show();
			} catch (Exception e) {
				Logger.error(this, "showGetPayloadErrorDialog Exception : " + e.getMessage());
			}
		}
	}

	/**
	 * data goes to RetryApplyEffectListener, which casts it to PurchaseResponse when Retry is
	 * tapped, so callers must pass that type.
	 */
	public void showApplyEffectErrorDialog(BillingManager item, Object data) {
		if (!isDialogShowing()) {
			try {
				// Create an AlertDialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.item_purchase_failed);
				if (retryCount >= 4) {
					builder.setMessage(R.string.will_miss_pokeball_on_next);
				}
				else {
					builder.setMessage(R.string.item_error_purchased);
				}
				// Same switch as the payload dialog: cancel resets the counter, and at 4 or more
				// retries the positive button restarts the app.
				builder.setNegativeButton(R.string.cancel, new ResetApplyRetryListener(this));
				if (retryCount >= 4) {
					builder.setPositiveButton(R.string.restart, new ApplyErrorRestartListener(this));
				}
				else {
					builder.setPositiveButton(R.string.retry, new RetryApplyEffectListener(this, data, item));
				}
				builder.setCancelable(false);
				dialog = builder.create();
				dialog.show();
			} catch (Exception e) {
				Logger.error(this, "showApplyEffectErrorDialog Exception : " + e.getMessage());
			}
		}
	}

	public void showConsumeErrorDialog(BillingManager item, ActionItem actionItem) {
		if (!isDialogShowing()) {
			try {
				// Create an AlertDialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.failed_item_acquiring);
				builder.setMessage(R.string.re_register_my_acc);
				builder.setNegativeButton(R.string.cancel, new DismissConsumeErrorListener(this));
				// The retry button hands the item and action item to DismissClickListener. Cancel
				// only dismisses.
				builder.setPositiveButton(R.string.retry, new DismissClickListener(this, item, actionItem));
				builder.setCancelable(false);
				dialog = builder.create();
				dialog.show();
			} catch (Exception e) {
				Logger.error(this, "showConsumeErrorDialog Exception : " + e.getMessage());
			}
		}
	}

	public void showBuyOwnedErrorDialog(BillingManager item, boolean action) {
		if (!isDialogShowing()) {
			try {
				// Create an AlertDialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.failed_to_getownedimtes);
				builder.setMessage(R.string.failed_to_getownedimtes_detail);
				builder.setNegativeButton(R.string.cancel, new DismissBuyOwnedListener(this));
				// With action false, the dialog has only the cancel button.
				if (action) {
					builder.setPositiveButton(R.string.retry, new BuyOwnedRetryListener(this, item));
				}
				builder.setCancelable(false);
				dialog = builder.create();
				dialog.show();
			} catch (Exception e) {
				Logger.error(this, "showBuyOwnedErrorDialog Exception : " + e.getMessage());
			}
		}
	}

	public void showLoginErrorDialog() {
		if (!isDialogShowing()) {
			try {
				// Create an AlertDialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.login_error);
				builder.setMessage(R.string.network_unstable);
				// Not cancelable and with a single button, so this dialog stays up until reconnect
				// calls login on the activity.
				builder.setPositiveButton(R.string.reconnect, new LoginRetryListener(this));
				builder.setCancelable(false);
				dialog = builder.create();
				dialog.show();
			} catch (Exception e) {
				Logger.error(this, "showLoginErrorDialog Exception : " + e.getMessage());
			}
		}
	}
}
