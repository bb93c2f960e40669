/*
 * Draws an overlay image as a view and, when it has an action, turns a tap into a page load, a
 * script run, closing the overlay or a jQuery submit event. The owning OverlayView builds buttons
 * through addToGroupWithAction. The button finds that overlay at setup and the main web view at
 * click time by id.
 */
package jp.co.jalmevik.android.app.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import jp.co.jalmevik.android.app.AppConfig;
import jp.co.jalmevik.android.app.animation.LayoutHelper;
import jp.co.jalmevik.android.sangoku.R;
import jp.co.jalmevik.android.security.DrawableLoader;
import jp.co.jalmevik.android.security.Logger;

public class OverlayButton extends View implements View.OnClickListener {
	/**
	 * Base URL plus the given path, a javascript: URL, or empty; it is set only when the button
	 * has an action.
	 */
	private String targetUrl;
	private String action;
	private String normalImage;
	private String eventName, paramName;
	private OverlayView overlay;

	public OverlayButton(Context context) {
		super(context);
	}

	private void closeOverlay() {
		if (action.equals("close")) {
			overlay.setVisible(false);
		}
	}

	@SuppressLint("NewApi")
	private void setBounds(Rect r) {

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
		setLayoutParams(LayoutHelper.applyRectLayout(layoutParams, r));

	}

	private void resolveTarget(String url, String script) {
		if (!TextUtils.isEmpty(url)) {
			// A path such as "/mypage" becomes the base URL followed by "/mypage"; a URL wins over
			// a script when both are given.
			targetUrl = AppConfig.baseUrl + url;
		} else if (!TextUtils.isEmpty(script)) {
			targetUrl = "javascript:" + script;
		} else {
			targetUrl = "";
		}
	}

	private void markActioned() {
		if (action.equals("close")) {
			overlay.setActioned(true);
		}
	}

	public void addToGroup(ViewGroup group, String normalImg, Rect r) {
		addToGroupWithAction(group, normalImg, r, false, null, null, null,
				null, null);

	}

	public void addToGroupWithAction(ViewGroup group, String normalImg,
			Rect r, boolean hasAction, String url, String script,
			String action, String eventName, String paramName) {

		this.normalImage = normalImg;
		this.eventName = eventName;
		this.paramName = paramName;

		// Added before setBounds because the params cast there come from the group, which must
		// give RelativeLayout params.
		group.addView(this);
		setBounds(r);
		// The id is the group's child count after adding, e.g. the third child gets 3.
		setId(group.getChildCount());
		// Goes through the override below, which loads normalImage as the background, so
		// normalImage must be set first.
		setVisibility(VISIBLE);

		if (hasAction) {
			this.action = action;
			url = TextUtils.isEmpty(url) ? "" : url;
			resolveTarget(url, script);
			overlay = (OverlayView) ((Activity)this.getContext()).findViewById(R.id.overlay_view);

			setOnClickListener(this);
		}

	}

	@Override
	public void onClick(View v) {
		try {

			// A button with no target only closes the overlay, and only when its action is
			// "close".
			if (TextUtils.isEmpty(targetUrl)) {
				closeOverlay();
				return;
			}

			MainWebView webView = (MainWebView) ((Activity)this.getContext()).findViewById(R.id.web_view);

			// A "close" button with a target hides the overlay, then still falls through to run or
			// load the target below.
			if (action.equals("close")) {
				closeOverlay();
			} else if (action.equals("submit")) {
				InputMethodManager imm = (InputMethodManager) getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(this.getWindowToken(), 0);

				// Empty input sends nothing, but the submit path returns either way without using
				// the target.
				String inputStr = overlay.getInput();
				if (!TextUtils.isEmpty(inputStr)) {

					Logger.verbose(this, "submit js : javascript:window.jQuery && jQuery(document).trigger(" + eventName
							+ ", [{ " + paramName + " " + inputStr + "}]);");
					// 入力値をJS文字列リテラル用にエスケープする
					String escapedInput = inputStr.replace("\\", "\\\\").replace("'", "\\'")
							.replace("\n", "\\n").replace("\r", "\\r");
					// After escaping, input such as it's becomes it\'s and stays inside the
					// single-quoted literal.
					String js = "javascript:window.jQuery && jQuery(document).trigger('" + eventName + "',"
									+ " [{ " +paramName + " '" + escapedInput + "'}]);";
					webView.loadUrl(js);
				}
				return;
			}
			
			if (targetUrl.startsWith("javascript:")) {
				webView.loadUrl(targetUrl);
			} else {
				// Marks the overlay as actioned only for "close" buttons, before the load adds the
				// target to history.
				markActioned();
				webView.loadPage(targetUrl, true);
			}
		} catch (Exception ex) {
			// Any failure, such as a view not found, is logged and the tap is dropped.
			Logger.verbose(this, "onClick Exception : " + ex.getMessage());
		}
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public void setVisibility(int visibility) {

		try {
			if (visibility == View.VISIBLE) {
                // The background is loaded each time the view becomes visible and cleared
                // otherwise; a load failure is logged and the visibility is still applied.
                LayoutHelper.setBackground(this, DrawableLoader.loadDrawable(normalImage, true));
			} else {
                LayoutHelper.setBackground(this, null);
			}
		} catch (Exception ex) {
			Logger.verbose(this, ex.getMessage());
		}

		super.setVisibility(visibility);
	}
}
