/*
 * A Runnable posted by ResponseHeaderParser that hands a layout header value to the MainActivity
 * held in ResponseHeaderParser.context. Any exception, including a failed cast, is logged rather
 * than thrown.
 */
package jp.co.jalmevik.android.security;

import jp.co.jalmevik.android.app.MainActivity;

final class UiContainerLayoutTask implements Runnable {

	final String containerLayout;

	UiContainerLayoutTask(String containerLayout) {
		this.containerLayout = containerLayout;
	}

	@Override
	public void run() {
		try {
			((MainActivity)ResponseHeaderParser.context).parseLayouts(containerLayout);
        } catch(Exception e) {
        	Logger.error(this, e.getMessage());
        }
	}
}
