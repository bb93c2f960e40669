/*
 * One-shot pre-draw hook that sizes an OverlayTextView from another view's measurement. It first
 * lays the overlay out at its rect, then copies the view's measured height and width into the same
 * params object. When an anchor is given, it applies that too. It then removes itself from the
 * view's tree observer, so later frames keep the result.
 */
package jp.co.jalmevik.android.app.view;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import jp.co.jalmevik.android.app.animation.LayoutHelper;
import jp.co.jalmevik.android.security.Logger;

class PreDrawLayoutListener implements ViewTreeObserver.OnPreDrawListener {

	final OverlayTextView overlay;
	final RelativeLayout.LayoutParams params;
	final Rect rect;
	final View view;
	final String anchor;

	PreDrawLayoutListener(OverlayTextView overlay, RelativeLayout.LayoutParams params, Rect rect, View view, String anchor) {
		this.overlay = overlay;
		this.params = params;
		this.rect = rect;
		this.view = view;
		this.anchor = anchor;
	}

	@Override
	public boolean onPreDraw() {
		// ここで1回目だけフックされる
		// RelativeLayoutの大きさを調整する
		this.overlay.setLayoutParams(LayoutHelper.applyRectLayout(this.params, this.rect));
		// ViewのmeasuredHeight(Width)を取得
		this.params.height = this.view.getMeasuredHeight();
		// The params object is shared with the overlay, so these writes take effect on the next
		// setLayoutParams below, or on the next layout pass.
		this.params.width = this.view.getMeasuredWidth();
		Logger.verbose(this, "The PreDraw Layout Height: " + this.params.height);
		Logger.verbose(this, "The PreDraw Layout Width: " + this.params.width);

		if (!this.anchor.isEmpty()) {
			this.overlay.setLayoutParams(LayoutHelper.applyAnchor(this.params, this.anchor));
		}
		this.view.getViewTreeObserver().removeOnPreDrawListener(this);
		// Returning true lets the current frame draw, now with the adjusted size.
		return true;
	}
}
