package jp.co.jalmevik.android.security;

import android.content.DialogInterface;

/**
 * The retry button: after a failed first request (isFirst) the key exchange starts again,
 * otherwise the UUID request is sent again.
 */
class RetryDialogListener implements DialogInterface.OnClickListener {

	final UuidManager manager;
	final boolean isFirst;

	RetryDialogListener(UuidManager manager, boolean isFirst) {
		this.manager = manager;
		this.isFirst = isFirst;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (isFirst) {
			manager.initNetwork();
		} else {
			manager.requestUuid();
		}
	}
}
