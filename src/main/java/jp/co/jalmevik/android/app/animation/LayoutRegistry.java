/*
 * Maps layout keywords from page data to Android constants, and keeps a name-to-view table for the
 * header, footer and overlay views found in the main activity. Unknown keywords fall back to dip
 * text size and left gravity. registerViews must run before getView, because the table is only
 * created there.
 */
package jp.co.jalmevik.android.app.animation;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import jp.co.jalmevik.android.app.MainActivity;
import jp.co.jalmevik.android.app.R;
import jp.co.jalmevik.android.app.view.FooterBar;
import jp.co.jalmevik.android.app.view.HeaderBar;
import jp.co.jalmevik.android.app.view.OverlayView;

/**
 * LayoutManagerの設定ヘルパ
 */
public class LayoutRegistry {
	//名前とViewの対応
	private static Map namedViews;
	//表示位置関連
	public static final Map<String, Integer> textSizeUnits;
	public static final Map<String, Integer> gravities;

	static {
		textSizeUnits = new HashMap<String, Integer>();
		textSizeUnits.put("fixed", TypedValue.COMPLEX_UNIT_DIP);
		textSizeUnits.put("system", TypedValue.COMPLEX_UNIT_SP);
		gravities = new HashMap<String, Integer>();
		gravities.put("left", Gravity.LEFT);
		gravities.put("center", Gravity.CENTER);
		gravities.put("right", Gravity.RIGHT);
	}

	/** 文字サイズの単位を取得. **/
	public static int getTextSizeUnit(final String name) {
		// Unknown or null names give COMPLEX_UNIT_DIP, the same result as "fixed".
		if (textSizeUnits.containsKey(name)) {
			return textSizeUnits.get(name);
		}
		return TypedValue.COMPLEX_UNIT_DIP;
	}

	/** 配置を取得. **/
	public static int getGravity(final String name) {
		// Unknown or null names give Gravity.LEFT, the same result as "left".
		if (gravities.containsKey(name)) {
			return gravities.get(name);
		}
		return Gravity.LEFT;
	}

	/** 登録. **/
	public static void registerViews(Context context) {
		// Each call replaces the table and drops earlier entries; the context must be a
		// MainActivity or the casts throw.
		namedViews = new HashMap();
		HeaderBar headerBar = (HeaderBar)((MainActivity)context).findViewById(R.id.main_header);
		FooterBar footerBar = (FooterBar)((MainActivity)context).findViewById(2131427363);
		OverlayView overlayView = (OverlayView)((MainActivity)context).findViewById(R.id.overlay_view);
		namedViews.put("header", headerBar);
		namedViews.put("footer", footerBar);
		namedViews.put("overview", overlayView);
	}

	/** 名前からViewを取得. **/
	public static ViewGroup getView(final String name) {
		// Throws NullPointerException if registerViews has not run yet; a name that is registered
		// but whose view lookup found nothing also returns null.
		if (namedViews.containsKey(name)) {
			return (ViewGroup) namedViews.get(name);
		}
		return null;
	}
}
