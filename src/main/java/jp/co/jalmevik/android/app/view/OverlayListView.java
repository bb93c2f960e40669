/*
 * List overlay built from PartsInfo. attach stores the template and content items, sets up an
 * OverlayListAdapter with scrollbars, dividers, fading edges and the selector visually turned off,
 * adds itself to the OverlayLayout and then positions itself from the data rectangle. A click on
 * an item that has an action either hides the overlay, runs a javascript: href in MainWebView, or
 * loads the href under AppConfig.baseUrl. After the load step the overlay is marked actioned.
 */
package jp.co.jalmevik.android.app.view;

import android.content.Context;
import android.graphics.drawable.PaintDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import jp.co.jalmevik.android.app.AppConfig;
import jp.co.jalmevik.android.app.animation.LayoutHelper;
import jp.co.jalmevik.android.app.appInfo.OverlayListContentsInfo;
import jp.co.jalmevik.android.app.appInfo.PartsInfo;
import jp.co.jalmevik.android.security.Logger;

public class OverlayListView extends ListView implements AdapterView.OnItemClickListener {

	OverlayListContentsInfo template;
	ArrayList contents;
	private OverlayView overlay;
	private OverlayLayout layout;
	private MainWebView webView;

	public OverlayListView(Context context) {
		super(context);
	}

	public void attach(OverlayView root, OverlayLayout layout, MainWebView webView, PartsInfo data) {
		overlay = root;
		this.layout = layout;
		this.webView = webView;
		template = data.listContentsTemplate;
		contents = data.listContents;
		OverlayListAdapter adapter = new OverlayListAdapter(this, getContext(), 0, contents);
		// The id is taken before this view is added, e.g. a layout with 2 children gives id 3.
		setId(this.layout.getChildCount() + 1);
		setAdapter(adapter);
		setOnItemClickListener(this);
		setOverScrollMode(View.OVER_SCROLL_NEVER);
		setScrollingCacheEnabled(false);
		// fully transparent white
		setSelector(new PaintDrawable(0x00FFFFFF));
		setFadingEdgeLength(0);
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
		setDivider(null);
		
		// Must precede the layout-param code below, because a freshly built view has no layout
		// params until a parent adds it.
		this.layout.addView(this);
		
		//位置合わせ
		RelativeLayout.LayoutParams lay = (RelativeLayout.LayoutParams) this.getLayoutParams();
		lay = LayoutHelper.applyRectLayout(lay, data.rect);
		// Any width and height set by applyRectLayout are replaced, so the list fills its parent.
		lay.width  = LayoutParams.MATCH_PARENT;
		lay.height = LayoutParams.MATCH_PARENT;
		this.setLayoutParams(lay);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Items whose label has no action ignore clicks entirely.
		if (!TextUtils.isEmpty(((OverlayListContentsInfo)contents.get(position)).label.action)) {
			String href = ((OverlayListContentsInfo)contents.get(position)).label.href;
			String url = AppConfig.baseUrl + href;
			try {
				// An empty href hides the overlay and returns before setActioned, so the overlay
				// is not marked actioned.
				if (TextUtils.isEmpty(href)) {
					overlay.setVisible(false);
					return;
				} else if (href.startsWith("javascript:")) {
					webView.loadUrl(href);
				} else {
					// For example href "/news" loads AppConfig.baseUrl + "/news".
					webView.loadPage(url, true);
				}
			} catch (Exception e) {
				Logger.verbose(this, "onItemClick Exception : " + e.getMessage());
			}
			// Also reached when loading threw, because the catch only logs.
			overlay.setActioned(true);
		}
	}
}
