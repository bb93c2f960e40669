/*
 * Non-cancelable loading dialog with a fixed layout whose show and dismiss check the current state
 * and log exceptions instead of throwing them.
 */
package jp.co.jalmevik.android.app.view;

import android.app.Dialog;
import android.content.Context;

import jp.co.jalmevik.android.app.AppHandler;
import jp.co.jalmevik.android.security.Logger;

public class LoadingDialog extends Dialog {

	public LoadingDialog(final Context context, final int theme) {
		super(context, theme);
		initLayout();
	}

	private void initLayout() {
		// contentView (layout resource id)
		setContentView(2130903045);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}
	
	@Override
	public void dismiss() {
		try {
			if (isShowing()) {
				super.dismiss();
			}
		} catch(Exception e) {
			Logger.error(this, "dismiss Exception : " + e.getMessage());
		}
	}
	
	@Override
	public void show() {
		try {
			// Shows only when not already showing, while AppHandler.loading is set and
			// AppHandler.redirecting is not; otherwise the call is silently ignored.
			if (!isShowing() && AppHandler.loading && !AppHandler.redirecting) {
				super.show();
			}
		} catch(Exception e) {
			Logger.error(this, "show Exception : " + e.getMessage());
		}
	}
}
