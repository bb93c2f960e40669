/*
 * Sizes a list row's image layout after the row's label has had a pre-draw pass. It uses the
 * item's own width and height and falls back to the list template for any that is zero.
 */
package jp.co.jalmevik.android.app.view;

import android.graphics.Rect;
import android.widget.RelativeLayout;

import jp.co.jalmevik.android.app.animation.LayoutHelper;
import jp.co.jalmevik.android.security.Logger;

class ListItemLayoutRunnable implements Runnable {
    
    final ListItemPreDrawListener listener;
    
    ListItemLayoutRunnable(ListItemPreDrawListener listener) {
        this.listener = listener;
    }
    
	@Override
	public void run() {
        int cellWidth;
        // Stays -1 unless the label rect has a set bottom. For example, info height 0, template
        // height 120 and rect.bottom 40 give 120, while rect.bottom -1 passes -1 as the height.
        int cellHeight = -1;
		int height = listener.info.height;
		int width = listener.info.width;
		if(height == 0) height = listener.adapter.owner.template.height;
		if(listener.rect.bottom != -1) cellHeight = height;
        Logger.verbose(this, "The cellheight : "+ cellHeight); 
        if(width==0) width = listener.adapter.owner.template.width;
        cellWidth = width;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listener.imageView.getLayoutParams();
        params = LayoutHelper.applyRectLayout(params, new Rect(0, 0, cellWidth, cellHeight));
        listener.imageView.setLayoutParams(params);
	}

}
