/*
 * Image view placed inside a RelativeLayout from a PartsInfo. bind sets its rect, optional anchor,
 * click link and background image. show makes it visible, starts its animations and wires the
 * click, and hide undoes this and removes the view from its parent. A click loads the link in the
 * activity's MainWebView. bind must come before show and getViewId, since both read the stored
 * partsInfo.
 */
package jp.co.jalmevik.android.app.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import jp.co.jalmevik.android.app.AppConfig;
import jp.co.jalmevik.android.app.R;
import jp.co.jalmevik.android.app.animation2.AnimationManager;
import jp.co.jalmevik.android.app.animation.LayoutHelper;
import jp.co.jalmevik.android.app.appInfo.PartsInfo;
import jp.co.jalmevik.android.security.DrawableLoader;
import jp.co.jalmevik.android.security.Logger;

public class ImagePartView extends ImageView implements View.OnClickListener {
	private String clickUrl;
	protected PartsInfo partsInfo;

	public ImagePartView(Context context) {
		super(context);
	}

	private void applyRect(Rect rect) {
		// The cast expects RelativeLayout.LayoutParams, as set when the view is added to a
		// RelativeLayout. Any other params type makes it throw.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
		params = LayoutHelper.applyRectLayout(params, rect);
		setLayoutParams(params);
	}

	private void applyAnchor(String anchor) {
		// An empty anchor keeps the rect placement unchanged. A null anchor throws here.
		if (!anchor.isEmpty()) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
			params = LayoutHelper.applyAnchor(params, anchor);
			setLayoutParams(params);
		}
	}

	private void setLinkUrl(String href, String script) {
		// href wins over script. href "a.html" gives baseUrl + "a.html", script "f()" alone gives
		// "javascript:f()", and neither gives "", which show and onClick treat as no link.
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
		// Without a link no listener is set, so the view takes no clicks from this class.
		if (!TextUtils.isEmpty(clickUrl)) {
			setOnClickListener(this);
		}
	}

	public void bind(PartsInfo partsInfo) {
		this.partsInfo = partsInfo;

		applyRect(partsInfo.rect);
		applyAnchor(partsInfo.anchor);
		setLinkUrl(partsInfo.href, partsInfo.script);
		setBackGround(partsInfo.path);
	}

	public void hide() {
		// The parent is cast and used directly, so hide expects the view to still be attached.
		setOnClickListener(null);
		clearAnimation();
		setVisibility(View.GONE);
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

	public void setBackGround(String imageUrl) {
    try {
		// A failure in loading or setting the image is only logged, and the previous background
		// stays.
		Drawable backgroundImg = DrawableLoader.loadDrawable(imageUrl, true);
		LayoutHelper.setBackground(this, backgroundImg);
    }
    catch (Exception e) {
    	Logger.verbose(this, "setBackGround Exception :" + e.getMessage());
    }
	}

}
