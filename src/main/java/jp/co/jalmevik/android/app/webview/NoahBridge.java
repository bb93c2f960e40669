/*
 * Singleton that links a WebView page to the l methods. handleUrl intercepts custom URL schemes
 * from the page and calls the matching l methods for banner, offer, review and commit URLs, or
 * sends status flags back to the page as a jQuery event. The bridge registers itself for the
 * connect, banner, GUID and commit callbacks, and these repeat a step on status 901 while
 * retryCount is below 3. attach must run first, because handleUrl returns false while context is
 * null.
 */
package jp.co.jalmevik.android.app.webview;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import jp.co.jalmevik.android.security.Logger;
import jp.noahapps.sdk.ad;
import jp.noahapps.sdk.af;
import jp.noahapps.sdk.ag;
import jp.noahapps.sdk.ai;
import jp.noahapps.sdk.l;

import org.json.JSONException;
import org.json.JSONObject;

public class NoahBridge implements ad, af, ag, ai {

	private static final NoahBridge instance = new NoahBridge();

	public static NoahBridge getInstance() {
		return instance;
	}

	private Context context;

	/**
	 * Shared by the connect, commit and GUID retry paths; status 900 (or 600 for commit) resets
	 * it. For example, four 901 statuses in a row give retries at counts 1, 2 and 3, and the
	 * fourth is dropped.
	 */
	private int retryCount = 0;
	private String guid;

	private NoahBridge() {
		context = null;
		retryCount = 0;
	}

	public void attach(Activity activity) {
		this.context = activity;

		l.setOnConnectedListener(this);
		l.setOnBannerListener(this);
		l.setOnGUIDListener(this);
		l.setOnCommittedListener(this);
	}

	private void triggerEvent(WebView view, String event, String json) {
		// event is placed inside single quotes and json is inserted as a raw JavaScript
		// expression. The jQuery check makes the call do nothing on pages without jQuery.
		view.loadUrl("javascript:window.jQuery && jQuery(document).trigger('" + event + "', " + json + ");");
	}

	/**
	 * Noahのクライアントに対してに接続リクエストを出します
	 */
	private void connect() {
		Logger.debug(this, "connect");
		// Resetting here gives a fresh connect its full set of retries in onConnect.
		retryCount = 0;
		l.connect(context,
				"APP_ID_PLACEHOLDER", "APP_KEY_PLACEHOLDER",
				0,
				"OFFER_ID_PLACEHOLDER");
	}

	private boolean hasGuid() {
		return guid != null && guid.length() > 0;
	}

	public void setGuid(String guid) {
		Logger.debug(this, "setGUID: " + guid);
		// Null or empty values are ignored and keep any earlier guid. When not connected, connect
		// runs, and onConnect with status 900 later sends the stored guid.
		if (guid != null && guid.length() >= 1) {
			this.guid = guid;

			if (l.isConnect()) {
				retryCount = 0;
				l.setGUID(this.guid);
			} else {
				connect();
			}
		}
	}

	boolean handleUrl(WebView view, String baseUrl, String url)
			throws JSONException {
		// Returns true only when one of the schemes below was handled. It returns false for other
		// URLs, for a null or empty url, and before attach has set context.
		if (context != null && url != null && !url.equals("")) {
			Uri uri = Uri.parse(url);
			if (url.startsWith("noahbanner://")) {
				Logger.debug(this, "Noah Banner: " + uri.getQuery());

				// A missing or non-numeric noahbanner parameter makes parseInt throw
				// NumberFormatException out of this method, as does the noahoffer parameter below.
				int value = Integer.parseInt(uri.getQueryParameter("noahbanner"));

				// バナーを削除する
				if (value == 0) {
					l.closeBanner();
					// The banner is found by the tag it was given when added, so only the first
					// view tagged banner under the root is removed.
					View banner = view.getRootView().findViewWithTag("banner");
					Logger.debug(this, "banner: " + (banner != null));
					ViewGroup parent = null;
					if (banner != null) {
						parent = (ViewGroup) banner.getParent();
					}
					if (banner != null && parent != null) {
						parent.removeView(banner);
					}
				} else if (l.isConnect() && l.getBannerFlag()) {
					// バナーを貼る
					View banner = null;
					// Defaults when the page omits the parameters: effect type 2 and banner type
					// 0.
					int effectType = 2;
					if (uri.getQueryParameter("effect_type") != null) {
						effectType = Integer.parseInt(uri
								.getQueryParameter("effect_type"));
					}

					int type = 0;
					if (uri.getQueryParameter("type") != null) {
						type = Integer.parseInt(uri.getQueryParameter("type"));
					}

					l.setBannerEffect(effectType);
					banner = l.getBanner(type);
					banner.setTag("banner");
					ViewGroup rootView = (ViewGroup) view.getRootView();
					if (rootView == null) {
						Logger.warn(this, "can't get root view");
					} else {
						// The banner is added only when the root is a FrameLayout, wrapped in a
						// full-width, wrap-height LinearLayout that centres it horizontally.
						// Otherwise it is built but never attached.
						if (rootView instanceof FrameLayout) {
							FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
									FrameLayout.LayoutParams.MATCH_PARENT,
									FrameLayout.LayoutParams.WRAP_CONTENT);
							LinearLayout layout = new LinearLayout(context);
							layout.setGravity(Gravity.CENTER_HORIZONTAL);
							layout.addView(banner);
							rootView.addView(layout, params);
						}
					}
				}
			} else if (url.startsWith("noahoffer://")) {
				Logger.debug(this, "Noah Offer: " + uri.getQuery() + " connected: " + l.isConnect());
				if (Integer
						.parseInt(uri.getQueryParameter("noahoffer")) != 0) {
					if (l.isConnect()) {
						// guid may still be null here if setGuid has not yet received a non-empty
						// value.
						l.startOfferActivity(guid, 0);
					}
				}
			} else if (url.startsWith("noahreview://")) {
				if (l.isConnect()) {
					l.showReviewDialog();
				}
			} else if (url.startsWith("noahcommit://")) {
				Logger.debug(this, "Noah Commit: " + uri.getQuery() + " connected: " + l.isConnect());
				String offerId = uri.getQueryParameter("offer_id");
				retryCount = 0;
				if (l.isConnect()) {
					l.commit(offerId);
				} else {
					// Connects with the page's offerId in place of the fixed offer argument that
					// connect() uses.
					l.connect(context, "APP_ID_PLACEHOLDER", "APP_KEY_PLACEHOLDER", 0, offerId);
				}
			} else if (url.startsWith("getnoahstatuses://")) {
				JSONObject data = new JSONObject();
				data.put("BannerFlag", l.getBannerFlag());
				data.put("OfferFlag", l.getOfferFlag());
				// ShopFlag is always false; the other flags are read from l at call time.
				data.put("ShopFlag", false);
				data.put("ReviewFlag", l.getReviewFlag());
				data.put("RewardFlag", l.getRewardFlag());
				data.put("BannerWallFlag", l.getBannerWallFlag());
				triggerEvent(view, "getnoahstatuses", data.toString());
			} else {
				return false;
			}
			return true;
		}
		return false;
	}

	public void onResume() {
		Logger.debug(this, "resume");
		l.setOnConnectedListener(this);
		l.setOnBannerListener(this);
		l.setOnGUIDListener(this);
		l.setOnCommittedListener(this);
		// Listeners are registered again before reconnecting, and connect resets retryCount.
		connect();
	}

	public void onPause() {
		Logger.debug(this, "pause");
		l.onPause();
	}

	/**
	 * バナーの結果が通知された時に呼び出されます。
	 * 
	 * @param val
	 *            結果
	 */
	@Override
	public void onBanner(int val) {
		Logger.debug(this, "onBanner: " + val);
	}

	/**
	 * コミットした場合に呼び出されます。
	 * 
	 * @param status
	 *            ステータスコード
	 * @param offerItemId
	 *            オファーアイテムID
	 */
	@Override
	public void onCommit(int status, String offerItemId) {
		Logger.debug(this, "onCommit: " + status + " args: " + offerItemId);
		switch (status) {
		case 600:
		case 900:
			retryCount = 0;
			break;
		case 901:
			if (retryCount < 3) {
				retryCount += 1;
				l.commit(offerItemId);
			}
			break;
		}
	}

	/**
	 * 接続が完了した時に呼び出されます。
	 * 
	 * @param status
	 *            ステータスコード
	 */
	@Override
	public void onConnect(int status) {
		Logger.debug(this, "onConnect: " + status);
		switch (status) {
		case 900:
			// Once connected, a guid stored earlier by setGuid is sent; without one nothing more
			// happens.
			if (hasGuid()) {
				retryCount = 0;
				l.setGUID(guid);
			}
			break;
		case 901:
			if (retryCount < 3) {
				retryCount += 1;
				l.connect(context, "APP_ID_PLACEHOLDER", "APP_KEY_PLACEHOLDER", 0, "OFFER_ID_PLACEHOLDER");
			}
			break;
		}
	}

	/**
	 * GUID設定完了時に呼び出されます。
	 * 
	 * @param status
	 *            ステータスコード
	 */
	@Override
	public void onGUID(int status) {
		Logger.debug(this, "onSetGUID: " + status);
		switch (status) {
		case 900:
			retryCount = 0;
			break;
		case 901:
			if (retryCount < 3) {
				retryCount += 1;
				// Retries l directly, as the connect and commit paths do; setGuid would reset the
				// count.
				l.setGUID(guid);
			}
			break;
		}
	}
}
