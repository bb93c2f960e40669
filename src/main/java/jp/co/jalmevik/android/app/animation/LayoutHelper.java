/*
 * Converts layout numbers from page data into pixel values for RelativeLayout parameters. setScale
 * picks a scale level from a display density, and scaleDimension multiplies by that level's
 * factor. The apply methods instead multiply by the public static scale field, which setScale does
 * not set, so it must be assigned before they run. parseRect and parseRectOffset turn comma
 * strings into Rects that the apply methods then read, and applyAnchor shifts margins already set
 * by applyRectLayout. setBackground picks the View background call by API level.
 */
package jp.co.jalmevik.android.app.animation;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.RelativeLayout.LayoutParams;

import jp.co.jalmevik.android.app.json.JsonUtils;
import jp.co.jalmevik.android.security.Logger;

/**
 * LayoutManagerのサイズ計算ヘルパー
 */
public class LayoutHelper {
	public static double densityDpi;
	/**
	 * Multiplier used by every apply method and by applyAnchor; it defaults to 0, so values
	 * computed before it is assigned come out as 0.
	 */
	public static float scale;
	public static boolean scaleReady;
	public static int scaleLevel;
	/** The density that setScale was given, used for a density with no level of its own. */
	private static float density = 1;

	/**
	 * dpiを元に表示倍率を設定
	 */
	public static void setScale(float scaledDensity) {
		Logger.verbose(null, "scaledst = " + scaledDensity);
		density = scaledDensity;
		// Exact float comparisons: only 1, 1.5, 2 and 3 match exactly, a density strictly between
		// 1 and 1.5 gets level 1, and anything else, such as 1.75 or 4, falls through to -1.
		if (scaledDensity == 1) { // 100％
			LayoutHelper.scaleLevel = 0;
		} else if(scaledDensity > 1 && scaledDensity < 1.5) {
			LayoutHelper.scaleLevel = 1;
		} else if(scaledDensity == 1.5){
			LayoutHelper.scaleLevel = 2;
		} else if(scaledDensity == 2){
			LayoutHelper.scaleLevel = 3;
		} else if(scaledDensity == 3){
			LayoutHelper.scaleLevel = 4;
		}else{
			// Level -1 makes scaleDimension multiply by the stored density instead of a fixed
			// factor.
			LayoutHelper.scaleLevel = -1;
		}
	}

	/**
	 * dpi計算を行う
	 */
	public static float scaleDimension(float dimension) {
		// For example, level 2 turns 10 into 15, and after setScale(1.75f) level -1 turns 10 into
		// 17.5; level 1 uses a fixed factor, not the density that was passed in.
		switch (scaleLevel) {
			case 0:
				return dimension;
			case 1:
				return dimension * 1.3312501F;
			case 2:
				return dimension * 1.5F;
			case 3:
				return dimension * 2.0F;
			case 4:
				return dimension * 3.0F;
			default:
				return dimension * density;
		}
	}

	/**
	 * dp計算をしてレイアウトを適用
	 */
	public static LayoutParams applyRectLayout(LayoutParams param, Rect bounds) {
		//ここでは縦、横、マージンの計算だけ行う（bottomが-1なら高さはWRAP_CONTENT）
		param.width = (int) (bounds.right * scale);
		// Here right is read as width, bottom as height and left/top as margins, and a bottom of
		// -1 means wrap-content height; with scale 2, Rect(5,10,100,-1) gives width 200,
		// leftMargin 10 and topMargin 20.
		if (bounds.bottom == -1) {
			param.height = LayoutParams.WRAP_CONTENT;
		} else {
			param.height = (int) (bounds.bottom * scale);
		}
		param.leftMargin = (int) (bounds.left * scale);
		param.topMargin = (int) (bounds.top * scale);
		return param;
	}

	/**
	 * Anchorを加味して計算
	 */
	public static LayoutParams applyAnchor(LayoutParams param, String anchor) {
		// The anchor is "x,y,type", and a string with no comma leaves param unchanged. Nothing is
		// caught here, so fewer than three parts or non-integer offsets throw to the caller.
		if(anchor.length() > 0 && anchor.contains(",")){
			String[] locations = anchor.split(",");
			float leftMargin = param.leftMargin;
			float topMargin = param.topMargin;

			Logger.verbose("UILayoutParams", "The PreDraw Layout Height in Anchor: " + param.height);
			Logger.verbose("UILayoutParams", "The PreDraw Layout Width in Anchor: " + param.width);

			//現時点の情報を加味して設定
			String type = locations[2];
			// center shifts left by half the width and up by half the height, a type containing
			// right shifts by the full width, and bottom by the full height; halves use int
			// division.
			if(type.equals("center")) leftMargin -= (param.width / 2);
			else if(type.contains("right")) leftMargin -= param.width;
			if(type.equals("center") || type.contains("middle")) topMargin -= (param.height / 2);
			else if(type.contains("bottom")) topMargin -= param.height;

			// Only the offsets are scaled, because the param values are already pixels; for
			// example, margins 100,50, size 40x20, anchor "10,5,center" and scale 2 give 80+20=100
			// and 40+10=50.
			leftMargin = leftMargin + Integer.valueOf(locations[0]) * scale;
			topMargin = topMargin + Integer.valueOf(locations[1]) * scale;

			param.leftMargin = (int)leftMargin;
			param.topMargin = (int)topMargin;
		}
		return param;
	}

	/**
	 * 上,右,下,左の順の文字列からRectを生成
	 */
	public static Rect parseRectOffset(String position) {
		// The order is top,right,bottom,left, so "1,2,3,4" gives left 4, top 1, right 2, bottom 3.
		// On empty, null or bad input the Rect keeps any fields set before the failure and 0 for
		// the rest.
		Rect result = new Rect();
		try {
			if (!position.isEmpty()) {
				String[] locations = position.split(",");
				result.left = Integer.parseInt(locations[3]);
				result.top = Integer.parseInt(locations[0]);
				result.right = Integer.parseInt(locations[1]);
				result.bottom = Integer.parseInt(locations[2]);
			}
		} catch (Exception e) {
			Logger.verbose(JsonUtils.class, "getRect Exception : " + e.getMessage());
		}
		return result;
	}

	/**
	 * 左,上,右,下の順の文字列からRectを生成
	 */
	public static Rect parseRect(String position) {
		// The order is left,top,right,bottom, and failures are handled the same way as in
		// parseRectOffset.
		Rect result = new Rect();
		try {
			if (!position.isEmpty()) {
				String[] locations = position.split(",");
				result.left = Integer.parseInt(locations[0]);
				result.top = Integer.parseInt(locations[1]);
				result.right = Integer.parseInt(locations[2]);
				result.bottom = Integer.parseInt(locations[3]);
			}
		} catch (Exception e) {
			Logger.verbose(JsonUtils.class, "getRect Exception : " + e.getMessage());
		}
		return result;
	}

	/**
	 * サイズをWRAP_CONTENTにして位置だけ適用
	 */
	public static LayoutParams applyWrapContent(LayoutParams param, Rect bounds) {
		// Only left and top of bounds are read, as scaled margins.
		param.width = LayoutParams.WRAP_CONTENT;
		param.height = LayoutParams.WRAP_CONTENT;
		param.leftMargin = (int) (bounds.left * scale);
		param.topMargin = (int) (bounds.top * scale);
		return param;
	}

	/**
	 * 四辺のマージンを適用
	 */
	public static LayoutParams applyMargins(LayoutParams param, Rect bounds) {
		// Here all four Rect fields are margins, unlike applyRectLayout, which reads right and
		// bottom as a size.
		param.leftMargin = (int) (bounds.left * scale);
		param.topMargin = (int) (bounds.top * scale);
		param.rightMargin = (int) (bounds.right * scale);
		param.bottomMargin = (int) (bounds.bottom * scale);
		return param;
	}

	/**
	 * Androidのメソッドをwrapした汎用メソッド.
	 * <p/>
	 * Android 4.1 未満と 4.1 以上での Drawable のセット方法の切り替えを行う。
	 */
	@SuppressWarnings("deprecation")
	public static void setBackground(View view, Drawable drawable) {
		// View.setBackground exists from API 16; older versions need the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < 16) {
			view.setBackgroundDrawable(drawable);
		} else {
			view.setBackground(drawable);
		}
	}
}
