/*
 * Receives the result of an asynchronous Drawable load for an AnimatedBackgroundView, stores the
 * Drawable in the view's cache under the result URL and sets it as the background; a failed load
 * changes nothing.
 */
package jp.co.jalmevik.android.app.view;

import jp.co.jalmevik.android.security.DrawableCallback;
import jp.co.jalmevik.android.security.DrawableResult;

class BackgroundLoadListener implements DrawableCallback {
	
	final AnimatedBackgroundView owner;

	BackgroundLoadListener(AnimatedBackgroundView o) {
		owner = o;
	}
	
	@Override
	public void onLoaded(DrawableResult result) {
		owner.backgroundCache.put(result.getUrl(), result.getDrawable());
		owner.setBackDrawable(result.getDrawable());
	}

	@Override
	public void onFailed(DrawableResult result) {
		;
	}
}
