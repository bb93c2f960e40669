/*
 * Base for text parts laid out in a RelativeLayout from a PartsInfo. bind stores the info and
 * applies, in order, rect, anchor, link, font, alignment, color and shadow. show makes the view
 * visible, starts its animations and enables clicks when there is a link. hide clears the listener
 * and animation and removes the view from its parent. Subclasses override the protected String
 * setters to change how each field is applied; these sit beside TextView's typed setters of the
 * same names.
 */
package jp.co.jalmevik.android.app.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.jalmevik.android.app.AppConfig;
import jp.co.jalmevik.android.app.R;
import jp.co.jalmevik.android.app.animation2.AnimationManager;
import jp.co.jalmevik.android.app.animation.LayoutHelper;
import jp.co.jalmevik.android.app.animation.LayoutRegistry;
import jp.co.jalmevik.android.app.appInfo.PartsInfo;
import jp.co.jalmevik.android.security.Logger;

public abstract class TextPartView extends TextView implements View.OnClickListener {
	private String clickUrl;
	protected PartsInfo partsInfo;

	public TextPartView(Context context) {
		super(context);
	}

	private void setLinkUrl(String href, String script) {
		// href wins over script. href "p.html" gives baseUrl + "p.html", script "go()" alone gives
		// "javascript:go()", and neither gives "", which means no link.
		if (!TextUtils.isEmpty(href)) {
			clickUrl = AppConfig.baseUrl + href;
		} else if (!TextUtils.isEmpty(script)) {
			clickUrl = "javascript:" + script;
		} else {
			clickUrl = "";
		}
	}

	public void show() {
		setVisibility(View.VISIBLE);
		AnimationManager.getInstance().startAnimations(this, partsInfo.animations);
		// Without a link no listener is set, so the text takes no clicks from this class.
		if (!TextUtils.isEmpty(clickUrl)) {
			setOnClickListener(this);
		}
	}

	protected void applyRect(Rect rect) {
		// The cast expects the view to sit in a RelativeLayout; other params types throw here.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
		params = LayoutHelper.applyRectLayout(params, rect);
		setLayoutParams(params);
	}

	protected void applyAnchor(String anchor) {
		if (!anchor.isEmpty()) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
			params = LayoutHelper.applyAnchor(params, anchor);
			setLayoutParams(params);
		}
	}

	protected void applyShadow(String shadow, String shadowColor) {
		// shadow is "dx,dy" and both fields must be non-empty. For example, "1.5,2" with "ff0000"
		// gives a shadow offset 1.5 and 2, colored #ff0000, with the blur radius fixed at 2.
		if (!shadow.isEmpty() && !shadowColor.isEmpty()) {
			String[] shadowInfo = shadow.split(",");
			setShadowLayer(2, Float.valueOf(shadowInfo[0]), Float.valueOf(shadowInfo[1]), Color.parseColor("#" + shadowColor));
		}
	}

	public void bind(PartsInfo partsInfo) {
		this.partsInfo = partsInfo;

		applyRect(partsInfo.rect);
		applyAnchor(partsInfo.anchor);
		setLinkUrl(partsInfo.href, partsInfo.script);
		setTextSize(partsInfo.fontAndroid);
		setGravity(partsInfo.textAlign);
	    // Only the color step is guarded: a bad color is logged and bind goes on to the shadow. A
	    // malformed font or shadow string throws out of bind.
	    try {
	        setTextColor(partsInfo.color);
	      } catch (Exception e) {
	        Logger.verbose(this, "parseColor color : " + partsInfo.color);
	      }
		applyShadow(partsInfo.shadow, partsInfo.shadowColor);
	}

	public void hide() {
		setOnClickListener(null);
		clearAnimation();
		setVisibility(View.GONE);
		// The parent is cast and used directly, so hide expects the view to still be attached.
		ViewGroup parent = (ViewGroup) getParent();
		parent.removeView(this);
	}

	public String getViewId() {
		return partsInfo.id;
	}

	/**
	 * The context must be an Activity holding a MainWebView under R.id.web_view, or the click is
	 * only logged. "javascript:" links go to loadUrl, and all others go to loadPage with true.
	 */
	@Override
	public void onClick(View v) {
		if (!TextUtils.isEmpty(clickUrl)) {
			try {
				MainWebView webView = (MainWebView) ((Activity) getContext()).findViewById(R.id.web_view);
				if (clickUrl.startsWith("javascript:")) {
					webView.loadUrl(clickUrl);
				} else {
					webView.loadPage(clickUrl, true);
				}
			} catch (Exception e) {
				Logger.verbose(this, "onClick Exception : " + e.getMessage());
			}
		}

	}

	protected void setGravity(String align) {
		// LayoutRegistry maps the align name to a gravity int for TextView's own setter.
		setGravity(LayoutRegistry.getGravity(align));
	};

	protected void setTextColor(String color) {
		// "00ff00" is parsed as "#00ff00". Bad input makes Color.parseColor throw, which bind
		// catches and logs.
		setTextColor(Color.parseColor("#" + color));
	}

	protected void setTextSize(String fontSize) {
		// The format is "key,size": the key picks the unit through LayoutRegistry.getTextSizeUnit,
		// and the size is parsed as a float. An empty string leaves the size as it is.
		if (!fontSize.isEmpty()) {
			String[] fontInfo = fontSize.split(",");
			setTextSize(LayoutRegistry.getTextSizeUnit(fontInfo[0]), Float.valueOf(fontInfo[1]));
		}
	}

}
