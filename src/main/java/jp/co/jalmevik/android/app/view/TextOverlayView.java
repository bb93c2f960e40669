/*
 * Text part for overlay labels. It can be filled from a PartsInfo through bind, or from an
 * OverlayTextData through setOverViewText, which sets size, alignment, text, color and background
 * image. Unlike its parent, show only makes the view visible, without starting animations or
 * enabling clicks, and hide does not clear the click listener. setVisibility is overridden so that
 * any change away from VISIBLE makes the text transparent. A view hidden and shown again therefore
 * keeps transparent text until a color is set once more.
 */
package jp.co.jalmevik.android.app.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import jp.co.jalmevik.android.app.animation.LayoutHelper;
import jp.co.jalmevik.android.app.animation.LayoutRegistry;
import jp.co.jalmevik.android.app.appInfo.OverlayTextData;
import jp.co.jalmevik.android.app.appInfo.PartsInfo;
import jp.co.jalmevik.android.security.DrawableLoader;
import jp.co.jalmevik.android.security.Logger;

public class TextOverlayView extends TextPartView {
	protected OverlayTextData textData;

	public TextOverlayView(Context context) {
		super(context);
	}

	/**
	 * Load and set failures are only logged, and the current background stays.
	 */
	private void setBackGround(String imageUrl) {
		try {
			Drawable backgroundImg = DrawableLoader.loadDrawable(imageUrl, true);
			LayoutHelper.setBackground(this, backgroundImg);
		}
		catch (Exception e) {
			Logger.verbose(this, "setBackgroundImg Exception = " + e.getMessage());
		}
	}

	@Override
	public void show() {
		setVisibility(View.VISIBLE);
	}

	@Override
	public void applyRect(Rect rect) {
		// The cast expects RelativeLayout.LayoutParams from a RelativeLayout parent.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
		params = LayoutHelper.applyRectLayout(params, rect);
		setLayoutParams(params);
	}

	@Override
	protected void applyAnchor(String anchor) {
		if (!anchor.isEmpty()) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
			params = LayoutHelper.applyAnchor(params, anchor);
			setLayoutParams(params);
		}
	}

	@Override
	public void bind(PartsInfo partsInfo) {
		// The parent bind applies rect, anchor, link, size, alignment, color and shadow through
		// this class's overrides. The text is set after all of them.
		super.bind(partsInfo);

		setText(partsInfo.text);
	}

	@Override
	public void hide() {
		clearAnimation();
		setVisibility(View.GONE);
		ViewGroup parent = (ViewGroup) getParent();
		// The parent is cast and used directly, so the view has to be attached when hide runs.
		parent.removeView(this);
	}

	@Override
	protected void setGravity(String align) {
		// The align name is mapped by LayoutRegistry to an int, which goes to TextView's own
		// setGravity.
		setGravity(LayoutRegistry.getGravity(align));
	}

	public void setOverViewText(OverlayTextData textData) {
		this.textData = textData;

		// fontsize
		setTextSize(textData.font);
		// gravity
		setGravity(textData.txtAlign);
		// txt
		setText(textData.text);

	    // An empty normalColor keeps the current color. A value that fails to parse is only
	    // logged.
	    if (!textData.normalColor.isEmpty())
	    {
	      try {
	        setTextColor(textData.normalColor);
	      } catch (Exception e) {
	        Logger.verbose(this, "parseColor color : " + textData.txtColor);
	      }
	    }

		// Runs even when the color step failed, since that failure is caught above.
		setBackGround(textData.normalimage);
	}

	@Override
	protected void setTextColor(String color) {
		// Colors come without "#", so "ff0000" is parsed as "#ff0000". Bad input makes
		// Color.parseColor throw IllegalArgumentException.
		setTextColor(Color.parseColor("#" + color));
	}

	@Override
	protected void setTextSize(String fontSize) {
		// The format is "key,size". The key goes to LayoutRegistry.getTextSizeUnit and the size is
		// parsed as a float, so "x,14.5" gives 14.5. A value without a comma throws, and nothing
		// here catches it.
		if (!fontSize.isEmpty()) {
			String[] fontInfo = fontSize.split(",");
			setTextSize(LayoutRegistry.getTextSizeUnit(fontInfo[0]), Float.valueOf(fontInfo[1]));
		}
	}

	@Override
	public void setVisibility(int visibility) {
		Logger.verbose(this, "setVisibility visibility = " + visibility);
		// Leaving VISIBLE first makes the text fully transparent. The int overload of TextView is
		// used, not the String one.
		if (visibility != View.VISIBLE) {
			try {
				setTextColor(Color.TRANSPARENT);
			} catch (Exception e) {
				Logger.verbose(this, e.getMessage());
			}
		}

		super.setVisibility(visibility);
	}

}
