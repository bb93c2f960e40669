/*
 * Waits for a row label's first pre-draw, then posts a ListItemLayoutRunnable on the owning list
 * view to size the row image. The runnable reads the row's adapter, info, rect and image layout
 * from this listener's fields.
 */
package jp.co.jalmevik.android.app.view;

import android.graphics.Rect;
import android.view.ViewTreeObserver;

import jp.co.jalmevik.android.app.appInfo.OverlayListContentsInfo;
import jp.co.jalmevik.android.security.Logger;

class ListItemPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final OverlayListAdapter adapter;
    final TextOverlayView labelView;
    final OverlayListContentsInfo info;
    final Rect rect;
    final OverlayLayout imageView;
    
    ListItemPreDrawListener(OverlayListAdapter adapter, TextOverlayView labelView, OverlayListContentsInfo info, Rect rect, OverlayLayout imageView) {
        this.adapter = adapter;
        this.labelView = labelView;
        this.info = info;
        this.rect = rect;
        this.imageView = imageView;
    }
    
	@Override
	public boolean onPreDraw() {
		Logger.verbose(this, "The textHeight : "+ labelView.getMeasuredHeight());  
		// Removed on the first call, so the resize is posted once per registration and not on
		// every frame.
		labelView.getViewTreeObserver().removeOnPreDrawListener(this);
		adapter.owner.post(new ListItemLayoutRunnable(this));
		// Returning true lets the current frame draw; the layout change comes in a later pass.
		return true;
	}

}
