/*
 * RelativeLayout that holds overlay images. Each OverlayImgData in a list becomes an
 * OverlayButton, which addToGroup places in this layout using its normal icon image and icon rect.
 * The layout can also take a background image and a position given as a Rect. A failure to add one
 * image or to load the background is logged and skipped, so one bad entry does not stop the rest
 * of the list.
 */
package jp.co.jalmevik.android.app.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import jp.co.jalmevik.android.app.animation.LayoutHelper;
import jp.co.jalmevik.android.app.appInfo.OverlayImgData;
import jp.co.jalmevik.android.security.DrawableLoader;
import jp.co.jalmevik.android.security.Logger;

public class OverlayLayout extends RelativeLayout {
	private Context context;

	public OverlayLayout(Context context) {
		super(context);
		this.context = context;
	}

	public void addImage(String imageUrl, Rect rect) {
		try {
			OverlayButton overlayButton = new OverlayButton(context);
			overlayButton.addToGroup(this, imageUrl, rect);
		} catch (Exception e) {
			Logger.verbose(this, "addImgView Exception = " + e.getMessage());
		}
	}

	public void addOverlayImages(ArrayList<OverlayImgData> imgList) {
		// A null list throws here, since nothing guards the loop.
		for (OverlayImgData img : imgList) {
			addImage(img.normalIconImg, img.iconImgRect);
		}
	}

	public void setBackGround(String imageUrl) {
		try {
			Drawable backgroundImg = DrawableLoader.loadDrawable(imageUrl, true);
			LayoutHelper.setBackground(this, backgroundImg);
		}
		catch (Exception e) {
			Logger.verbose(this, "setBackgroundImg Exception = " + e.getMessage());
		}
	}

	public void setLayoutParams(Rect rect) {
		// This Rect overload needs RelativeLayout.LayoutParams already set, as when the layout
		// sits inside a RelativeLayout parent.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
		params = LayoutHelper.applyRectLayout(params, rect);
		setLayoutParams(params);
	}

}
