/*
 * An image button in the footer that, when tapped, either runs a script in the main web view or
 * loads a page under the app's base URL. init must be called before clicks work, because it looks
 * up the web view and overlay in the hosting Activity and registers the click listener.
 * setFooterMenu sets the target URL, position, enabled state and image from a MenuInfo.
 */
package jp.co.jalmevik.android.app.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import jp.co.jalmevik.android.app.AppConfig;
import jp.co.jalmevik.android.app.R;
import jp.co.jalmevik.android.app.animation.LayoutHelper;
import jp.co.jalmevik.android.app.appInfo.MenuInfo;
import jp.co.jalmevik.android.security.DrawableLoader;
import jp.co.jalmevik.android.security.Logger;

public class FooterMenu extends ImageView implements View.OnClickListener {

	private MainWebView webView;
	private OverlayView overlayView;
	private String url;

	public FooterMenu(Context context, AttributeSet attr) {
		super(context, attr);

	}

	private void resolveUrl(String href, String script) {
		// A non-empty href wins. Otherwise the script is used, and a null script gives the url
		// "javascript:null" through string concatenation.
		if (href != null && !href.isEmpty()) {
			this.url = AppConfig.baseUrl + href;
		} else {
			this.url = "javascript:" + script;
		}
	}

	private void findViews() {
		this.webView = (MainWebView) ((Activity) this.getContext())
				.findViewById(R.id.web_view);
		this.overlayView = (OverlayView) ((Activity) this.getContext())
				.findViewById(R.id.overlay_view);
	}

	private void setFooterMenuEnable(boolean enable) {
		this.setEnabled(enable);
	}

	/**
	 * The image choice depends on the enabled state, which is why setFooterMenu sets enabled
	 * before calling this.
	 */
	private void setFooterMenuImage(MenuInfo menuInfo) {
		try {
			if (this.isEnabled()) {
				LayoutHelper.setBackground(this,
						DrawableLoader.loadDrawable(menuInfo.normal, false));
			} else {
				LayoutHelper.setBackground(this,
						DrawableLoader.loadDrawable(menuInfo.disabled, false));
			}
		} catch (Exception e) {
			Logger.verbose(this, "setFooterMenuImage Exception : "
					+ e.getMessage());
		}
	}

	private void setFooterMenuRect(Rect rect) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this
				.getLayoutParams();
		this.setLayoutParams(LayoutHelper.applyRectLayout(params, rect));
	}

	public void init() {
		this.findViews();

		this.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		try {
			// Scripts go straight to loadUrl, while page loads first mark the overlay as actioned.
			// Before setFooterMenu has run, url is null and the resulting exception is only
			// logged.
			if (this.url.startsWith("javascript:")) {
				this.webView.loadUrl(this.url);
			} else {
				this.overlayView.setActioned(true);
				this.webView.loadPage(this.url, true);
			}
		} catch (Exception e) {
			Logger.verbose(this, "onClick Exception : " + e.getMessage());
		}
	}

	public void setFooterMenu(MenuInfo menuInfo) {
		this.resolveUrl(menuInfo.href, menuInfo.script);
		this.setFooterMenuRect(menuInfo.rect);
		this.setFooterMenuEnable(menuInfo.enabled);
		this.setFooterMenuImage(menuInfo);
	}
}
